/*
 * Lists one page of homework for the class course, asking the server only for rows that match the
 * "status" argument, and lets the teacher view, edit, start, end or delete an item from a bottom
 * menu. onLoadStateChanged fetches page 1 and replaces both workList and the adapter, while
 * onLoadMore appends the recycler's current page to that same list, so it relies on a full load
 * having run first. The status "0" page loads in afterLayout, and the other pages load in
 * onVisible while isNeedLoad is set. Starting or ending an item removes it from this page and
 * posts EVENT_CHANGE_STATUS_WORK; the page whose status matches the item's getStatusData() appends
 * it, so items move between tabs without a reload, and both add events trigger a full reload.
 */
package com.renvolio.classcourse.teacher.fragment;

import android.content.DialogInterface;
import android.view.View;

import com.aspsine.irecyclerview.IRecyclerView;
import com.aspsine.irecyclerview.OnAllListener;
import com.cn.belnotix.baselib.util.IRecyclerViewUtil;
import com.cn.belnotix.baselib.view.DialogHelper;
import com.cn.belnotix.baselib.view.popup.BottomListPopup;
import com.cn.belnotix.baselib.view.popup.ListPopup;
import com.cn.belnotix.baselib.view.adapter.ActionMenuItem;
import com.renvolio.classcourse.teacher.BaseActivity;
import com.renvolio.classcourse.teacher.BaseFragment;
import com.renvolio.classcourse.teacher.R;
import com.renvolio.classcourse.teacher.adapter.WorkAdapter;
import com.renvolio.classcourse.teacher.activity.ClassCourseDetailActivity;
import com.renvolio.classcourse.teacher.activity.UpdateWorkActivity;
import com.renvolio.classcourse.teacher.activity.WorkDetailActivity;
import com.renvolio.classcourse.teacher.bean.ClassCourseInfo;
import com.renvolio.classcourse.teacher.bean.WorkInfo;
import com.renvolio.classcourse.teacher.bean.WorkPageInfo;
import com.renvolio.classcourse.teacher.util.CommonUtil;
import com.renvolio.classcourse.teacher.common.CommonEvent;
import com.renvolio.classcourse.teacher.common.request.ResponseListener;
import com.google.gson.Gson;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * One page of homework for the class course, filtered by the "status" argument ("0", "1" or "2").
 * Refresh and load-more arrive through the OnAllListener callbacks onRefresh() and onLoadMore().
 */
public class WorkListFragment extends BaseFragment implements OnAllListener {
    private IRecyclerView recyclerView;
    private WorkAdapter adapter;
    /**
     * This is the list the adapter shows: each full load replaces it, onLoadMore appends to it,
     * and the status and delete handlers edit it in place before calling notifyDataSetChanged.
     */
    private List<WorkInfo> workList;

