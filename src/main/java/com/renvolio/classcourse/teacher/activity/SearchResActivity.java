/*
 * Lets the user search the resources of one course group and check or uncheck them, then writes
 * the choices back into the group and posts the group as an event. The group arrives as a ResMore
 * extra, and its checked entries seed checkedList, which holds the selection across every reload,
 * search and page. Each fetched page is first marked from checkedList. Each tap toggles a row and
 * is mirrored into checkedList by syncChecked, and the save button merges checkedList back into
 * the group's resource list. Requests go to the search endpoint when the keyword is not blank and
 * to the group's full list otherwise.
 */
package com.renvolio.classcourse.teacher.activity;

import android.view.View;
import android.widget.EditText;

import com.aspsine.irecyclerview.IRecyclerView;
import com.aspsine.irecyclerview.OnLoadMoreListener;
import com.cn.belnotix.baselib.util.IRecyclerViewUtil;
import com.cn.belnotix.baselib.util.StringUtil;
import com.cn.belnotix.baselib.util.ToastUtil;
import com.renvolio.classcourse.teacher.R;
import com.renvolio.classcourse.teacher.adapter.ChooseResAdapter;
import com.renvolio.classcourse.teacher.bean.PageInfo;
import com.renvolio.classcourse.teacher.bean.ResInfo;
import com.renvolio.classcourse.teacher.bean.ResMore;
import com.renvolio.classcourse.teacher.util.CommonUtil;
import com.renvolio.classcourse.teacher.common.CommonEvent;
import com.renvolio.classcourse.teacher.common.request.ResponseListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 搜索资源
 */
public class SearchResActivity extends BaseSearchActivity implements View.OnClickListener, OnLoadMoreListener {

