/*
 * Lets the user either pick an existing group of a course or type a new group name, and reports
 * the result through EventBus before closing. The course id comes from the launching intent, and
 * without a non-blank id the screen closes at once. The group list loads page by page:
 * onLoadStateChanged fetches the first page and builds the adapter, and onLoadMore appends later
 * pages to the same list. Tapping a row posts the GroupInfo as EVENT_GROUP_CHECKED, while the
 * title-bar confirm text posts the trimmed typed name as EVENT_GROUP_INPUT.
 */
package com.renvolio.classcourse.teacher.activity;

import android.view.View;

import com.aspsine.irecyclerview.IRecyclerView;
import com.aspsine.irecyclerview.OnLoadMoreListener;
import com.cn.belnotix.baselib.util.IRecyclerViewUtil;
import com.cn.belnotix.baselib.util.StringUtil;
import com.cn.belnotix.baselib.util.ToastUtil;
import com.cn.belnotix.baselib.view.ClearEditText;
import com.renvolio.classcourse.teacher.BaseActivity;
import com.renvolio.classcourse.teacher.R;
import com.renvolio.classcourse.teacher.adapter.GroupAdapter;
import com.renvolio.classcourse.teacher.bean.GroupInfo;
import com.renvolio.classcourse.teacher.bean.PageInfo;
import com.renvolio.classcourse.teacher.common.CommonEvent;
import com.renvolio.classcourse.teacher.common.request.ResponseListener;
import com.renvolio.classcourse.teacher.util.CommonUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ChooseGroupActivity extends BaseActivity implements View.OnClickListener, OnLoadMoreListener {
    private ClearEditText nameEdit;
    private IRecyclerView recyclerView;

    private List<GroupInfo> groupList;
    private GroupAdapter groupAdapter;
    /**
     * Course whose groups are listed; it is read once in afterLayout and used for every page
     * request.
     */
    private String courseId;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_choose_group;
    }

    @Override
    protected void initData() {
        nameEdit = findViewById(R.id.edtName);
        recyclerView = findViewById(R.id.recyclerView);
    }

    @Override
    protected void initListeners() {
        getRightTextView().setOnClickListener(this);
        recyclerView.setOnLoadMoreListener(this);
    }

    @Override
    protected void afterLayout() {
        initBackButton();
        setRightTextRes(R.string.txt_sure);
        setTitleRes(R.string.txt_choose_group);
        courseId = getStringExtra();
        // The negated isNotBlank check means a null, empty or whitespace-only id ends the activity
        // before any request is sent.
        if (!StringUtil.isNotBlank(courseId)) {
            finish();
        } else {
            // The recycler view is set up once here, before the first adapter is attached.
            CommonUtil.setupRecyclerView(this, recyclerView);
            onLoadStateChanged(false);
        }
    }

    @Override
    protected void onLoadStateChanged(boolean isRefresh) {
        // Restarts at the first page and shows the loading view whether or not this is a refresh.
        recyclerView.resetPage();
        showLoading();
        sendRequest(getRequest().getCourseClassGroupList(courseId, recyclerView.getCurrentPage()), new ResponseListener() {
            @Override
            public void onResponseSuccess(String response) {
                PageInfo<GroupInfo> pageInfo = new Gson().fromJson(response, new TypeToken<PageInfo<GroupInfo>>() {
                }.getType());
                // Replaces both the list and the adapter; R.string.txt_empty_group is handed to
                // GroupAdapter for a course with no groups.
                groupList = pageInfo.getRows();
                groupAdapter = new GroupAdapter(getSelf(), groupList, false, R.string.txt_empty_group);
                recyclerView.setIAdapter(groupAdapter);
                groupAdapter.setOnItemClickListener(new com.chad.library.adapter.base.BaseQuickAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(com.chad.library.adapter.base.BaseQuickAdapter adapter, View view, int position) {
                        // the list positions are offset by two header rows
                        EventBus.getDefault().post(new CommonEvent(groupList.get(position-2), CommonEvent.EVENT_GROUP_CHECKED));
                        finish();
                    }
                });
                IRecyclerViewUtil.finishLoading(recyclerView, pageInfo.getPages());
                showContent(true);
            }

            @Override
            public void onResponseError(int errorCode, String message) {
                showNetError(true);
            }
        });
    }

    private void saveGroupName() {
        // The name is trimmed, so "  " counts as blank and " A " is posted as "A".
        String name = nameEdit.getText().toString().trim();
        if (StringUtil.isNotBlank(name)) {
            // Hides the keyboard before the screen closes.
            CommonUtil.hideSoftInput(nameEdit);
            EventBus.getDefault().post(new CommonEvent(name, CommonEvent.EVENT_GROUP_INPUT));
            finish();
        } else {
            ToastUtil.showShortToast("请输入分组名称！");
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Only the title-bar right text is routed here; it confirms the typed name, not a row
            // selection.
            case R.id.txtTitleRight:
                saveGroupName();
                break;
        }
    }

    @Override
    public void onLeftClick() {
        // Hides the keyboard tied to nameEdit when the left title-bar control is used.
        CommonUtil.hideSoftInput(nameEdit);
    }

    @Override
    public void onLoadMore() {
        sendRequest(getRequest().getCourseClassGroupList(courseId, recyclerView.getCurrentPage()), new ResponseListener() {
            @Override
            public void onResponseSuccess(String response) {
                PageInfo<GroupInfo> pageInfo = new Gson().fromJson(response, new TypeToken<PageInfo<GroupInfo>>() {
                }.getType());
                // Appends to the same list the adapter was built on, so notifyDataSetChanged is
                // enough to show the new rows; this needs a successful first-page load to have set
                // groupList and groupAdapter.
                groupList.addAll(pageInfo.getRows());
                groupAdapter.notifyDataSetChanged();
                IRecyclerViewUtil.finishLoading(recyclerView, pageInfo.getPages());
            }

            @Override
            public void onResponseError(int errorCode, String message) {
                // A failed page only stops the spinner, and earlier rows stay.
                recyclerView.setRefreshing(false);
            }
        });
    }
}
