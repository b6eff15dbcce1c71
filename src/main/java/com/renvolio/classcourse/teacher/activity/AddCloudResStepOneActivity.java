/*
 * Runs the first step of adding cloud resources to a class: the teacher picks a cloud course,
 * pages through its resources in a refreshable list, ticks some and moves on. The class comes from
 * the intent and seeds an AddCloudResCondition with its class id. The course is picked on another
 * screen and arrives back as an EventBus event, which stores it, fills the condition's course id
 * and starts the first load. A full load replaces cloudResList and rebuilds the adapter, while
 * load-more appends to that same list. The checked ids go into the condition, which is handed to
 * the second step, and a later add event closes this screen.
 */
package com.renvolio.classcourse.teacher.activity;

import android.view.View;
import android.widget.TextView;

import com.aspsine.irecyclerview.IRecyclerView;
import com.aspsine.irecyclerview.OnLoadMoreListener;
import com.aspsine.irecyclerview.OnRefreshListener;
import com.cn.belnotix.baselib.util.IRecyclerViewUtil;
import com.cn.belnotix.baselib.util.StringUtil;
import com.cn.belnotix.baselib.util.ToastUtil;
import com.renvolio.classcourse.teacher.BaseActivity;
import com.renvolio.classcourse.teacher.R;
import com.renvolio.classcourse.teacher.adapter.ChooseCloudResAdapter;
import com.renvolio.classcourse.teacher.bean.AddCloudResCondition;
import com.renvolio.classcourse.teacher.bean.ClassCourseInfo;
import com.renvolio.classcourse.teacher.bean.CloudCourseInfo;
import com.renvolio.classcourse.teacher.bean.CloudResInfo;
import com.renvolio.classcourse.teacher.bean.PageInfo;
import com.renvolio.classcourse.teacher.util.CommonUtil;
import com.renvolio.classcourse.teacher.common.CommonEvent;
import com.renvolio.classcourse.teacher.common.request.ResponseListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class AddCloudResStepOneActivity extends BaseActivity
        implements View.OnClickListener, OnLoadMoreListener, OnRefreshListener {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_cloud_res_step_one;
    }

    @Override
    protected void initData() {

        courseText = findViewById(R.id.txtCourse);
        recyclerView = findViewById(R.id.recyclerView);
    }

    @Override
    protected void initListeners() {
        getRightTextView().setOnClickListener(this);
        recyclerView.setOnRefreshListener(this);
        recyclerView.setOnLoadMoreListener(this);
    }

    @Override
    protected void afterLayout() {

        // The class arrives keyed by the page name. Without it the screen closes and never
        // registers for events.
        classCourse = (ClassCourseInfo) getIntent().getSerializableExtra(getPageName());

        if (classCourse == null) {
            finish();
        } else {

            condition = new AddCloudResCondition();
            condition.setClassId(classCourse.getKeyId());

            initBackButton();
            setTitleRes(R.string.txt_cloud_res);
            setRightTextRes(R.string.txt_next_step);

            // Registered only in this branch, so course-picked and resource-added events arrive
            // only when a class is present.
            EventBus.getDefault().register(this);
            CommonUtil.setupRecyclerView(this, recyclerView);
        }
    }

    @Override
    protected void onLoadStateChanged(boolean isRefresh) {

        // A pull-to-refresh before any course is chosen only stops the spinner. The event-driven
        // first load passes false, so this guard does not block it.
        if (courseId == null && isRefresh) {
            ToastUtil.showShortToast("请先选择课程！");
            recyclerView.setRefreshing(false);
            return;
        }

        if (!isRefresh) {
            showLoading();
        }

        // Every full load resets the page counter first, so the response replaces cloudResList
        // rather than extending it.
        recyclerView.resetPage();

        sendRequest(getRequest().getCloudResList(courseId,recyclerView.getCurrentPage()),
                new ResponseListener() {
                    @Override
                    public void onResponseSuccess(String response) {

                        showContent(true);

                        // PageInfo is generic, so a TypeToken keeps the CloudResInfo element type
                        // for Gson. The rows become the new list, and the page count tells the
                        // list whether more can load.
                        PageInfo<CloudResInfo> pageInfo = new Gson().fromJson(response, new TypeToken<PageInfo<CloudResInfo>>(){}.getType());

                        cloudResList = pageInfo.getRows();
                        inflateContent(pageInfo.getPages());
                    }

                    @Override
                    public void onResponseError(int code, String msg) {
                        showNetError(true);
                    }
                });
    }

    private void inflateContent(int pages) {

        // A new adapter is built over the new list on each full load. Load-more relies on this
        // adapter holding the same list object when it appends to it and notifies.
        adapter = new ChooseCloudResAdapter(getSelf(), cloudResList);
        adapter.setOnItemClickListener(new com.chad.library.adapter.base.BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(com.chad.library.adapter.base.BaseQuickAdapter adapter, View view, int position) {

                // adapter positions are offset by the two header rows
                CloudResInfo item = cloudResList.get(position - 2);
                // Opens a preview of the tapped resource. It reads cloudCourse, which the
                // course-picked event sets before any list is loaded.
                CloudResWebActivity.start(getSelf(), cloudCourse.getUniqueId(), item.getResUniqueId());
            }
        });
        adapter.setOnItemChildClickListener(new com.chad.library.adapter.base.BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(com.chad.library.adapter.base.BaseQuickAdapter adapter, View view, int position) {

                // Toggles the checked flag on the shared list entry, which getCheckedResIds later
                // reads. For example, adapter position 4 maps to list index 2.
                CloudResInfo cloudResInfo = cloudResList.get(position - 2);
                cloudResInfo.setChecked(!cloudResInfo.isChecked());
                AddCloudResStepOneActivity.this.adapter.notifyDataSetChanged();
            }
        });
        recyclerView.setIAdapter(adapter);

        IRecyclerViewUtil.finishLoading(recyclerView, pages);
    }

    private List<CloudResInfo> cloudResList;
    private ChooseCloudResAdapter adapter;

    /**
     * Walks the current list in order and collects the resource ids of checked rows. Behind the
     * isNotEmpty guard, an empty or unloaded list yields an empty result.
     */
    private List<String> getCheckedResIds() {

        List<String> result = new ArrayList<>();

        if (StringUtil.isNotEmpty(cloudResList)) {

            for (CloudResInfo cloudResInfo : cloudResList) {

                if (cloudResInfo.isChecked()) {
                    result.add(cloudResInfo.getResUniqueId());
                }
            }
        }

        return result;
    }

    private void submitSelected() {

        List<String> resIdList = getCheckedResIds();
        // When nothing is checked, a toast is shown and the method returns, so the next step
        // always receives at least one id.
        if (!StringUtil.isNotEmpty(resIdList)) {
            ToastUtil.showShortToast("请先选择资源！");
            return;
        }

        condition.setResIdList(resIdList);

        // At this point the condition carries the class id, the course unique id and the resource
        // ids, which the second step sends in its request.
        launchWithSerializable(condition,AddCloudResStepTwoActivity.class);
    }

    @Subscribe
    public void onCommonEvent(CommonEvent event) {

        switch (event.getEvent()){
            case CommonEvent.EVENT_CHECK_CLOUD_COURSE:
                // cloudCourse and courseId must be set before the load below, because that request
                // uses courseId.
                cloudCourse = (CloudCourseInfo) event.getData();

                courseText.setText(cloudCourse.getName());
                courseId = cloudCourse.getCourseId();
                condition.setCourseUUID(cloudCourse.getUniqueId());

                // Passing false shows the loading state and skips the no-course refresh guard.
                onLoadStateChanged(false);
                break;
            // The second step posts this after a successful save, so this step closes as well.
            case CommonEvent.EVENT_ADD_CLOUD_RES:
                finish();
                break;
        }
    }

    private ClassCourseInfo classCourse;
    private AddCloudResCondition condition;

    private TextView courseText;

    @Override
    public void onClick(View v) {

        switch (v.getId()){

            case R.id.rltCourse:
                // The course search screen receives the class course id and replies through the
                // course-picked event.
                launchWithString(classCourse.getClassCourseId(),SearchCloudCourseActivity.class);
                break;

            case R.id.txtTitleRight:
                submitSelected();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    private String courseId;
    private IRecyclerView recyclerView;

    @Override
    public void onRefresh() {
        onLoadStateChanged(true);
    }

    @Override
    public void onLoadMore() {

        // Requests the list's current page and appends the rows to the existing list, so it
        // depends on an earlier full load having created both the list and the adapter.
        sendRequest(getRequest().getCloudResList(courseId, recyclerView.getCurrentPage()),
                new ResponseListener() {
                    @Override
                    public void onResponseSuccess(String response) {

                        PageInfo<CloudResInfo> pageInfo = new Gson().fromJson(response, new TypeToken<PageInfo<CloudResInfo>>(){}.getType());

                        cloudResList.addAll(pageInfo.getRows());

                        adapter.notifyDataSetChanged();

                        IRecyclerViewUtil.finishLoading(recyclerView, pageInfo.getPages());
                    }

                    @Override
                    public void onResponseError(int code, String msg) {

                        // On failure only the refresh indicator is cleared, and the rows already
                        // shown stay.
                        recyclerView.setRefreshing(false);
                    }
                });
    }

    private CloudCourseInfo cloudCourse;
}
