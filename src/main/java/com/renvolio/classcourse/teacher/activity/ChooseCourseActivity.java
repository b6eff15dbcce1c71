/*
 * Lets the user search for a course and pick one, handing the choice back through EventBus.
 * afterLayout starts the first load with a null keyword. Submitting a search or editing the search
 * text stores the keyword and reloads page one, and the list's load-more callback appends later
 * pages for the same keyword. A first-page load rebuilds the adapter around a fresh courseList,
 * and load-more adds to that same list, so load-more relies on a first page having loaded. Tapping
 * a row posts the CourseInfo as EVENT_CHOOSE_COURSE and closes the screen.
 */
package com.renvolio.classcourse.teacher.activity;

import android.view.View;
import android.widget.EditText;

import com.aspsine.irecyclerview.IRecyclerView;
import com.aspsine.irecyclerview.OnAllListener;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cn.belnotix.baselib.util.IRecyclerViewUtil;
import com.renvolio.classcourse.teacher.R;
import com.renvolio.classcourse.teacher.adapter.ChooseCourseAdapter;
import com.renvolio.classcourse.teacher.bean.CourseInfo;
import com.renvolio.classcourse.teacher.bean.PageInfo;
import com.renvolio.classcourse.teacher.common.CommonEvent;
import com.renvolio.classcourse.teacher.common.request.ResponseListener;
import com.renvolio.classcourse.teacher.util.CommonUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

public class ChooseCourseActivity extends BaseSearchActivity implements OnAllListener {
    private IRecyclerView recyclerView;
    private ChooseCourseAdapter courseAdapter;
    private List<CourseInfo> courseList;
    /**
     * Current search term; it stays null until a search callback sets it, and it is sent unchanged
     * with every page request.
     */
    private String keyword;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_choose_course;
    }

    @Override
    protected void initData() {
        recyclerView = findViewById(R.id.recyclerView);
    }

    @Override
    protected void initListeners() {
        recyclerView.setOnAllListener(this);
    }

    @Override
    protected void afterLayout() {
        initBackButton();
        bindSearchInput(this.<EditText>findViewById(R.id.edtSearch));
        setTitleText("选择课程");
        // Passing false shows the full loading view for the initial fetch.
        onLoadStateChanged(false);
    }

    @Override
    protected void onLoadStateChanged(boolean isRefresh) {
        // Pull-to-refresh and typing pass true, so only the initial load and submitted searches
        // cover the screen with the loading view.
        if (!isRefresh) {
            showLoading();
        }
        // Each call here starts again from the first page, whatever the keyword.
        recyclerView.resetPage();
        sendRequest(getRequest().searchCourseList(keyword, recyclerView.getCurrentPage()), new ResponseListener() {
            @Override
            public void onResponseSuccess(String response) {
                showContent(true);
                PageInfo<CourseInfo> pageInfo = new Gson().fromJson(response, new TypeToken<PageInfo<CourseInfo>>() {
                }.getType());
                // courseList becomes the adapter's backing list, so the addAll and
                // notifyDataSetChanged in onLoadMore show up in this adapter.
                courseList = pageInfo.getRows();
                courseAdapter = new ChooseCourseAdapter(getSelf(), true, courseList);
                courseAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                        // the list positions are offset by two header rows
                        EventBus.getDefault().post(new CommonEvent(courseList.get(position-2), CommonEvent.EVENT_CHOOSE_COURSE));
                        finish();
                    }
                });
                CommonUtil.setupRecyclerView(getSelf(), recyclerView);
                recyclerView.setIAdapter(courseAdapter);
                CommonUtil.setupRecyclerView(getSelf(), recyclerView);
                IRecyclerViewUtil.finishLoading(recyclerView, pageInfo.getPages());
            }

            @Override
            public void onResponseError(int errorCode, String message) {
                // Stops the pull-to-refresh spinner so a failed refresh does not leave it running,
                // then shows the network error view.
                recyclerView.setRefreshing(false);
                showNetError(true);
            }
        });
    }

    @Override
    public void onRefresh() {
        onLoadStateChanged(true);
    }

    @Override
    public void onLoadMore() {
        // Asks for recyclerView's current page with the current keyword, without the resetPage
        // call that the first-page load makes.
        sendRequest(getRequest().searchCourseList(keyword, recyclerView.getCurrentPage()), new ResponseListener() {
            @Override
            public void onResponseSuccess(String response) {
                PageInfo<CourseInfo> pageInfo = new Gson().fromJson(response, new TypeToken<PageInfo<CourseInfo>>() {
                }.getType());
                // Appends in place to the list the adapter already holds, so the new rows appear
                // after notifyDataSetChanged.
                courseList.addAll(pageInfo.getRows());
                courseAdapter.notifyDataSetChanged();
                IRecyclerViewUtil.finishLoading(recyclerView, pageInfo.getPages());
            }

            @Override
            public void onResponseError(int errorCode, String message) {
                // On failure only the spinner stops; rows that are already loaded stay.
                recyclerView.setRefreshing(false);
            }
        });
    }

    @Override
    public void onSearch(String keyword) {
        this.keyword = keyword;
        onLoadStateChanged(false);
    }

    @Override
    public void onSearchTextChanged(String newText) {
        this.keyword = newText;
        // Typing reloads as a refresh, so the loading overlay is not shown on every keystroke.
        onLoadStateChanged(true);
    }
}
