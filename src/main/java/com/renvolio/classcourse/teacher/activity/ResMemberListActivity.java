/*
 * Shows the members of one resource as a paged list that can be refreshed and extended.
 * afterLayout reads the resource from the intent, hides the member count and starts the first
 * load. onLoadStateChanged resets paging and rebuilds members and the adapter, and onLoadMore
 * appends later pages to the same list. The resource's check status is sent with each request and
 * also picks which empty-list message the adapter shows.
 */
package com.renvolio.classcourse.teacher.activity;

import android.view.View;
import android.widget.TextView;

import com.aspsine.irecyclerview.IRecyclerView;
import com.aspsine.irecyclerview.OnLoadMoreListener;
import com.aspsine.irecyclerview.OnRefreshListener;
import com.cn.belnotix.baselib.util.IRecyclerViewUtil;
import com.renvolio.classcourse.teacher.BaseActivity;
import com.renvolio.classcourse.teacher.R;
import com.renvolio.classcourse.teacher.adapter.MemberAdapter;
import com.renvolio.classcourse.teacher.bean.MemberInfo;
import com.renvolio.classcourse.teacher.bean.PageInfo;
import com.renvolio.classcourse.teacher.bean.ResInfo;
import com.renvolio.classcourse.teacher.util.CommonUtil;
import com.renvolio.classcourse.teacher.common.request.ResponseListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * 资源成员列表
 */
public class ResMemberListActivity extends BaseActivity implements OnLoadMoreListener, OnRefreshListener {
    private IRecyclerView recyclerView;
    private TextView memberCountView;

    /**
     * Resource from the launching intent; its class id, key id and check status form every member
     * request.
     */
    private ResInfo resInfo;
    /**
     * List shared with the adapter, so onLoadMore only appends here and redraws.
     */
    private List<MemberInfo> members;
    private MemberAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_member;
    }

    @Override
    protected void initData() {
        memberCountView = findViewById(R.id.txtMemberCount);
        recyclerView = findViewById(R.id.recyclerView);
    }

    @Override
    protected void initListeners() {
        recyclerView.setOnRefreshListener(this);
        recyclerView.setOnLoadMoreListener(this);
    }

    @Override
    protected void afterLayout() {
        // The member count view from the shared layout is not used on this page.
        memberCountView.setVisibility(View.GONE);
        resInfo = getSerializableExtra(ResInfo.class);
        // With no resource there is nothing to query, so the page closes at once.
        if (resInfo == null) {
            finish();
        } else {
            initBackButton();
            setTitleText(resInfo.getName());
            CommonUtil.setupRecyclerView(this, recyclerView);
            onLoadStateChanged(false);
        }
    }

    @Override
    protected void onLoadStateChanged(final boolean isRefresh) {
        // First load and refresh both start again from the first page and replace the list and
        // adapter on success.
        recyclerView.resetPage();
        if (!isRefresh) {
            showLoading();
        }
        sendRequest(getRequest().getResMemberList(resInfo.getClassId(), resInfo.getKeyId(), resInfo.getCheckStatus(), recyclerView.getCurrentPage()),
                new ResponseListener() {
                    @Override
                    public void onResponseSuccess(String data) {
                        showContent(true);
                        PageInfo<MemberInfo> pageInfo = new Gson().fromJson(data, new TypeToken<PageInfo<MemberInfo>>() {
                        }.getType());
                        members = pageInfo.getRows();
                        // A check status of "0" gets the unchecked-member empty message; any other
                        // value, including null, gets the checked-member one.
                        if ("0".equals(resInfo.getCheckStatus())) {
                            adapter = new MemberAdapter(getSelf(), members, false, R.string.empty_uncheck_member);
                        } else {
                            adapter = new MemberAdapter(getSelf(), members, false, R.string.empty_checked_member);
                        }
                        recyclerView.setIAdapter(adapter);
                        IRecyclerViewUtil.finishLoading(recyclerView, pageInfo.getPages());
                    }

                    @Override
                    public void onResponseError(int code, String message) {
                        // A failed first load shows the network error view; a failed refresh only
                        // stops the spinner and keeps the shown rows.
                        if (!isRefresh) {
                            showNetError(true);
                        } else {
                            recyclerView.setRefreshing(false);
                        }
                    }
                });
    }

    @Override
    public void onRefresh() {
        onLoadStateChanged(true);
    }

    @Override
    public void onLoadMore() {
        // Uses the recycler view's current page with the same filters as the first load and
        // appends the returned rows.
        sendRequest(getRequest().getResMemberList(resInfo.getClassId(), resInfo.getKeyId(), resInfo.getCheckStatus(), recyclerView.getCurrentPage()),
                new ResponseListener() {
                    @Override
                    public void onResponseSuccess(String data) {
                        showContent(true);
                        PageInfo<MemberInfo> pageInfo = new Gson().fromJson(data, new TypeToken<PageInfo<MemberInfo>>() {
                        }.getType());
                        members.addAll(pageInfo.getRows());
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
