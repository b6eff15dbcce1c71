/*
 * Lists the resource groups of the class course held by ClassCourseDetailActivity, with paging and
 * pull-to-refresh, and opens a group's resource list on tap. afterLayout reads the course, sets up
 * the title bar and loads page one. onLoadStateChanged builds a new GroupAdapter for each full
 * load, and onLoadMore appends to groups. Resource import, add, edit, delete and cloud-add events
 * all trigger a full reload, while a course update only changes the title, the add button and the
 * empty message.
 */
package com.renvolio.classcourse.teacher.fragment;

import android.view.View;

import com.aspsine.irecyclerview.IRecyclerView;
import com.aspsine.irecyclerview.OnLoadMoreListener;
import com.aspsine.irecyclerview.OnRefreshListener;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cn.belnotix.baselib.util.IRecyclerViewUtil;
import com.cn.belnotix.baselib.util.ToastUtil;
import com.renvolio.classcourse.teacher.BaseFragment;
import com.renvolio.classcourse.teacher.R;
import com.renvolio.classcourse.teacher.adapter.GroupAdapter;
import com.renvolio.classcourse.teacher.activity.ClassCourseDetailActivity;
import com.renvolio.classcourse.teacher.activity.ResListActivity;
import com.renvolio.classcourse.teacher.bean.ClassCourseInfo;
import com.renvolio.classcourse.teacher.bean.GroupInfo;
import com.renvolio.classcourse.teacher.bean.PageInfo;
import com.renvolio.classcourse.teacher.common.CommonEvent;
import com.renvolio.classcourse.teacher.common.request.ResponseListener;
import com.renvolio.classcourse.teacher.util.CommonUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ResFragment extends BaseFragment implements View.OnClickListener, OnLoadMoreListener, OnRefreshListener {

    private GroupAdapter resAdapter;
    private IRecyclerView recyclerView;

    /**
     * Replaced by each full load and shared with resAdapter. onLoadMore appends to it.
     */
    private List<GroupInfo> groups;
    private ClassCourseInfo classCourse;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_res;
    }

    @Override
    protected void initData() {
        recyclerView = findViewByIdTyped(R.id.recyclerView);
    }

    @Override
    protected void initListeners() {
        getRightButton().setOnClickListener(this);
        recyclerView.setOnRefreshListener(this);
        recyclerView.setOnLoadMoreListener(this);
    }

    @Override
    protected void afterLayout() {
        // Read once here. Later changes arrive through EVENT_UPDATE_CLASSCOURSE.
        classCourse = ((ClassCourseDetailActivity) getActivity()).getCourseInfo();
        initBackButton();
        // A closed course hides the add button; otherwise the button gets the add icon.
        if (classCourse.isClosed()) {
            setRightVisible(false);
        } else {
            setRightIconRes(R.mipmap.ic_add_white);
        }
        setTitleText(classCourse.getCourse());
        CommonUtil.setupRecyclerView(getContext(), recyclerView);
        EventBus.getDefault().register(this);
        onLoadStateChanged(false);
    }

    @Subscribe
    public void onCommonEvent(CommonEvent event) {
        switch (event.getEvent()) {
            case CommonEvent.EVENT_RES_IMPORT_SUCCESS:
                // Every resource change reloads from page one with the full loading screen, rather
                // than patching groups.
                onLoadStateChanged(false);
                break;
            case CommonEvent.EVENT_ADD_RES:
                onLoadStateChanged(false);
                break;
            case CommonEvent.EVENT_EDIT_RES:
                onLoadStateChanged(false);
                break;
            case CommonEvent.EVENT_UPDATE_CLASSCOURSE:
                classCourse = (ClassCourseInfo) event.getData();
                ((ClassCourseDetailActivity) getActivity()).setCourseInfo(classCourse);
                setTitleText(classCourse.getCourse());
                // The button is hidden when the course is closed and is not shown again here.
                if (classCourse.isClosed()) setRightVisible(false);
                updateEmptyView();
                break;
            case CommonEvent.EVENT_DEL_RES:
                onLoadStateChanged(false);
                break;
            case CommonEvent.EVENT_ADD_CLOUD_RES:
                onLoadStateChanged(false);
                break;
        }
    }

    private void updateEmptyView() {
        // Before the first successful load there is no adapter to update. The next load builds one
        // from the current classCourse.
        if (classCourse != null && resAdapter != null) {
            if (classCourse.isClosed()) {
                // Closed courses get a message with no extra line (0), while open courses also
                // show the extra hint string.
                resAdapter.setEmptyView(true, R.string.empty_res_close, 0, R.mipmap.ic_empty);
            } else {
                resAdapter.setEmptyView(true, R.string.empty_res, R.string.empty_res_extra, R.mipmap.ic_empty);
            }
            resAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onLoadStateChanged(boolean isRefresh) {
        recyclerView.resetPage();
        if (!isRefresh) showLoading();
        sendRequest(getRequest().getCourseClassGroupList(classCourse.getKeyId(), recyclerView.getCurrentPage()), new ResponseListener() {
            @Override
            public void onResponseSuccess(String response) {
                showContent(true);
                PageInfo<GroupInfo> pageInfo = new Gson().fromJson(response, new TypeToken<PageInfo<GroupInfo>>() {
                }.getType());
                groups = pageInfo.getRows();
                if (classCourse.isClosed()) {
                    // The extra true argument is passed only for a closed course. Both variants
                    // show the same groups list.
                    resAdapter = new GroupAdapter(getActivity(), groups, true, true);
                } else {
                    resAdapter = new GroupAdapter(getActivity(), groups, true);
                }
                resAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                        // Positions run two ahead of indexes, so position 2 opens groups.get(0).
                        // The closed flag and course key are set on the group so ResListActivity
                        // receives them with the serialized group.
                        GroupInfo groupInfo = groups.get(position - 2);
                        groupInfo.setClassClosed(classCourse.isClosed());
                        groupInfo.setClassCourseId(classCourse.getKeyId());
                        launchWithSerializable(groupInfo, ResListActivity.class);
                    }
                });
                recyclerView.setIAdapter(resAdapter);
                IRecyclerViewUtil.finishLoading(recyclerView, pageInfo.getPages());
            }

            @Override
            public void onResponseError(int code, String msg) {
                if (!isRefresh) {
                    showNetError(true);
                } else {
                    recyclerView.setRefreshing(false);
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgRight:
                // Checked again at click time, since classCourse may have changed after the button
                // was set up.
                if (!classCourse.isClosed()) {
                    ((ClassCourseDetailActivity) getActivity()).showAddResDialog();
                } else {
                    ToastUtil.showShortToast("班课已关闭，无法添加资源");
                }
                break;
        }
    }

    @Override
    public void onLoadMore() {
        // Appends the next page to groups. This relies on groups and resAdapter from an earlier
        // full load.
        sendRequest(getRequest().getCourseClassGroupList(classCourse.getKeyId(), recyclerView.getCurrentPage()), new ResponseListener() {
            @Override
            public void onResponseSuccess(String response) {
                showContent(true);
                PageInfo<GroupInfo> pageInfo = new Gson().fromJson(response, new TypeToken<PageInfo<GroupInfo>>() {
                }.getType());
                groups.addAll(pageInfo.getRows());
                resAdapter.notifyDataSetChanged();
                IRecyclerViewUtil.finishLoading(recyclerView, pageInfo.getPages());
            }

            @Override
            public void onResponseError(int code, String msg) {
                recyclerView.setRefreshing(false);
            }
        });
    }

    @Override
    public void onRefresh() {
        onLoadStateChanged(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
