/*
 * Lists the cloud courses bound to a class course, one page at a time, and lets the teacher delete
 * them or bind new ones by scanning. The first page loads when the fragment first becomes visible,
 * on pull-to-refresh and after a bind event, and each such load resets the page and builds a new
 * adapter. onLoadMore appends further pages to courseList. Row clicks and the delete dialog map
 * adapter positions to list indexes by subtracting 2. The add button is hidden for a closed
 * course, and an update event can hide it later.
 */
package com.renvolio.classcourse.teacher.fragment;

import android.content.DialogInterface;
import android.view.View;

import com.aspsine.irecyclerview.IRecyclerView;
import com.cn.belnotix.baselib.permission2.PermissionCallback;
import com.cn.belnotix.baselib.util.IRecyclerViewUtil;
import com.cn.belnotix.baselib.util.ToastUtil;
import com.cn.belnotix.baselib.view.DialogHelper;
import com.renvolio.classcourse.teacher.BaseFragment;
import com.renvolio.classcourse.teacher.R;
import com.renvolio.classcourse.teacher.adapter.CloudCourseAdapter;
import com.renvolio.classcourse.teacher.activity.ClassCourseDetailActivity;
import com.renvolio.classcourse.teacher.activity.CloudCourseWebActivity;
import com.renvolio.classcourse.teacher.activity.ScanActivity;
import com.renvolio.classcourse.teacher.bean.ClassCourseInfo;
import com.renvolio.classcourse.teacher.bean.CloudCourseInfo;
import com.renvolio.classcourse.teacher.bean.PageInfo;
import com.renvolio.classcourse.teacher.util.CommonUtil;
import com.renvolio.classcourse.teacher.common.CommonEvent;
import com.renvolio.classcourse.teacher.common.RequestCameraPermissionHelper;
import com.renvolio.classcourse.teacher.common.request.ResponseListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * @描述：云端课堂
 */
