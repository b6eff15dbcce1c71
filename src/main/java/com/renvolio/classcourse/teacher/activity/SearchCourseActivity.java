/*
 * Lets the user pick one course from a paged course list, either the full list or the results for
 * a keyword, and hands the choice back by posting an event. onSearch resets paging, remembers the
 * keyword and picks the search or full-list request. bindCourseList then builds a fresh adapter
 * from the first page. onLoadMore reuses the remembered keyword to fetch later pages from the same
 * kind of request and appends them to the shared courses list. Tapping a row posts that course as
 * a check-course event and closes the screen.
 */
package com.renvolio.classcourse.teacher.activity;

import android.view.View;
import android.widget.EditText;

import com.aspsine.irecyclerview.IRecyclerView;
import com.aspsine.irecyclerview.OnLoadMoreListener;
import com.cn.belnotix.baselib.util.IRecyclerViewUtil;
import com.cn.belnotix.baselib.util.StringUtil;
import com.renvolio.classcourse.teacher.R;
import com.renvolio.classcourse.teacher.adapter.CourseAdapter;
import com.renvolio.classcourse.teacher.bean.CourseInfo;
import com.renvolio.classcourse.teacher.bean.PageInfo;
import com.renvolio.classcourse.teacher.util.CommonUtil;
import com.renvolio.classcourse.teacher.common.CommonEvent;
import com.renvolio.classcourse.teacher.common.request.ResponseListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 搜索课程
 */
public class SearchCourseActivity extends BaseSearchActivity implements OnLoadMoreListener {

    private IRecyclerView recyclerView;
    private CourseAdapter adapter;
    /**
     * Rows of the current result. bindCourseList replaces this list on each search, onLoadMore
     * appends to it, and the click handler indexes into it.
     */
    private List<CourseInfo> courses;
    /**
     * Last keyword passed to onSearch, where null or blank means the full list. onLoadMore reads
     * it so that later pages come from the same request as page one.
     */
    private String keyword;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search_course;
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
        initBackButton();
        setTitleRes(R.string.txt_res_store);

        bindSearchInput((EditText) findViewById(R.id.edtSearch));
        CommonUtil.setupRecyclerView(this, recyclerView);

        onLoadStateChanged(false);
    }

    /**
     * Any reload, whether a refresh or not, calls onSearch(null), which drops the current keyword
     * and shows the full list again.
     */
    @Override
    protected void onLoadStateChanged(boolean isRefresh) {
        onSearch(null);
    }

    /**
     * Parses one page of courses and replaces the adapter, so each new search starts from a fresh
     * list. finishLoading is given the page count from the response.
     */
    private void bindCourseList(String response) {
        PageInfo info = new Gson().fromJson(response, new TypeToken<PageInfo<CourseInfo>>() {
        }.getType());
        this.courses = info.getRows();
        adapter = new CourseAdapter(getSelf(), courses);
        recyclerView.setIAdapter(adapter);
        IRecyclerViewUtil.finishLoading(recyclerView, info.getPages());
        adapter.setOnItemClickListener(new com.chad.library.adapter.base.BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(com.chad.library.adapter.base.BaseQuickAdapter adapter, View view, int position) {
                // Row positions run two ahead of indexes into courses, so position 2 selects
                // courses.get(0).
                EventBus.getDefault().post(new CommonEvent(courses.get(position - 2), CommonEvent.EVENT_CHECK_COURSE));
                finish();
            }
        });
    }

    @Override
    public void onSearch(String keyword) {
        // The page is reset before the request so that the first page is fetched. The keyword is
        // stored before the branch so that onLoadMore follows the same path.
        showLoading();
        recyclerView.resetPage();
        this.keyword = keyword;
        if (StringUtil.isNotBlank(this.keyword)) {
            sendRequest(getRequest().searchCourseList(keyword, recyclerView.getCurrentPage()), new ResponseListener() {
                @Override
                public void onResponseSuccess(String response) {
                    showContent(true);
                    bindCourseList(response);
                }

                @Override
                public void onResponseError(int errorCode, String response) {
                    showNetError(true);
                }
            });
        } else {
            sendRequest(getRequest().getCourseList(recyclerView.getCurrentPage()), new ResponseListener() {
                @Override
                public void onResponseSuccess(String response) {
                    showContent(true);
                    bindCourseList(response);

                }

                @Override
                public void onResponseError(int errorCode, String response) {
                    showNetError(true);
                }
            });
        }
    }

    /**
     * Typing sends no request here; lists load only through onSearch and onLoadMore.
     */
    @Override
    public void onSearchTextChanged(String keyword) {

    }

    @Override
    public void onLoadMore() {
        if (StringUtil.isNotBlank(this.keyword)) {
            sendRequest(getRequest().searchCourseList(keyword, recyclerView.getCurrentPage()), new ResponseListener() {
                @Override
                public void onResponseSuccess(String response) {
                    PageInfo info = new Gson().fromJson(response, new TypeToken<PageInfo<CourseInfo>>() {
                    }.getType());
                    courses.addAll(info.getRows());
                    adapter.notifyDataSetChanged();
                    IRecyclerViewUtil.finishLoading(recyclerView, info.getPages());
                }

                @Override
                public void onResponseError(int errorCode, String response) {
                    recyclerView.setRefreshing(false);
                }
            });
        } else {
            sendRequest(getRequest().getCourseList(recyclerView.getCurrentPage()), new ResponseListener() {
                @Override
                public void onResponseSuccess(String response) {
                    PageInfo info = new Gson().fromJson(response, new TypeToken<PageInfo<CourseInfo>>() {
                    }.getType());
                    courses.addAll(info.getRows());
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


}
