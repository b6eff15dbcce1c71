/*
 * Shows the resources of one group as a paged, pull-to-refresh list and lets the teacher view,
 * edit, publish or delete each one from a bottom menu. afterLayout reads the group from the intent
 * and starts the first load through onLoadStateChanged. That method resets paging and rebuilds
 * both resList and the adapter, while onLoadMore appends later pages to the same list. Publish and
 * delete change resList in place and redraw the adapter rather than reloading. An EVENT_EDIT_RES
 * event on the EventBus triggers a full reload, and a successful delete posts EVENT_DEL_RES.
 */
package com.renvolio.classcourse.teacher.activity;

import android.content.DialogInterface;
import android.view.View;

import com.aspsine.irecyclerview.IRecyclerView;
import com.aspsine.irecyclerview.OnLoadMoreListener;
import com.aspsine.irecyclerview.OnRefreshListener;
import com.cn.belnotix.baselib.util.IRecyclerViewUtil;
import com.cn.belnotix.baselib.view.DialogHelper;
import com.cn.belnotix.baselib.view.popup.BottomListPopup;
import com.cn.belnotix.baselib.view.popup.ListPopup;
import com.cn.belnotix.baselib.view.adapter.ActionMenuItem;
import com.renvolio.classcourse.teacher.BaseActivity;
import com.renvolio.classcourse.teacher.R;
import com.renvolio.classcourse.teacher.adapter.ResContentAdapter;
import com.renvolio.classcourse.teacher.bean.GroupInfo;
import com.renvolio.classcourse.teacher.bean.PageInfo;
import com.renvolio.classcourse.teacher.bean.ResInfo;
import com.renvolio.classcourse.teacher.common.CommonEvent;
import com.renvolio.classcourse.teacher.common.request.ResponseListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 资源列表页面
 */