    private IRecyclerView recyclerView;
    private ChooseResAdapter adapter;
    /**
     * Carries the group being edited. Its resource list is changed in place on save, and the same
     * object is posted back.
     */
    private ResMore resMore;
    /**
     * resList holds the rows on screen; it is replaced on each search and appended on each page.
     * checkedList holds every entry that was checked on entry or whose check state the user has
     * touched.
     */
    private List<ResInfo> resList, checkedList;
    /**
     * Last keyword from onSearch or onSearchTextChanged. onLoadMore and onLoadStateChanged reuse
     * it to stay on the same request.
     */
    private String keyword;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search_res;
    }

    @Override
    protected void initData() {
        recyclerView = findViewById(R.id.recyclerView);
    }

    @Override
    protected void initListeners() {
        recyclerView.setOnLoadMoreListener(this);
        getRightTextView().setOnClickListener(this);
    }

    @Override
    protected void afterLayout() {
        // The extra is read under the key getPageName(). Without it there is no group to edit, so
        // the screen closes before any view or request is set up.
        resMore = (ResMore) getIntent().getSerializableExtra(getPageName());
        if (resMore == null) {
            finish();
            return;
        }

        initBackButton();
        setTitleRes(R.string.txt_res_store);
        setRightTextRes(R.string.txt_save);

        bindSearchInput((EditText) findViewById(R.id.edtSearch));
        CommonUtil.setupRecyclerView(this, recyclerView);

        // checkedList must be filled before the first load, because markChecked reads it to
        // restore the ticks on fetched rows.
        collectCheckedRes();
        onLoadStateChanged(false);
    }

    /**
     * checkedList starts with the same objects as the group's checked entries, not copies. Toggles
     * applied to them through syncChecked therefore change the group's entries directly.
     */
    private void collectCheckedRes() {
        checkedList = new ArrayList<>();
        for (ResInfo res : resMore.getGroupInfo().getResourceList()) {
            if (res.isChecked()) {
                checkedList.add(res);
            }
        }
    }

    /**
     * Fetched rows are different objects from the group's entries. This copies a toggle onto the
     * matching entry, compared by keyId ignoring case; a row checked with no such entry joins
     * checkedList, so the check outlives a reload of the list.
     */
    private void syncChecked(ResInfo resInfo) {
        boolean found = false;
        for (ResInfo item : checkedList) {
            if (item.getKeyId().equalsIgnoreCase(resInfo.getKeyId())) {
                item.setChecked(resInfo.isChecked());
                found = true;
            }
        }
        if (!found && resInfo.isChecked()) {
            checkedList.add(resInfo);
        }
    }

    @Override
    protected void onLoadStateChanged(boolean isRefresh) {
        // Reloads from page one but keeps the current keyword, so a refresh keeps the search
        // filter.
        recyclerView.resetPage();
        onSearch(keyword);
    }

    @Override
    public void onSearch(final String keyword) {
        recyclerView.resetPage();
        this.keyword = keyword;

        showLoading();
        if (StringUtil.isNotBlank(this.keyword)) {
            sendRequest(getRequest().searchGroupResList(resMore.getGroupInfo().getCourseId(), resMore.getGroupInfo().getKeyId(), this.keyword, recyclerView.getCurrentPage()), new ResponseListener() {
                @Override
                public void onResponseSuccess(String response) {
                    showContent(true);
                    PageInfo info = new Gson().fromJson(response, new TypeToken<PageInfo<ResInfo>>() {
                    }.getType());
                    resList = info.getRows();
                    // Ticks are restored before the adapter is built, so rows show the current
                    // selection when first drawn.
                    markChecked(resList);
                    adapter = new ChooseResAdapter(getSelf(), resList);
                    adapter.setOnItemClickListener(new com.chad.library.adapter.base.BaseQuickAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(com.chad.library.adapter.base.BaseQuickAdapter adapter, View view, int position) {
                            // Row positions run two ahead of resList indexes, so position 2
                            // toggles resList.get(0).
                            ResInfo resInfo = resList.get(position - 2);
                            resInfo.setChecked(!resInfo.isChecked());
                            syncChecked(resInfo);
                            // The listener's own adapter parameter hides the field, so the
                            // qualified SearchResActivity.this.adapter is needed.
                            SearchResActivity.this.adapter.notifyDataSetChanged();
                        }
                    });
                    CommonUtil.setupRecyclerView(getSelf(), recyclerView);
                    recyclerView.setIAdapter(adapter);
                    IRecyclerViewUtil.finishLoading(recyclerView, info.getPages());
                }

                @Override
                public void onResponseError(int errorCode, String response) {
                    showNetError(true);
                }
            });
        } else {
            sendRequest(getRequest().getGroupResListMore(resMore.getGroupInfo().getKeyId(), recyclerView.getCurrentPage()), new ResponseListener() {
                @Override
                public void onResponseSuccess(String response) {
                    showContent(true);
                    PageInfo info = new Gson().fromJson(response, new TypeToken<PageInfo<ResInfo>>() {
                    }.getType());
                    resList = info.getRows();
                    markChecked(resList);
                    adapter = new ChooseResAdapter(getSelf(), resList);
                    adapter.setOnItemClickListener(new com.chad.library.adapter.base.BaseQuickAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(com.chad.library.adapter.base.BaseQuickAdapter adapter, View view, int position) {
                            ResInfo resInfo = resList.get(position - 2);
                            resInfo.setChecked(!resInfo.isChecked());
                            syncChecked(resInfo);
                            SearchResActivity.this.adapter.notifyDataSetChanged();
                        }
                    });
                    CommonUtil.setupRecyclerView(getSelf(), recyclerView);
                    recyclerView.setIAdapter(adapter);
                    IRecyclerViewUtil.finishLoading(recyclerView, info.getPages());
                }

                @Override
                public void onResponseError(int errorCode, String response) {
                    showNetError(true);
                }
            });
        }
    }

    @Override
    public void onSearchTextChanged(String keyword) {
        recyclerView.resetPage();
        this.keyword = keyword;

        if (StringUtil.isNotBlank(this.keyword)) {
            sendRequest(getRequest().searchGroupResList(resMore.getGroupInfo().getCourseId(), resMore.getGroupInfo().getKeyId(), this.keyword, recyclerView.getCurrentPage()), new ResponseListener() {
                @Override
                public void onResponseSuccess(String response) {
                    showContent(true);
                    PageInfo info = new Gson().fromJson(response, new TypeToken<PageInfo<ResInfo>>() {
                    }.getType());
                    resList = info.getRows();
                    markChecked(resList);
                    adapter = new ChooseResAdapter(getSelf(), resList);
                    adapter.setOnItemClickListener(new com.chad.library.adapter.base.BaseQuickAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(com.chad.library.adapter.base.BaseQuickAdapter adapter, View view, int position) {
                            ResInfo resInfo = resList.get(position - 2);
                            resInfo.setChecked(!resInfo.isChecked());
                            syncChecked(resInfo);
                            SearchResActivity.this.adapter.notifyDataSetChanged();
                        }
                    });
                    recyclerView.setIAdapter(adapter);
                    IRecyclerViewUtil.finishLoading(recyclerView, info.getPages());
                }

                @Override
                public void onResponseError(int errorCode, String response) {
                    showNetError(true);
                }
            });
        } else {
            sendRequest(getRequest().getGroupResListMore(resMore.getGroupInfo().getKeyId(), recyclerView.getCurrentPage()), new ResponseListener() {
                @Override
                public void onResponseSuccess(String response) {
                    showContent(true);
                    PageInfo info = new Gson().fromJson(response, new TypeToken<PageInfo<ResInfo>>() {
                    }.getType());
                    resList = info.getRows();
                    markChecked(resList);
                    adapter = new ChooseResAdapter(getSelf(), resList);
                    adapter.setOnItemClickListener(new com.chad.library.adapter.base.BaseQuickAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(com.chad.library.adapter.base.BaseQuickAdapter adapter, View view, int position) {
                            ResInfo resInfo = resList.get(position - 2);
                            resInfo.setChecked(!resInfo.isChecked());
                            syncChecked(resInfo);
                            SearchResActivity.this.adapter.notifyDataSetChanged();
                        }
                    });
                    recyclerView.setIAdapter(adapter);
                    IRecyclerViewUtil.finishLoading(recyclerView, info.getPages());
                }

                @Override
                public void onResponseError(int errorCode, String response) {
                    showNetError(true);
                }
            });
        }
    }

    /**
     * Any fetched row whose keyId, ignoring case, matches a checked entry in checkedList is marked
     * checked. Rows are never unchecked here.
     */
    private void markChecked(List<ResInfo> list) {
        for (ResInfo resInfo : list) {
            for (ResInfo resInfoPre : checkedList) {
                // Logs once for each pair of row and entry, so a page of 20 rows checked against 5
                // entries writes 100 log lines.
                CommonUtil.logDebug("resInfoPre:" + resInfoPre);
                if (resInfoPre.isChecked() && resInfo.getKeyId().equalsIgnoreCase(resInfoPre.getKeyId())) {
                    resInfo.setChecked(true);
                }
            }
        }
    }

    @Override
    public void onLoadMore() {
        if (StringUtil.isNotBlank(this.keyword)) {
            sendRequest(getRequest().searchGroupResList(resMore.getGroupInfo().getCourseId(), resMore.getGroupInfo().getKeyId(), this.keyword, recyclerView.getCurrentPage()), new ResponseListener() {
                @Override
                public void onResponseSuccess(String response) {
                    PageInfo info = new Gson().fromJson(response, new TypeToken<PageInfo<ResInfo>>() {
                    }.getType());
                    markChecked(info.getRows());
                    resList.addAll(info.getRows());
                    adapter.notifyDataSetChanged();
                    IRecyclerViewUtil.finishLoading(recyclerView, info.getPages());
                }

                @Override
                public void onResponseError(int errorCode, String response) {
                    recyclerView.setRefreshing(false);
                }
            });
        } else {
            sendRequest(getRequest().getGroupResListMore(resMore.getGroupInfo().getKeyId(), recyclerView.getCurrentPage()), new ResponseListener() {
                @Override
                public void onResponseSuccess(String response) {
                    PageInfo info = new Gson().fromJson(response, new TypeToken<PageInfo<ResInfo>>() {
                    }.getType());
                    markChecked(info.getRows());
                    resList.addAll(info.getRows());
                    adapter.notifyDataSetChanged();
                    IRecyclerViewUtil.finishLoading(recyclerView, info.getPages());
                }

                @Override
                public void onResponseError(int errorCode, String response) {
                    recyclerView.setRefreshing(false);
                }
            });
        }

    }

    /**
     * This writes the selection back into the group in two passes. The first pass checks or adds
     * every row checked in checkedList. The second unchecks the entries that were checked on entry
     * but have since been toggled off.
     */
    private void saveSelection() {
        // Saving requires loaded rows, judged by StringUtil.isNotEmpty on resList. Otherwise a
        // toast asks the user to choose resources first and the screen stays open.
        if (StringUtil.isNotEmpty(resList)) {
            for (ResInfo resInfo : checkedList) {
                if (resInfo.isChecked()) {
                    // Example: the group holds A checked and B unchecked, and the user unticks A
                    // and ticks a fetched C that the group lacks. syncChecked has already set A
                    // false and added C, so here C finds no match and is appended. The second pass
                    // leaves A false, so the group ends with A and B unchecked and C checked.
                    // Every group entry with a matching keyId is updated, not only the first.
                    boolean added = false;
                    for (ResInfo r : resMore.getGroupInfo().getResourceList()) {
                        if (resInfo.getKeyId().equalsIgnoreCase(r.getKeyId())) {
                            r.setChecked(resInfo.isChecked());
                            added = true;
                        }
                    }
                    if (!added) {
                        resMore.getGroupInfo().getResourceList().add(resInfo);
                    }
                }
            }

            // The second pass covers entries that were toggled off. An entry that matches no group
            // entry changes nothing.
            for (ResInfo resInfo : checkedList) {
                if (!resInfo.isChecked()) {
                    for (ResInfo r : resMore.getGroupInfo().getResourceList()) {
                        if (resInfo.getKeyId().equalsIgnoreCase(r.getKeyId())) {
                            r.setChecked(false);
                        }
                    }
                }
            }

            // The same resMore object, now edited, is posted so that subscribers see the new check
            // states, and the screen then closes.
            EventBus.getDefault().post(new CommonEvent(resMore, CommonEvent.EVENT_RES_INFO_CHECK_STATUS_CHANGED));
            finish();
        } else {
            ToastUtil.showShortToast("请先选择资源文件！");
        }
    }

    @Override
    public void onClick(View view) {
        // Only the right title view, labelled with txt_save in afterLayout, saves; other ids do
        // nothing.
        switch (view.getId()) {
            case R.id.txtTitleRight:
                saveSelection();
                break;
            default:
                break;
        }
    }
}
