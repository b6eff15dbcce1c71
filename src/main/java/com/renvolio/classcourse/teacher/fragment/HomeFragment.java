/*
 * Shows the teacher's class courses as a paged list with pull-to-refresh and load-more, and keeps
 * that list in step with other screens through EventBus events. afterLayout starts the first load.
 * onLoadStateChanged fetches page one, replaces classCourses and builds a new adapter, while
 * onLoadMore appends later pages to the same list. Add, close and update events edit classCourses
 * in place and then notify the adapter, so the adapter and this fragment must share one list
 * object. The left title button opens the scanner once camera permission is granted, and the right
 * one opens course creation.
 */
package com.renvolio.classcourse.teacher.fragment;

import android.view.View;

import com.aspsine.irecyclerview.IRecyclerView;
import com.aspsine.irecyclerview.OnLoadMoreListener;
import com.aspsine.irecyclerview.OnRefreshListener;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cn.belnotix.baselib.permission2.PermissionCallback;
import com.cn.belnotix.baselib.util.IRecyclerViewUtil;
import com.cn.belnotix.baselib.util.StringUtil;
import com.renvolio.classcourse.teacher.BaseFragment;
import com.renvolio.classcourse.teacher.R;
import com.renvolio.classcourse.teacher.adapter.ClassCourseAdapter;
import com.renvolio.classcourse.teacher.activity.ClassCourseDetailActivity;
import com.renvolio.classcourse.teacher.activity.CreateClassCourseActivity;
import com.renvolio.classcourse.teacher.activity.ScanActivity;
import com.renvolio.classcourse.teacher.bean.ClassCourseInfo;
import com.renvolio.classcourse.teacher.bean.PageInfo;
import com.renvolio.classcourse.teacher.common.CommonEvent;
import com.renvolio.classcourse.teacher.common.RequestCameraPermissionHelper;
import com.renvolio.classcourse.teacher.common.request.ResponseListener;
import com.renvolio.classcourse.teacher.util.CommonUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class HomeFragment extends BaseFragment implements View.OnClickListener, OnLoadMoreListener, OnRefreshListener, BaseQuickAdapter.OnItemClickListener {

    private IRecyclerView recyclerView;
    private ClassCourseAdapter adapter;
    /**
     * Backing list shared with the adapter. It stays null until the first successful load or the
     * first add event, and item clicks index into it directly.
     */
    private List<ClassCourseInfo> classCourses;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    protected void initData() {
        recyclerView = findViewByIdTyped(R.id.recyclerView);
    }

    @Override
    protected void initListeners() {
        getLeftButton().setOnClickListener(this);
        getRightButton().setOnClickListener(this);

        recyclerView.setOnRefreshListener(this);
        recyclerView.setOnLoadMoreListener(this);
    }

    @Override
    protected void afterLayout() {
        setTitleText("班课");
        setLeftIconRes(R.mipmap.ic_scan);
        setRightIconRes(R.mipmap.ic_add_white);
        CommonUtil.setupRecyclerView(getActivity(), recyclerView);
        // Registered here and unregistered in onDestroy, so course events are received only
        // between those two points.
        EventBus.getDefault().register(this);
        // Passing false makes the first load use the full-page loading and error states rather
        // than the pull-to-refresh spinner.
        onLoadStateChanged(false);
    }

    @Override
    protected void onLoadStateChanged(boolean isRefresh) {
        // Both the first load and a pull-to-refresh start again from the first page. onLoadMore
        // then asks for whatever page recyclerView reports.
        recyclerView.resetPage();
        if (!isRefresh) showLoading();
        sendRequest(getRequest().getClassCourseList(recyclerView.getCurrentPage()), new ResponseListener() {
            @Override
            public void onResponseSuccess(String response) {
                showContent(true);
                PageInfo<ClassCourseInfo> pageInfo = new Gson().fromJson(response, new TypeToken<PageInfo<ClassCourseInfo>>() {
                }.getType());
                // The list reference is replaced rather than refilled, which is why initAdapter
                // builds a fresh adapter around the new list.
                classCourses = pageInfo.getRows();
                initAdapter();
                // The total page count lets the list decide whether more pages remain to load.
                IRecyclerViewUtil.finishLoading(recyclerView, pageInfo.getPages());
            }

            @Override
            public void onResponseError(int code, String msg) {
                // A failed first load switches the page to the network-error state. A failed
                // refresh only stops the spinner and keeps the rows already shown.
                if (!isRefresh) {
                    showNetError(true);
                } else {
                    recyclerView.setRefreshing(false);
                }
            }
        });
    }

    private void initAdapter() {
        // Built directly over classCourses, so later add and remove calls on that list show up
        // after notifyDataSetChanged.
        adapter = new ClassCourseAdapter(getActivity(), classCourses);
        adapter.setOnItemClickListener(this);
        recyclerView.setIAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgLeft:
                // The scanner opens only from onPermissionsAllowed. The showMessage callback does
                // nothing here.
                runWithPermission(new RequestCameraPermissionHelper(getActivity(), new PermissionCallback() {
                    @Override
                    public void showMessage(String text) {

                    }

                    @Override
                    public void onPermissionsAllowed(String[] permissions) {
                        ScanActivity.start(getActivity(), "all", "look");
                    }
                }));
                break;
            case R.id.imgRight:
                openActivityPlain(CreateClassCourseActivity.class);
                break;
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // The click position runs two ahead of the list index, so position 2 opens
        // classCourses.get(0).
        position -= 2;
        launchWithSerializable(classCourses.get(position), ClassCourseDetailActivity.class);
    }

    @Subscribe
    public void onCommonEvent(CommonEvent event) {
        switch (event.getEvent()) {
            case CommonEvent.EVENT_ADD_CLASSCOURSE:
                // An add event can arrive before any load has succeeded. A list and an adapter are
                // created first so the new course has somewhere to go.
                if (classCourses == null) {
                    classCourses = new ArrayList<>();
                    initAdapter();
                }
                // The new course is appended at the end, so it shows last until the next full
                // reload.
                classCourses.add((ClassCourseInfo) event.getData());
                adapter.notifyDataSetChanged();
                break;
            case CommonEvent.EVENT_CLOSE_CLASSCOURSE:
                if (StringUtil.isNotEmpty(classCourses)) {
                    for (ClassCourseInfo classCourse : classCourses) {
                        // Keys are compared ignoring case against the event data's string form.
                        // The break right after remove stops the for-each loop before its iterator
                        // steps over the changed list.
                        if (classCourse.getKeyId().equalsIgnoreCase(event.getData().toString())) {
                            classCourses.remove(classCourse);
                            adapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
                break;
            case CommonEvent.EVENT_UPDATE_CLASSCOURSE:
                ClassCourseInfo courseInfo = (ClassCourseInfo) event.getData();
                if (StringUtil.isNotEmpty(classCourses)) {
                    // An Integer is used so that null can mean no match. remove(index.intValue())
                    // then calls remove-by-position, not remove(Object).
                    Integer index = null;
                    for (int i = 0; i < classCourses.size(); i++) {
                        if (classCourses.get(i).getKeyId().equalsIgnoreCase(courseInfo.getKeyId())) {
                            index = i;
                            break;
                        }
                    }
                    if (index != null) {
                        classCourses.remove(index.intValue());
                        // Removing and then inserting at the same index keeps the course in place.
                        // For example, a match at index 3 stays at index 3 with the new data.
                        classCourses.add(index, courseInfo);
                        adapter.notifyDataSetChanged();
                    }
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onLoadMore() {
        // There is no resetPage and no loading screen here. The next page is appended to
        // classCourses, which must already exist from onLoadStateChanged.
        sendRequest(getRequest().getClassCourseList(recyclerView.getCurrentPage()), new ResponseListener() {
            @Override
            public void onResponseSuccess(String response) {
                showContent(true);
                PageInfo<ClassCourseInfo> pageInfo = new Gson().fromJson(response, new TypeToken<PageInfo<ClassCourseInfo>>() {
                }.getType());
                classCourses.addAll(pageInfo.getRows());
                IRecyclerViewUtil.finishLoading(recyclerView, pageInfo.getPages());
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onResponseError(int code, String msg) {
                // A failure only stops the list's loading indicator, and rows already loaded stay.
                recyclerView.setRefreshing(false);
            }
        });
    }

    @Override
    public void onRefresh() {
        onLoadStateChanged(true);
    }
}