public class ResListActivity extends BaseActivity implements OnLoadMoreListener, OnRefreshListener {
    private IRecyclerView recyclerView;
    /**
     * Group read from the launching intent; its class course id and key id select which resources
     * the list requests.
     */
    private GroupInfo group;
    /**
     * Backing list handed to the adapter, so appends and removals here show up after
     * notifyDataSetChanged.
     */
    private List<ResInfo> resList;
    private ResContentAdapter adapter;
    private BottomListPopup actionMenu;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_res_list;
    }

    @Override
    protected void initData() {
        recyclerView = findViewById(R.id.recyclerView);
    }

    @Override
    protected void initListeners() {
        recyclerView.setOnRefreshListener(this);
        recyclerView.setOnLoadMoreListener(this);
    }

    @Override
    protected void afterLayout() {
        group = getSerializableExtra(GroupInfo.class);
        // Without a group there is nothing to request, so the page closes before registering for
        // events or loading.
        if (group == null) {
            finish();
        } else {
            initBackButton();
            setTitleText(group.getName());
            EventBus.getDefault().register(this);
            IRecyclerViewUtil.setupRecyclerView(this, recyclerView, android.R.color.transparent, 1);
            onLoadStateChanged(false);
        }
    }

    @Override
    protected void onLoadStateChanged(final boolean isRefresh) {
        // Every first load or refresh restarts from the first page, so the response replaces
        // resList instead of appending to it.
        recyclerView.resetPage();
        // Only the first load shows the full-page loading view; a pull-to-refresh keeps the
        // current list and its own spinner.
        if (!isRefresh) {
            showLoading();
        }
        sendRequest(getRequest().getResList(group.getClassCourseId(), group.getKeyId(), recyclerView.getCurrentPage()),
                new ResponseListener() {
                    @Override
                    public void onResponseSuccess(String data) {
                        showContent(true);
                        PageInfo<ResInfo> pageInfo = new Gson().fromJson(data, new TypeToken<PageInfo<ResInfo>>() {
                        }.getType());
                        resList = pageInfo.getRows();
                        // A new adapter is built on each full load, so publishRes and
                        // confirmDelete always redraw the adapter that wraps the current resList.
                        adapter = new ResContentAdapter(ResListActivity.this, resList);
                        adapter.setOnItemClickListener(new com.chad.library.adapter.base.BaseQuickAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(com.chad.library.adapter.base.BaseQuickAdapter adapter, View view, int position) {
                                // The click position is shifted by two before indexing the list,
                                // so position 2 opens the menu for resList.get(0).
                                showItemMenu(resList.get(position - 2));
                            }
                        });
                        recyclerView.setIAdapter(adapter);
                        // Paging state is updated from the total page count in the response, which
                        // decides whether more pages can still load.
                        IRecyclerViewUtil.finishLoading(recyclerView, pageInfo.getPages());
                    }

                    @Override
                    public void onResponseError(int code, String message) {
                        // A failed first load swaps in the network error view, while a failed
                        // refresh only stops the refresh spinner and keeps the old rows.
                        if (!isRefresh) {
                            showNetError(true);
                        } else {
                            recyclerView.setRefreshing(false);
                        }
                    }
                });
    }

    @Subscribe
    public void onCommonEvent(CommonEvent event) {
        // Only resource edits are handled here, with a full reload showing the loading view; other
        // event types are ignored.
        switch (event.getEvent()) {
            case CommonEvent.EVENT_EDIT_RES:
                onLoadStateChanged(false);
                break;
        }
    }

    /**
     * 显示资源的操作菜单
     */
    private void showItemMenu(final ResInfo res) {
        // Viewing is always offered. Edit, publish and delete are added only while the group's
        // class is open, and publish only for an unpublished resource.
        List<ActionMenuItem> menuItems = new ArrayList<>();
        menuItems.add(new ActionMenuItem(getString(R.string.txt_look_up), R.string.txt_look_up, res));
        if (!group.isClassClosed()) {
            menuItems.add(new ActionMenuItem(getString(R.string.txt_edit), R.string.txt_edit, res));
            if (!res.isPublish()) {
                menuItems.add(new ActionMenuItem(getString(R.string.txt_publish), R.string.txt_publish, res));
            }
            menuItems.add(new ActionMenuItem(getString(R.string.txt_del), R.string.txt_del, res));
        }
        // Each item is built with its string resource id as the second argument, and the click
        // handler switches on the parsed value, so the case labels must use the same ids as the
        // items.
        actionMenu = new BottomListPopup(getSelf(), menuItems, new ListPopup.OnItemClickListener() {
            @Override
            public void onItemClick(int position, ActionMenuItem menuItem) {
                switch (Integer.parseInt(menuItem.getValue())) {
                    case R.string.txt_del:
                        confirmDelete(res);
                        break;
                    case R.string.txt_edit:
                        launchWithSerializable(res, EditResActivity.class);
                        break;
                    case R.string.txt_look_up:
                        launchWithSerializable(res, ResDetailActivity.class);
                        break;
                    case R.string.txt_publish:
                        publishRes(res);
                        break;
                }
            }
        }, res.getName());
        // The menu is titled with the resource name and anchored to the activity's base view.
        actionMenu.showAt(getSelf().getBaseView(), 4, 3);
    }

    /**
     * 发布资源
     */
    private void publishRes(final ResInfo res) {
        showLoading();
        sendRequest(getRequest().publishRes(res.getKeyId()), new ResponseListener() {
            @Override
            public void onResponseSuccess(String data) {
                hideLoading();
                // Only the local item is changed to status "1" and redrawn; the list is not
                // fetched again.
                res.setStatus("1");
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onResponseError(int code, String message) {
                hideLoading();
            }
        });
    }

    /**
     * 确认删除
     */
    private void confirmDelete(final ResInfo res) {
        DialogHelper dialogHelper = new DialogHelper(this);
        dialogHelper.setTitle(getString(R.string.txt_del));
        dialogHelper.setMessage("确定要删除（" + res.getName() + "）吗？");
        // The request is sent only from the dialog's confirm button, so dismissing the dialog
        // leaves the resource untouched.
        dialogHelper.setDefaultButtons(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showLoading();
                sendRequest(getRequest().delRes(res.getKeyId()), new ResponseListener() {
                    @Override
                    public void onResponseSuccess(String data) {
                        hideLoading();
                        // The resource is removed from the shared list by identity, then the
                        // adapter redraws, and other subscribers are told through EVENT_DEL_RES.
                        resList.remove(res);
                        adapter.notifyDataSetChanged();
                        EventBus.getDefault().post(new CommonEvent(CommonEvent.EVENT_DEL_RES));
                    }

                    @Override
                    public void onResponseError(int code, String message) {
                        hideLoading();
                    }
                });
            }
        });
        dialogHelper.show();
    }

    @Override
    public void onRefresh() {
        onLoadStateChanged(true);
    }

    @Override
    public void onLoadMore() {
        // Requests whatever page the recycler view currently tracks and appends its rows to
        // resList without replacing the adapter.
        sendRequest(getRequest().getResList(group.getClassCourseId(), group.getKeyId(), recyclerView.getCurrentPage()),
                new ResponseListener() {
                    @Override
                    public void onResponseSuccess(String data) {
                        PageInfo<ResInfo> pageInfo = new Gson().fromJson(data, new TypeToken<PageInfo<ResInfo>>() {
                        }.getType());
                        resList.addAll(pageInfo.getRows());
                        adapter.notifyDataSetChanged();
                        IRecyclerViewUtil.finishLoading(recyclerView, pageInfo.getPages());
                    }

                    @Override
                    public void onResponseError(int code, String message) {
                        recyclerView.setRefreshing(false);
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
