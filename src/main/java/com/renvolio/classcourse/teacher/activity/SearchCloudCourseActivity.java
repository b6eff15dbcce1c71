/*
 * Lists the cloud courses of one class course and filters them by the text typed in the search
 * box. The request takes only the class course id and a page, so every search fetches page one
 * again and filters the rows by name on the device. onSearch and onSearchTextChanged both go
 * through renderCourses, which rebuilds the list and adapter, while onLoadMore filters each later
 * page and appends it. Picking a course posts it as an EVENT_CHECK_CLOUD_COURSE event and closes
 * the page.
 */
package com.renvolio.classcourse.teacher.activity;

import android.view.View;
import android.widget.EditText;

import com.aspsine.irecyclerview.IRecyclerView;
import com.aspsine.irecyclerview.OnLoadMoreListener;
import com.cn.belnotix.baselib.util.IRecyclerViewUtil;
import com.cn.belnotix.baselib.util.StringUtil;
import com.renvolio.classcourse.teacher.R;
import com.renvolio.classcourse.teacher.adapter.CloudCourseSimpleAdapter;
import com.renvolio.classcourse.teacher.bean.CloudCourseInfo;
import com.renvolio.classcourse.teacher.bean.PageInfo;
import com.renvolio.classcourse.teacher.util.CommonUtil;
import com.renvolio.classcourse.teacher.common.CommonEvent;
import com.renvolio.classcourse.teacher.common.request.ResponseListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 搜索云课程
 */
public class SearchCloudCourseActivity extends BaseSearchActivity implements OnLoadMoreListener {
    private IRecyclerView recyclerView;
    /**
     * Class course id from the intent, sent with every list request.
     */
    private String classCourseId;
    /**
     * The text typed in the search box.
     */
    private String searchText;
    /**
     * Filtered rows shown by the adapter; onLoadMore appends filtered rows to this same list.
     */
    private List<CloudCourseInfo> courses;
    private CloudCourseSimpleAdapter adapter;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_search_cloud_course;
    }

    @Override
    protected void initData() {
        recyclerView = findViewById(R.id.recyclerView);
    }

    @Override
    protected void initListeners() {
        recyclerView.setOnLoadMoreListener(this);
    }

    @Override
    protected void afterLayout() {
        // The class course id comes from the launching intent. Without it the page closes.
        classCourseId = getStringExtra();
        if (classCourseId == null) {
            finish();
        } else {
            initBackButton();
            setTitleRes(R.string.txt_class_cloud);
            bindSearchInput((EditText) findViewById(R.id.edtSearch));
            CommonUtil.setupRecyclerView(this, recyclerView);
            onLoadStateChanged(false);
        }
    }

    @Override
    protected void onLoadStateChanged(boolean isRefresh) {
        // A null search text makes filter keep every row, so the first load and any reload show
        // the full first page.
        onSearch(null);
    }

    private void renderCourses(String data) {
        PageInfo<CloudCourseInfo> pageInfo = new Gson().fromJson(data, new TypeToken<PageInfo<CloudCourseInfo>>() {
        }.getType());
        // Only rows matching the current search text are kept, so the list may be shorter than the
        // server page, or even empty.
        courses = filter(pageInfo.getRows());
        adapter = new CloudCourseSimpleAdapter(getSelf(), courses);
        // The recycler view is set up again before each new adapter is attached, as well as once
        // in afterLayout.
        CommonUtil.setupRecyclerView(this, recyclerView);
        recyclerView.setIAdapter(adapter);
        // Paging follows the server's page count, not the number of filtered rows, so load-more
        // can go on even when a page adds nothing.
        IRecyclerViewUtil.finishLoading(recyclerView, pageInfo.getPages());
        adapter.setOnItemClickListener(new com.chad.library.adapter.base.BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(com.chad.library.adapter.base.BaseQuickAdapter adapter, View view, int position) {
                // The position is shifted by two before indexing, so position 2 sends
                // courses.get(0) to subscribers.
                EventBus.getDefault().post(new CommonEvent(courses.get(position - 2), CommonEvent.EVENT_CHECK_CLOUD_COURSE));
                finish();
            }
        });
    }

    /**
     * The list request has no search field, so the typed text filters the courses by name here;
     * blank text keeps them all.
     */
    private List<CloudCourseInfo> filter(List<CloudCourseInfo> rows) {
        List<CloudCourseInfo> matches = new ArrayList<>();
        for (CloudCourseInfo row : rows) {
            // The match is a case-sensitive substring on the name, and rows with a null name are
            // dropped when filtering. For example, "math" keeps "math A" but not "Math B".
            if (!StringUtil.isNotBlank(searchText) || (row.getName() != null && row.getName().contains(searchText))) {
                matches.add(row);
            }
        }
        return matches;
    }

    @Override
    public void onSearch(String content) {
        // The text is stored before the request so that renderCourses filters with it when the
        // response arrives.
        searchText = content;
        showLoading();
        // Each search restarts from the first page because the shown list is replaced, not
        // extended.
        recyclerView.resetPage();
        sendRequest(getRequest().getCloudCourseList(classCourseId, recyclerView.getCurrentPage()),
                new ResponseListener() {
                    @Override
                    public void onResponseSuccess(String data) {
                        showContent(true);
                        renderCourses(data);
                    }

                    @Override
                    public void onResponseError(int code, String message) {
                        showNetError(true);
                    }
                });
    }

    @Override
    public void onSearchTextChanged(String content) {
        searchText = content;
        recyclerView.resetPage();
        sendRequest(getRequest().getCloudCourseList(classCourseId, recyclerView.getCurrentPage()),
                new ResponseListener() {
                    @Override
                    public void onResponseSuccess(String data) {
                        showContent(true);
                        renderCourses(data);
                    }

                    @Override
                    public void onResponseError(int code, String message) {
                        showNetError(true);
                    }
                });
    }

    @Override
    public void onLoadMore() {
        sendRequest(getRequest().getCloudCourseList(classCourseId, recyclerView.getCurrentPage()),
                new ResponseListener() {
                    @Override
                    public void onResponseSuccess(String data) {
                        PageInfo<CloudCourseInfo> pageInfo = new Gson().fromJson(data, new TypeToken<PageInfo<CloudCourseInfo>>() {
                        }.getType());
                        // Each extra page is filtered with the current text before being appended
                        // to the rows already shown.
                        courses.addAll(filter(pageInfo.getRows()));
                        adapter.notifyDataSetChanged();
                        IRecyclerViewUtil.finishLoading(recyclerView, pageInfo.getPages());
                    }

                    @Override
                    public void onResponseError(int code, String message) {
                        recyclerView.setRefreshing(false);
                    }
                });
    }
}