    private ClassCourseInfo classCourse;
    /**
     * Holds the most recent operation menu, so a still-open one can be dismissed before a new one
     * is built.
     */
    private BottomListPopup menuDialog;
    /**
     * Copied onto each tapped WorkInfo before its menu opens.
     */
    private String classId;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_sub_work;
    }

    @Override
    protected void initData() {
        recyclerView = findViewByIdTyped(R.id.recyclerView);
    }

    @Override
    protected void initListeners() {
        recyclerView.setOnAllListener(this);
    }

    @Override
    protected void afterLayout() {
        // A missing status argument closes the whole host activity, not just this page.
        if (getStatus() == null) {
            getActivity().finish();
        } else {
            classId = ((ClassCourseDetailActivity) getActivity()).getCourseInfo().getKeyId();
            classCourse = ((ClassCourseDetailActivity) getActivity()).getCourseInfo();
            if (classCourse == null) {
                getActivity().finish();
            } else {
                CommonUtil.setupRecyclerView(getActivity(), recyclerView);
                // Only the status "0" page loads at once, and setNeedLoad(false) comes first so
                // that onVisible does not load it a second time.
                if (getStatus().equals("0")) {
                    setNeedLoad(false);
                    onLoadStateChanged(false);
                }
                // Registration happens only when both checks pass.
                EventBus.getDefault().register(this);
            }
        }
    }

    @Override
    public void onVisible() {
        super.onVisible();
        // The flag is cleared before loading so later visibility changes do not fetch the page
        // again.
        if (isNeedLoad()) {
            setNeedLoad(false);
            onLoadStateChanged(false);
        }
    }

    /**
     * Returns null when there are no arguments or no "status" key, and afterLayout treats that
     * null as fatal.
     */
    public String getStatus() {
        return null != getArguments() ? getArguments().getString("status") : null;
    }

    @Override
    protected void onLoadStateChanged(boolean isRefresh) {
        // A refresh (isRefresh true) does not show the loading view.
        if (!isRefresh) {
            showLoading();
        }
        // The page counter is reset before page 1 is requested, so the next onLoadMore continues
        // from the reset counter.
        recyclerView.resetPage();
        sendRequest(getRequest().getHomeworkList(classCourse.getKeyId(),
                getUserInfo().getKeyId(),
                getStatus(),
                1), new ResponseListener() {
            @Override
            public void onResponseSuccess(String result) {
                showContent(true);
                WorkPageInfo workPageInfo = new Gson().fromJson(result,
                        WorkPageInfo.class);
                // Each full load replaces workList and builds a new adapter, and the handlers
                // further down act on whichever pair was set last.
                workList = workPageInfo.getList().getRows();
                adapter = new WorkAdapter(getActivity(), workList);
                // Taps are mapped by subtracting 2, so adapter position 2 is workList index 0 and
                // position 5 is index 3.
                adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                        // the list view places two rows ahead of the data
                        WorkInfo info = workList.get(position - 2);
                        info.setClassId(classId);
                        showOperationMenu(info);
                    }
                });
                recyclerView.setIAdapter(adapter);
                // The server's total page count is passed to IRecyclerViewUtil.finishLoading with
                // the view.
                IRecyclerViewUtil.finishLoading(recyclerView, workPageInfo.getList().getPages());
            }

            @Override
            public void onResponseError(int code, String errorInfo) {
                // workList and adapter keep their previous values, or stay null if no load has
                // succeeded yet.
                showNetError(true);
                recyclerView.setRefreshing(false);
            }
        });
    }

    private void showOperationMenu(final WorkInfo workInfo) {
        // Only one operation menu is shown at a time.
        if (null != menuDialog && menuDialog.isShowing()) {
            menuDialog.dismiss();
        }
        List<ActionMenuItem> menuItemList = new ArrayList<>();
        menuItemList.add(new ActionMenuItem(getString(R.string.txt_look_up),
                R.string.txt_look_up));
        // statusData 0 offers view, edit, begin and delete; statusData 1 offers view and end; any
        // other value offers view and delete.
        if (workInfo.getStatusData() == 0) {
            menuItemList.add(new ActionMenuItem(getString(R.string.txt_edit),
                    R.string.txt_edit));
            menuItemList.add(new ActionMenuItem(getString(R.string.txt_begin),
                    R.string.txt_begin));
            menuItemList.add(new ActionMenuItem(getString(R.string.txt_del),
                    R.string.txt_del));
        } else if (workInfo.getStatusData() == 1) {
            menuItemList.add(new ActionMenuItem(getString(R.string.txt_end),
                    R.string.txt_end));
        } else {
            menuItemList.add(new ActionMenuItem(getString(R.string.txt_del),
                    R.string.txt_del));
        }
        // Dispatch parses item.getValue() as an int and matches it against the string resource ids
        // given to the items, so it does not depend on the item's position, which changes with
        // statusData.
        menuDialog = new BottomListPopup(getActivity(), menuItemList, new ListPopup.OnItemClickListener() {
            @Override
            public void onItemClick(int position, ActionMenuItem item) {
                switch (Integer.parseInt(item.getValue())) {
                    case R.string.txt_look_up:
                        launchWithSerializable(workInfo, WorkDetailActivity.class);
                        break;
                    case R.string.txt_begin:
                        showConfirmDialog("确定要开始 " + workInfo.getName() + " 吗？", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startHomework(workInfo);
                            }
                        });
                        break;
                    case R.string.txt_end:
                        showConfirmDialog("确定要结束 " + workInfo.getName() + " 吗？", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                endHomework(workInfo);
                            }
                        });
                        break;
                    case R.string.txt_edit:
                        launchWithSerializable(workInfo, UpdateWorkActivity.class);
                        break;
                    case R.string.txt_del:
                        showConfirmDialog("确定要删除 " + workInfo.getName() + " 吗？", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteHomework(workInfo);
                            }
                        });
                        break;
                }
            }
        });
        menuDialog.showBelow(((BaseActivity) getActivity()).getBaseView());
    }

    private void showConfirmDialog(String msg, DialogInterface.OnClickListener listener) {
        DialogHelper dialog = new DialogHelper(getActivity());
        dialog.setTitle("温馨提示");
        dialog.setMessage(msg);
        // The confirm action is passed to setDefaultButtons.
        dialog.setDefaultButtons(listener);
        dialog.show();
    }

    private void startHomework(final WorkInfo workInfo) {
        // Asks the server to set the status to "1". On success the item leaves this page and is
        // announced so the matching page can pick it up.
        sendRequest(getRequest().changeHomeworkStatus(workInfo.getKeyId(), "1"), new ResponseListener() {
            @Override
            public void onResponseSuccess(String result) {
                hideLoading();
                workInfo.setStatus(1);
                workList.remove(workInfo);
                adapter.notifyDataSetChanged();
                // Every registered page receives this event, including this one, and each compares
                // the model's getStatusData() with its own status.
                EventBus.getDefault().post(new CommonEvent(workInfo, CommonEvent.EVENT_CHANGE_STATUS_WORK));
            }

            @Override
            public void onResponseError(int code, String errorInfo) {
                hideLoading();
            }
        });
    }

    private void endHomework(final WorkInfo workInfo) {
        // Same flow as startHomework, but with status "2".
        sendRequest(getRequest().changeHomeworkStatus(workInfo.getKeyId(), "2"), new ResponseListener() {
            @Override
            public void onResponseSuccess(String result) {
                hideLoading();
                workInfo.setStatus(2);
                workList.remove(workInfo);
                adapter.notifyDataSetChanged();
                EventBus.getDefault().post(new CommonEvent(workInfo, CommonEvent.EVENT_CHANGE_STATUS_WORK));
            }

            @Override
            public void onResponseError(int code, String errorInfo) {
                hideLoading();
            }
        });
    }

    private void deleteHomework(final WorkInfo workInfo) {
        // On success the item is removed only from this page, and no event is posted.
        sendRequest(getRequest().delHomework(workInfo.getKeyId()), new ResponseListener() {
            @Override
            public void onResponseSuccess(String result) {
                hideLoading();
                workList.remove(workInfo);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onResponseError(int code, String errorInfo) {
                hideLoading();
            }
        });
    }

    @Override
    public boolean showToolbar() {
        // Returns false so this page shows no toolbar of its own.
        return false;
    }

    @Override
    public void onRefresh() {
        // Reuses the full load with isRefresh true, which skips the loading view.
        onLoadStateChanged(true);
    }

    @Override
    public void onLoadMore() {
        // Load-more asks for the list's next page and appends it to workList.
        sendRequest(getRequest().getHomeworkList(classCourse.getKeyId(),
                getUserInfo().getKeyId(),
                getStatus(),
                recyclerView.getCurrentPage()), new ResponseListener() {
            @Override
            public void onResponseSuccess(String result) {
                WorkPageInfo workPageInfo = new Gson().fromJson(result,
                        WorkPageInfo.class);
                // Appends to the workList and adapter from the last full load, so a full load must
                // have succeeded first.
                workList.addAll(workPageInfo.getList().getRows());
                adapter.notifyDataSetChanged();
                IRecyclerViewUtil.finishLoading(recyclerView, workPageInfo.getList().getPages());
            }

            @Override
            public void onResponseError(int code, String errorInfo) {
                // The loaded rows stay, and the load ends so scrolling to the end asks again.
                recyclerView.setRefreshing(false);
            }
        });
    }

    @Subscribe
    public void onCommonEvent(CommonEvent event) {
        switch (event.getEvent()) {
            // Both add events reload from page 1, and every registered page does this whatever its
            // status.
            case CommonEvent.EVENT_ADD_WORK_BY_TEMPLATE:
                onLoadStateChanged(false);
                break;
            case CommonEvent.EVENT_ADD_WORK:
                onLoadStateChanged(false);
                break;
            case CommonEvent.EVENT_CHANGE_STATUS_WORK:
                // A page that has not loaded yet has no adapter and ignores the moved item.
                if (adapter != null) {
                    WorkInfo model = (WorkInfo) event.getData();
                    // String.valueOf turns statusData 1 into "1", so only the page created with
                    // status "1" accepts that item.
                    if (null != model && String.valueOf(model.getStatusData()).equals(getStatus())) {
                        if (null == workList) {
                            workList = new ArrayList<>();
                        }
                        // The moved item goes at the end of the list rather than in server order.
                        workList.add(model);
                        adapter.notifyDataSetChanged();
                    }
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters even if afterLayout finished the activity before registering.
        EventBus.getDefault().unregister(this);
    }
}