public class CloudCourseFragment extends BaseFragment implements View.OnClickListener, com.aspsine.irecyclerview.OnLoadMoreListener,
        com.aspsine.irecyclerview.OnRefreshListener {

    private IRecyclerView recyclerView;
    private CloudCourseAdapter adapter;

    /**
     * Taken from the host activity in afterLayout and replaced by EVENT_UPDATE_CLASSCOURSE; its
     * class course id selects the list that is fetched.
     */
    private ClassCourseInfo courseInfo;
    private DialogHelper deleteDialog;
    /**
     * Replaced on each first-page load, appended to by onLoadMore and shrunk by deleteCourse; each
     * change is followed by notifyDataSetChanged.
     */
    private List<CloudCourseInfo> courseList;


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_class_cloud;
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
        courseInfo = ((ClassCourseDetailActivity) getActivity()).getCourseInfo();
        // Without a course the host closes, and the fragment neither registers for events nor sets
        // up the list.
        if (courseInfo == null) {
            getActivity().finish();
        } else {
            EventBus.getDefault().register(this);
            CommonUtil.setupRecyclerView(getActivity(), recyclerView);

            initBackButton();
            setTitleText(courseInfo.getCourse());
            // A closed course gets no add button, so no new cloud courses can be bound from here.
            if (courseInfo.isClosed()) {
                setRightVisible(false);
            } else {
                setRightIconRes(R.mipmap.ic_add_white);
            }
        }
    }

    @Override
    public void onVisible() {
        // The flag is cleared before loading, so the first-page load runs only when the flag was
        // set.
        if (isNeedLoad()) {
            setNeedLoad(false);
            onLoadStateChanged(false);
        }
    }

    @Subscribe
    public void onCommonEvent(CommonEvent event) {
        switch (event.getEvent()) {

            case CommonEvent.EVENT_UPDATE_CLASSCOURSE:
                courseInfo = (ClassCourseInfo) event.getData();
                ((ClassCourseDetailActivity) getActivity()).setCourseInfo(courseInfo);

                setTitleText(courseInfo.getCourse());
                // Only hides the add button; nothing here shows it again.
                if (courseInfo.isClosed()) {
                    setRightVisible(false);
                }
                updateEmptyView();
                break;

            case CommonEvent.EVENT_BIND_CLOUD_CLASS_COURSE:
                // A successful bind elsewhere triggers a full reload with the loading view, so the
                // new course appears.
                onLoadStateChanged(false);
                break;
        }
    }

    private void updateEmptyView() {
        // Before the first successful load the adapter is null and this does nothing; the next
        // load builds the empty view from the closed state anyway.
        if (courseInfo != null && adapter != null) {
            if (courseInfo.isClosed()) {
                // A closed course gets no extra hint text (0), while an open one also gets the
                // extra hint.
                adapter.setEmptyView(true, R.string.empty_cloud_course_close, 0, R.mipmap.ic_empty);
            } else {
                adapter.setEmptyView(true, R.string.empty_cloud_course, R.string.empty_cloud_course_extra, R.mipmap.ic_empty);
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * isRefresh is true for pull-to-refresh; then the full-screen loading view is skipped and an
     * error only stops the refresh spinner instead of showing the net-error page.
     */
    @Override
    protected void onLoadStateChanged(final boolean isRefresh) {
        // The page is reset first, so getCurrentPage below requests the first page and not the one
        // reached by load-more.
        recyclerView.resetPage();
        if (!isRefresh) {
            showLoading();
        }
        sendRequest(getRequest().getCloudCourseList(courseInfo.getClassCourseId(), recyclerView.getCurrentPage()), new ResponseListener() {

            @Override
            public void onResponseSuccess(String result) {
                showContent(true);
                PageInfo<CloudCourseInfo> pageInfo = new Gson().fromJson(result, new TypeToken<PageInfo<CloudCourseInfo>>() {
                }.getType());
                courseList = pageInfo.getRows();

                if (courseInfo.isClosed()) {
                    // A closed course gets the three-argument adapter with true.
                    adapter = new CloudCourseAdapter(getActivity(), courseList, true);
                } else {
                    adapter = new CloudCourseAdapter(getActivity(), courseList);
                }
                // Each full load installs a new adapter over the new list, which drops any rows
                // appended earlier.
                recyclerView.setIAdapter(adapter);

                if (adapter != null) {
                    adapter.setOnItemChildClickListener(new com.chad.library.adapter.base.BaseQuickAdapter.OnItemChildClickListener() {

                        @Override
                        public void onItemChildClick(com.chad.library.adapter.base.BaseQuickAdapter adapter, View view, int position) {
                            // The delete icon opens the delete dialog, and a tap on the row opens
                            // the course page in a web view.
                            showDeleteDialog(position);
                        }
                    });
                    adapter.setOnItemClickListener(new com.chad.library.adapter.base.BaseQuickAdapter.OnItemClickListener() {

                        @Override
                        public void onItemClick(com.chad.library.adapter.base.BaseQuickAdapter adapter, View view, int position) {
                            // The list adapter counts two extra positions ahead of the data rows,
                            // so adapter position 2 is courseList index 0; the same offset is used
                            // in showDeleteDialog and deleteCourse.
                            launchWithStringExtra(courseList.get(position - 2).getUniqueId(), getActivity(), CloudCourseWebActivity.class);
                        }
                    });
                }
                // The total page count from the response is passed along so the list's loading
                // state can be finished.
                IRecyclerViewUtil.finishLoading(recyclerView, pageInfo.getPages());
            }

            @Override
            public void onResponseError(int code, String message) {
                // A failed pull-to-refresh only stops the spinner and keeps the current rows,
                // while a failed first load shows the net-error page.
                if (isRefresh) {
                    recyclerView.setRefreshing(false);
                } else {
                    showNetError(true);
                }
            }
        });
    }

    private void showDeleteDialog(final int position) {
        // Any earlier dialog is dismissed first, so only one delete dialog is on screen at a time.
        if (deleteDialog != null) {
            deleteDialog.dismiss();
        }
        deleteDialog = new DialogHelper(getActivity());
        deleteDialog.setTitle("确认删除？");
        // The adapter position is shifted by 2, so position 3 shows the name at courseList index
        // 1.
        deleteDialog.setMessage(courseList.get(position - 2).getName());
        deleteDialog.setDefaultButtons(new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteCourse(position);
            }
        });
        deleteDialog.show();
    }

    private void deleteCourse(final int position) {
        showLoading();
        // The same offset picks the course id: position 3 sends the id of courseList index 1, and
        // the same index is removed after success.
        sendRequest(getRequest().deleteCloudCourse(courseList.get(position - 2).getCourseId()), new ResponseListener() {

            @Override
            public void onResponseSuccess(String result) {
                hideLoading();
                ToastUtil.showShortToast("删除成功！");
                // The row is removed only after the server confirms the deletion; a failure leaves
                // the list as it was.
                courseList.remove(position - 2);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onResponseError(int code, String message) {
                hideLoading();
                ToastUtil.showShortToast("删除失败！");
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.imgRight:
                // Scanning needs the camera, so the scan screen starts only from the
                // permission-granted callback and receives the class course id and "bind".
                runWithPermission(new RequestCameraPermissionHelper(getActivity(), new PermissionCallback() {
                    @Override
                    public void showMessage(String message) {
                    }

                    @Override
                    public void onPermissionsAllowed(String[] permissions) {

                        ClassCourseDetailActivity classCourseDetailActivity = (ClassCourseDetailActivity) getActivity();
                        ScanActivity.startWithClass(classCourseDetailActivity, "1", classCourseDetailActivity.getCourseInfo().getClassCourseId(), "bind");
                    }
                }));
                break;
        }
    }

    @Override
    public void onRefresh() {
        onLoadStateChanged(true);
    }

    @Override
    public void onLoadMore() {
        // Unlike onLoadStateChanged, there is no resetPage here, so this requests whatever page
        // the recycler currently holds and appends its rows to courseList.
        sendRequest(getRequest().getCloudCourseList(courseInfo.getClassCourseId(), recyclerView.getCurrentPage()), new ResponseListener() {
            @Override
            public void onResponseSuccess(String result) {
                PageInfo<CloudCourseInfo> pageInfo = new Gson().fromJson(result, new TypeToken<PageInfo<CloudCourseInfo>>() {
                }.getType());
                courseList.addAll(pageInfo.getRows());
                adapter.notifyDataSetChanged();
                IRecyclerViewUtil.finishLoading(recyclerView, pageInfo.getPages());
            }

            @Override
            public void onResponseError(int code, String message) {
                // A failed page only stops the spinner, and the rows already loaded stay.
                recyclerView.setRefreshing(false);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the subscription made in afterLayout.
        EventBus.getDefault().unregister(this);
    }
}
