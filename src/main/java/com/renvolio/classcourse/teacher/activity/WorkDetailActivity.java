/*
 * Shows one homework assignment's detail and its list of student submissions for the WorkInfo
 * passed in the intent. A detail request fills a list header with the title, optional detail and
 * requirement sections, the score, attached files and an invisible in-list filter row, then shows
 * the first submissions below it. A floating filter bar, filterCtrl, is translated on each scroll
 * so it sits over that in-list row and pins at the top once the row scrolls past. Filter clicks
 * reload page 1 sorted by time or score, flipping the direction on repeat clicks, or list students
 * who have not submitted. onLoadMore continues in the current mode, and score events from EventBus
 * update a matching member in place.
 */
package com.renvolio.classcourse.teacher.activity;

import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aspsine.irecyclerview.IRecyclerView;
import com.aspsine.irecyclerview.OnLoadMoreListener;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cn.belnotix.baselib.util.IRecyclerViewUtil;
import com.cn.belnotix.baselib.util.StringUtil;
import com.renvolio.classcourse.teacher.BaseActivity;
import com.renvolio.classcourse.teacher.R;
import com.renvolio.classcourse.teacher.adapter.FileAdapter;
import com.renvolio.classcourse.teacher.adapter.WorkMemberAdapter;
import com.renvolio.classcourse.teacher.bean.FileInfo;
import com.renvolio.classcourse.teacher.bean.PageInfo;
import com.renvolio.classcourse.teacher.bean.WorkDetailPageInfo;
import com.renvolio.classcourse.teacher.bean.WorkInfo;
import com.renvolio.classcourse.teacher.bean.WorkMemberInfo;
import com.renvolio.classcourse.teacher.util.CommonUtil;
import com.renvolio.classcourse.teacher.common.CommonEvent;
import com.renvolio.classcourse.teacher.common.request.ResponseListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class WorkDetailActivity extends BaseActivity implements View.OnClickListener, OnLoadMoreListener {

    private TextView timeFilterText;
    private TextView scoreFilterText;
    private TextView unSubmitText;

    private ImageView timeImage;
    private ImageView scoreImage;
    private LinearLayout timeLayout;
    private LinearLayout scoreLayout;

    private IRecyclerView recyclerView;
    private View headerView;
    private TextView detailTitleText;
    private RecyclerView fileRecyclerView;
    private TextView detailContentText;
    private TextView demandContentText;
    private TextView scoreText;
    private TextView headerTitleText;

    private View filterView;
    private View filterCtrl;

    /**
     * Mode constants for the filter; sortType holds the last chosen mode and stays 0 until the
     * first filter click.
     */
    private final int TIME_SORT = 1;
    private final int SCORE_SORT = 2;
    private final int UNSUBMIT_SORT = 3;
    private int sortType;
    /**
     * Last sort direction string, "1" or "0", per mode; it is sent as the sortDesc argument of the
     * submission request.
     */
    private Map<Integer, String> sortStates = new HashMap<Integer, String>();

    private WorkInfo workInfo;
    private WorkDetailPageInfo pageInfo;
    private WorkMemberAdapter memberAdapter;
    /**
     * Backing list shared with memberAdapter: replaced when page 1 loads and appended to on later
     * pages.
     */
    private List<WorkMemberInfo> members;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_work_detail;
    }

    @Override
    protected void initData() {
        recyclerView = findViewById(R.id.recyclerView);
        filterCtrl = findViewById(R.id.viewHeaderFilterCtrl);

        // The clickable filter controls belong to the floating filterCtrl bar, not to the
        // filterView row that buildHeader inflates later.
        timeLayout = (LinearLayout) filterCtrl.findViewById(R.id.lltTime);
        scoreLayout = (LinearLayout) filterCtrl.findViewById(R.id.lltScore);
        unSubmitText = (TextView) filterCtrl.findViewById(R.id.txtUnSubmit);

        timeFilterText = (TextView) filterCtrl.findViewById(R.id.txtTimeFilter);
        scoreFilterText = (TextView) filterCtrl.findViewById(R.id.txtScoreFilter);

        timeImage = (ImageView) filterCtrl.findViewById(R.id.imgTime);
        scoreImage = (ImageView) filterCtrl.findViewById(R.id.imgScore);
    }

    @Override
    protected void initListeners() {
        timeLayout.setOnClickListener(this);
        scoreLayout.setOnClickListener(this);
        unSubmitText.setOnClickListener(this);

        recyclerView.setOnLoadMoreListener(this);
    }

    @Override
    protected void afterLayout() {
        initBackButton();

        // A missing WorkInfo finishes the activity before anything is registered or requested.
        workInfo = getSerializableExtra(WorkInfo.class);
        if (workInfo == null)
            finish();
        else {
            setTitleText("查看");

            CommonUtil.setupRecyclerView(getSelf(), recyclerView);
            // Pull-to-refresh is off; the list only grows through load-more paging.
            recyclerView.setRefreshEnabled(false);

            // Registration comes before the first load so score events sent while the list is
            // shown can reach onCommonEvent; onDestroy unregisters.
            EventBus.getDefault().register(this);
            onLoadStateChanged(false);
        }
    }

    @Override
    protected void onLoadStateChanged(boolean isRefresh) {
        showLoading();

        // The detail request keys on the WorkInfo's id and class id; on success the response
        // replaces pageInfo and the whole header is built from it.
        sendRequest(getRequest().getHomework(workInfo.getKeyId(), workInfo.getClassId()), new ResponseListener() {
            @Override
            public void onResponseSuccess(String data) {
                showContent(true);

                pageInfo = new Gson().fromJson(data, WorkDetailPageInfo.class);
                showHeader();
            }

            @Override
            public void onResponseError(int errorCode, String msg) {
                showNetError(true);
            }
        });
    }

    private void showHeader() {
        buildHeader();
    }

    private void buildHeader() {
        // A vertical container stacks the detail header and the filter row so both are added to
        // the list as a single header view.
        LinearLayout headerContainer = new LinearLayout(this);
        headerContainer.setOrientation(LinearLayout.VERTICAL);

        LayoutInflater inflater = LayoutInflater.from(this);
        headerView = inflater.inflate(R.layout.item_header_title_work, null);
        detailTitleText = (TextView) headerView.findViewById(R.id.txtDetailTitle);
        fileRecyclerView = (RecyclerView) headerView.findViewById(R.id.recyclerViewFile);
        detailContentText = (TextView) headerView.findViewById(R.id.txtDetailContent);
        demandContentText = (TextView) headerView.findViewById(R.id.txtDemandContent);
        scoreText = (TextView) headerView.findViewById(R.id.txtScore);
        headerTitleText = (TextView) headerView.findViewById(R.id.txtHeaderTitle);

        detailTitleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the detail text; the post defers updateFilterPosition until after the
                // relayout, because the in-list filter row moves when the header height changes.
                if (detailContentText.getVisibility() == View.VISIBLE)
                    detailContentText.setVisibility(View.GONE);
                else
                    detailContentText.setVisibility(View.VISIBLE);
                detailContentText.post(new Runnable() {
                    @Override
                    public void run() {
                        updateFilterPosition();
                    }
                });
            }
        });
        headerView.findViewById(R.id.txtDemandTitle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (demandContentText.getVisibility() == View.VISIBLE)
                    demandContentText.setVisibility(View.GONE);
                else
                    demandContentText.setVisibility(View.VISIBLE);
                demandContentText.post(new Runnable() {
                    @Override
                    public void run() {
                        updateFilterPosition();
                    }
                });
            }
        });

        headerTitleText.setText(pageInfo.getName());
        // Detail and requirement sections are hidden entirely when their text is blank.
        if (StringUtil.isNotBlank(pageInfo.getDetail())) {
            detailContentText.setText(pageInfo.getDetail());
            headerView.findViewById(R.id.lltDetail).setVisibility(View.VISIBLE);
        } else
            headerView.findViewById(R.id.lltDetail).setVisibility(View.GONE);

        if (StringUtil.isNotBlank(pageInfo.getRequirement())) {
            demandContentText.setText(pageInfo.getRequirement());
            headerView.findViewById(R.id.lltDemand).setVisibility(View.VISIBLE);
        } else
            headerView.findViewById(R.id.lltDemand).setVisibility(View.GONE);

        // The label is built from the total score between a fixed prefix and a unit suffix.
        scoreText.setText("分数：" + pageInfo.getTotalScore() + "分");

        CommonUtil.setupRecyclerView(this, fileRecyclerView);
        final List<FileInfo> fileInfos = pageInfo.getFileInfoList();
        if (StringUtil.isNotEmpty(fileInfos)) {
            FileAdapter adapter = new FileAdapter(getSelf(), fileInfos);
            // The click handler reads the same fileInfos list the adapter shows, so position i
            // opens the file displayed at that row.
            adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter baseAdapter, View view, int i) {
                    fileInfos.get(i).openFile();
                }
            });
            // Nested scrolling is disabled so the file list inside the header does not take scroll
            // gestures from the outer list.
            fileRecyclerView.setNestedScrollingEnabled(false);
            fileRecyclerView.setAdapter(adapter);
            headerView.findViewById(R.id.lltFile).setVisibility(View.VISIBLE);
        } else {
            headerView.findViewById(R.id.lltFile).setVisibility(View.GONE);
        }

        inflater = LayoutInflater.from(this);
        filterView = inflater.inflate(R.layout.item_header_filter_work, null);
        // INVISIBLE keeps the row's space in the header without drawing it, leaving room for the
        // floating filterCtrl bar that is drawn over that spot.
        filterView.setVisibility(View.INVISIBLE);

        headerContainer.addView(headerView);
        headerContainer.addView(filterView);
        recyclerView.addHeaderView(headerContainer);

        // Called after the container is added to the list so that filterView can receive a layout
        // pass and gain a position.
        listenFilterLayout();

        // When the response has no submissions list, members keeps its earlier value, which is
        // null on the first build.
        if (pageInfo.getSubmissionsList() != null)
            members = pageInfo.getSubmissionsList().getRows();
        memberAdapter = new WorkMemberAdapter(this, members, false);
        memberAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter baseAdapter, View view, int i) {
                // The click position is offset by two from the members list, so position 2 maps to
                // members[0]; the homework's total score is copied onto the member before the
                // member detail screen is opened.
                WorkMemberInfo info = members.get(i - 2);
                info.setTotalScore(pageInfo.getTotalScore());
                launchWithSerializableNow(info, WorkDetailMemberActivity.class);
            }
        });

        // The list's page count is passed to finishLoading, with 0 when the response has no
        // submissions list.
        IRecyclerViewUtil.finishLoading(recyclerView, pageInfo.getSubmissionsList() == null ? 0 : pageInfo.getSubmissionsList().getPages());
        recyclerView.setIAdapter(memberAdapter);
    }

    private void listenFilterLayout() {
        filterView.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Layout passes are ignored until filterView has a positive top. On that
                        // pass the listener removes itself so it runs once, places the floating
                        // bar, and adds a scroll listener that re-places it on every vertical
                        // scroll.
                        if (filterView.getTop() > 0) {
                            // removeOnGlobalLayoutListener exists from Jelly Bean on; older
                            // versions use the earlier method name.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                                filterView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            else
                                filterView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            updateFilterPosition();

                            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                                @Override
                                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                                    super.onScrolled(recyclerView, dx, dy);
                                    if (dy != 0)
                                        updateFilterPosition();
                                }

                                @Override
                                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                                    super.onScrollStateChanged(recyclerView, newState);
                                }
                            });
                        }
                    }
                });
    }

    // Keeps the floating filter bar aligned with the filter header inside the list, pinned at the top once scrolled past.
    private void updateFilterPosition() {
        int[] location = new int[2];
        filterView.getLocationOnScreen(location);
        // Example: filterView at screen y 600 with a 60 px status bar and a 40 px height gives 600
        // - 60 - 40 + 1 = 501. After scrolling to screen y 80, the result is -19, which clamps to
        // 0 and pins the bar at the top.
        int y = location[1] - getStatusBarHeight() - filterView.getHeight() + 1;
        if (y < 0) {
            y = 0;
        }
        filterCtrl.setTranslationY(y);
        // The bar is shown the first time it has been positioned.
        if (filterCtrl.getVisibility() == View.GONE)
            filterCtrl.setVisibility(View.VISIBLE);
    }

    /**
     * The sortType parameter is the server sort key string ("0" time, "1" score) and shadows the
     * mode field inside this method.
     */
    private void loadSubmissions(String sortType, String sortDesc, final int page) {
        // Page 1 starts a fresh sequence: the list's paging resets and the loading state covers
        // the screen.
        if (page == 1) {
            showLoading();
            recyclerView.resetPage();
        }
        sendRequest(getRequest().getSubmissionList(workInfo.getKeyId(), workInfo.getClassId(), sortType, sortDesc, page)
                , new ResponseListener() {
                    @Override
                    public void onResponseSuccess(String data) {
                        showContent(true);

                        PageInfo<WorkMemberInfo> pageInfo = new Gson().fromJson(data,
                                new TypeToken<PageInfo<WorkMemberInfo>>() {
                                }.getType());
                        // Page 1 replaces both the list and the adapter, so clicks index into the
                        // new list; later pages append to members and only notify the adapter.
                        if (page == 1) {
                            members = pageInfo.getRows();
                            memberAdapter = new WorkMemberAdapter(getSelf(), members, false);
                            memberAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                                @Override
                                public void onItemClick(BaseQuickAdapter baseAdapter, View view, int i) {
                                    WorkMemberInfo info = members.get(i - 2);
                                    // WorkDetailActivity.this is needed because the local
                                    // pageInfo, which holds the submission page, shadows the
                                    // homework detail field.
                                    info.setTotalScore(WorkDetailActivity.this.pageInfo.getTotalScore());
                                    launchWithSerializableNow(info, WorkDetailMemberActivity.class);
                                }
                            });
                            recyclerView.setIAdapter(memberAdapter);
                        } else {
                            members.addAll(pageInfo.getRows());
                            memberAdapter.notifyDataSetChanged();
                        }
                        IRecyclerViewUtil.finishLoading(recyclerView, pageInfo.getPages());

                        // Posted so the floating bar is re-placed after the new rows have been
                        // laid out.
                        filterView.post(new Runnable() {
                            @Override
                            public void run() {
                                updateFilterPosition();
                            }
                        });
                    }

                    @Override
                    public void onResponseError(int errorCode, String msg) {
                        // Only a failed first page switches to the error screen; a failed later
                        // page leaves the rows already shown.
                        recyclerView.setRefreshing(false);
                        if (page == 1)
                            showNetError(true);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lltTime:
                resetFilterColors();
                timeFilterText.setTextColor(getResources().getColor(R.color.colorPrimary));
                // toggleSortState runs before sortType is updated, so it compares against the
                // previous mode. Example: the first time click gives "1", a second time click
                // gives "0", and a score click then a time click gives "0" again, because time's
                // stored direction is kept.
                loadSubmissions("0", toggleSortState(TIME_SORT), 1);
                sortType = TIME_SORT;
                break;
            case R.id.lltScore:
                resetFilterColors();
                scoreFilterText.setTextColor(getResources().getColor(R.color.colorPrimary));
                loadSubmissions("1", toggleSortState(SCORE_SORT), 1);
                sortType = SCORE_SORT;
                break;
            case R.id.txtUnSubmit:
                resetFilterColors();
                unSubmitText.setTextColor(getResources().getColor(R.color.colorPrimary));
                // The mode is set before loading so that onLoadMore continues the not-submitted
                // list.
                sortType = UNSUBMIT_SORT;

                loadNotSubmitted(1);
                break;
        }
    }

    private void resetFilterColors() {
        timeFilterText.setTextColor(getResources().getColor(R.color.txtColorLightGray));
        scoreFilterText.setTextColor(getResources().getColor(R.color.txtColorLightGray));
        unSubmitText.setTextColor(getResources().getColor(R.color.txtColorLightGray));
    }

    private void loadNotSubmitted(final int page) {
        if (page == 1) {
            recyclerView.resetPage();
            showLoading();
        }
        // Unlike the submission request, the ids come from pageInfo, so this needs the detail
        // response to have loaded first.
        sendRequest(getRequest().getNotSubmitList(pageInfo.getKeyId(), pageInfo.getClassId(), page), new ResponseListener() {

            @Override
            public void onResponseSuccess(String data) {
                showContent(true);
                PageInfo<WorkMemberInfo> pageInfo = new Gson().fromJson(data,
                        new TypeToken<PageInfo<WorkMemberInfo>>() {
                        }.getType());
                if (page == 1) {
                    members = pageInfo.getRows();
                    // The true flag passed to the adapter and the empty click handler make
                    // not-submitted rows open nothing.
                    memberAdapter = new WorkMemberAdapter(getSelf(), members, true);
                    memberAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(BaseQuickAdapter baseAdapter, View view, int i) {

                        }
                    });
                    recyclerView.setIAdapter(memberAdapter);
                } else {
                    members.addAll(pageInfo.getRows());
                    memberAdapter.notifyDataSetChanged();
                }
                IRecyclerViewUtil.finishLoading(recyclerView, pageInfo.getPages());

                filterView.post(new Runnable() {
                    @Override
                    public void run() {
                        updateFilterPosition();
                    }
                });
            }

            @Override
            public void onResponseError(int errorCode, String msg) {
                recyclerView.setRefreshing(false);
                if (page == 1)
                    showNetError(true);
            }
        });
    }

    /**
     * A repeat click on the current mode flips the stored direction between "1" and "0". Switching
     * to another mode reuses that mode's stored direction, and a mode with no entry starts at "1".
     * The result is saved back into sortStates.
     */
    private String toggleSortState(int sortType) {
        String sortState = sortStates.get(sortType);
        if (this.sortType == sortType) {
            if (sortState == null)
                sortState = "1";
            else if (sortState.equals("1"))
                sortState = "0";
            else
                sortState = "1";
        } else if (sortState == null)
            sortState = "1";
        sortStates.put(sortType, sortState);

        return sortState;
    }

    @Subscribe
    public void onCommonEvent(CommonEvent event) {
        // For a score event, the first member with the same keyId takes the new score and the list
        // redraws; with no list loaded yet, nothing happens.
        switch (event.getEvent()) {
            case CommonEvent.EVENT_SCORE:
                WorkMemberInfo info = (WorkMemberInfo) event.getData();
                if (members != null)
                    for (WorkMemberInfo memberInfo : members)
                        if (memberInfo.getKeyId().equals(info.getKeyId())) {
                            memberInfo.setScore(info.getScore());
                            memberAdapter.notifyDataSetChanged();
                            break;
                        }
                break;
        }
    }

    @Override
    public void onLoadMore() {
        // Not-submitted mode has its own paging request, so it returns before the sort-key
        // mapping.
        if (this.sortType == UNSUBMIT_SORT) {
            loadNotSubmitted(recyclerView.getCurrentPage());
            return;
        }
        String sortType;
        // Time and score map to server keys "0" and "1"; mode 0, before any filter click, falls
        // back to time ordering.
        switch (this.sortType) {
            case TIME_SORT:
                sortType = "0";
                break;
            case SCORE_SORT:
                sortType = "1";
                break;
            default:
                sortType = "0";
                break;
        }
        // Repeats the current mode's last stored direction, so later pages continue the same
        // ordering as page 1.
        loadSubmissions(sortType, sortStates.get(this.sortType), recyclerView.getCurrentPage());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
