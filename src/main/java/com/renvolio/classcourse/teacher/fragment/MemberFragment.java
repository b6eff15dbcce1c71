/*
 * Shows the members of the class course held by ClassCourseDetailActivity, with a member count,
 * paging, pull-to-refresh and a confirm-to-delete action for each member. Loading waits until the
 * fragment first becomes visible: onVisible calls onLoadStateChanged once, and that call fills
 * members, prepares the invite empty view and then the adapter. When there are no members, the
 * list shows either an invite panel or a closed-course message. The invite panel gives the course
 * number, plus the password for a non-public course. An update event swaps in new course data and
 * rebuilds the title and empty view, while a delete edits members and memberCount locally.
 */
package com.renvolio.classcourse.teacher.fragment;

import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.aspsine.irecyclerview.IRecyclerView;
import com.aspsine.irecyclerview.OnLoadMoreListener;
import com.aspsine.irecyclerview.OnRefreshListener;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cn.belnotix.baselib.util.IRecyclerViewUtil;
import com.cn.belnotix.baselib.util.ToastUtil;
import com.cn.belnotix.baselib.view.DialogHelper;
import com.renvolio.classcourse.teacher.BaseFragment;
import com.renvolio.classcourse.teacher.R;
import com.renvolio.classcourse.teacher.adapter.MemberAdapter;
import com.renvolio.classcourse.teacher.activity.ClassCourseDetailActivity;
import com.renvolio.classcourse.teacher.bean.ClassCourseInfo;
import com.renvolio.classcourse.teacher.bean.MemberInfo;
import com.renvolio.classcourse.teacher.bean.PageInfo;
import com.renvolio.classcourse.teacher.common.CommonEvent;
import com.renvolio.classcourse.teacher.common.request.ResponseListener;
import com.renvolio.classcourse.teacher.util.CommonUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MemberFragment extends BaseFragment implements OnRefreshListener, OnLoadMoreListener {

    private TextView memberCountView;
    private IRecyclerView recyclerView;

    /**
     * Holds the total from the last full load. Each delete then counts it down locally, so the
     * label stays right without a refetch.
     */
    private int memberCount;
    /**
     * Inflated once in initEmptyView and then reused. Its texts are rewritten each time the course
     * data changes.
     */
    private View inviteEmptyView;
    private ClassCourseInfo classCourse;

    /**
     * The same list object is handed to memberAdapter, so reloads refill it in place rather than
     * replace it.
     */
    private List<MemberInfo> members;
    private MemberAdapter memberAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_member;
    }

    @Override
    protected void initData() {
        memberCountView = findViewByIdTyped(R.id.txtMemberCount);
        recyclerView = findViewByIdTyped(R.id.recyclerView);
    }

    @Override
    protected void initListeners() {
        recyclerView.setOnRefreshListener(this);
        recyclerView.setOnLoadMoreListener(this);
    }

    @Override
    protected void afterLayout() {
        // The course comes from the host activity. Without a course, the fragment finishes the
        // activity and skips the title, list setup and event registration.
        classCourse = ((ClassCourseDetailActivity) getActivity()).getCourseInfo();
        if (classCourse == null) {
            getActivity().finish();
        } else {
            initBackButton();
            setTitleText(classCourse.getCourse());
            CommonUtil.setupRecyclerView(getActivity(), recyclerView);
            EventBus.getDefault().register(this);
        }
    }

    @Subscribe
    public void onCommonEvent(CommonEvent event) {
        switch (event.getEvent()) {
            case CommonEvent.EVENT_UPDATE_CLASSCOURSE:
                // The new course is also pushed back to the activity, so later readers of
                // getCourseInfo see the same data.
                classCourse = (ClassCourseInfo) event.getData();
                ((ClassCourseDetailActivity) getActivity()).setCourseInfo(classCourse);
                setTitleText(classCourse.getCourse());
                // The invite view is rebuilt before initAdapter because the adapter may take it as
                // its empty view.
                initEmptyView();
                initAdapter();
                break;
        }
    }

    private void initAdapter() {
        // The adapter is built once. Later calls only switch between the closed-course empty
        // message and the invite view.
        if (memberAdapter == null) {
            if (classCourse.isClosed()) {
                memberAdapter = new MemberAdapter(getActivity(), members, true, true);
            } else {
                memberAdapter = new MemberAdapter(getActivity(), members, true, inviteEmptyView);
            }
        } else {
            if (classCourse.isClosed()) {
                memberAdapter.setEmptyView(true, R.string.empty_member_in_close, 0, R.mipmap.ic_empty);
            } else {
                memberAdapter.setEmptyView(inviteEmptyView);
            }
        }
        memberAdapter.notifyDataSetChanged();
    }

    private void initEmptyView() {
        if (inviteEmptyView == null)
            inviteEmptyView = LayoutInflater.from(getActivity()).inflate(R.layout.item_empty_member_course_class, null);
        // Both texts are set from scratch on each call, so a changed number, password or public
        // flag replaces the old content.
        TextView txtEmpty = inviteEmptyView.findViewById(R.id.txtEmpty);
        TextView txtNumber = inviteEmptyView.findViewById(R.id.txtNumber);
        txtNumber.setText("班课号：" + classCourse.getClassCourseId());
        // For a non-public course, the password line is appended under the course number after two
        // line breaks.
        if (!classCourse.isPublic()) {
            txtEmpty.setText("复制班课号和密码，快来邀请学生加入班课学习吧！");
            txtNumber.setText(txtNumber.getText().toString() + "\n\n密码：" + classCourse.getCode());
        } else {
            txtEmpty.setText(R.string.txt_invite_student);
        }
        txtNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The copied text is read from classCourse at click time, so it follows later
                // updates. A public course copies only the course number; a non-public one copies
                // a bracketed number-and-password string.
                String text = classCourse.isPublic() ? classCourse.getClassCourseId() : ("【班课号：" + classCourse.getClassCourseId() + "，密码：" + classCourse.getCode() + "】");
                CommonUtil.copyToClipboard(getActivity(), text);
                ToastUtil.showShortToast("复制成功，快去分享给学生吧！");
            }
        });
    }

    @Override
    public void onVisible() {
        super.onVisible();
        // The flag is cleared before the request, so a second onVisible does not start another
        // load until something sets the flag again.
        if (isNeedLoad()) {
            setNeedLoad(false);
            onLoadStateChanged(false);
        }
    }

    @Override
    protected void onLoadStateChanged(boolean isRefresh) {
        recyclerView.resetPage();
        if (!isRefresh) showLoading();
        sendRequest(getRequest().getClassCourseMemberList(classCourse.getKeyId(), recyclerView.getCurrentPage()), new ResponseListener() {
            @Override
            public void onResponseSuccess(String response) {
                showContent(true);
                PageInfo<MemberInfo> pageInfo = new Gson().fromJson(response, new TypeToken<PageInfo<MemberInfo>>() {
                }.getType());
                // getTotal counts all members across pages, not just this page's rows. A total of
                // zero hides the count label.
                memberCount = pageInfo.getTotal();
                if (memberCount == 0) {
                    memberCountView.setVisibility(View.GONE);
                } else {
                    memberCountView.setVisibility(View.VISIBLE);
                    memberCountView.setText("成员总数：" + memberCount + "人");
                }
                // The adapter keeps the list it was built with, so a reload refills that list.
                if (members == null) members = pageInfo.getRows(); else { members.clear(); members.addAll(pageInfo.getRows()); }
                initEmptyView();
                initAdapter();
                // Set again on each full load. It reads from the fragment's members list, which
                // stays the same object across refills.
                memberAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                    @Override
                    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                        // Positions run two ahead of list indexes, so position 2 refers to
                        // members.get(0).
                        showDeleteMemberDialog(members.get(position - 2));
                    }
                });
                // The same adapter instance is set again on every full load.
                recyclerView.setIAdapter(memberAdapter);
                IRecyclerViewUtil.finishLoading(recyclerView, pageInfo.getPages());
            }

            @Override
            public void onResponseError(int code, String msg) {
                // A failed first load shows the network-error page, while a failed refresh only
                // stops the spinner.
                if (!isRefresh) {
                    showNetError(true);
                } else {
                    recyclerView.setRefreshing(false);
                }
            }
        });
    }

    private void showDeleteMemberDialog(MemberInfo member) {
        DialogHelper dialogHelper = new DialogHelper(getActivity());
        dialogHelper.setTitle("删除成员");
        dialogHelper.setMessage("确定要删除 " + member.getName() + " ？");
        dialogHelper.setDefaultButtons(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                showLoading();
                sendRequest(getRequest().deleteMember(classCourse.getKeyId(), member.getMemberId()), new ResponseListener() {
                    @Override
                    public void onResponseSuccess(String response) {
                        hideLoading();
                        // The floor at zero keeps the label from showing a negative count. For
                        // example, 1 becomes 0, and the label is then hidden below.
                        memberCount--;//更新成员人数
                        if (memberCount < 0) memberCount = 0;
                        memberCountView.setText("成员总数：" + memberCount + "人");
                        // Removes by object, so the row removed is the member the dialog was
                        // opened for, whatever its current position.
                        members.remove(member);
                        memberAdapter.notifyDataSetChanged();
                        if (memberCount == 0) memberCountView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onResponseError(int code, String msg) {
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
        // Appends the next page to members. This needs members and memberAdapter from an earlier
        // full load.
        sendRequest(getRequest().getClassCourseMemberList(classCourse.getKeyId(), recyclerView.getCurrentPage()), new ResponseListener() {
            @Override
            public void onResponseSuccess(String response) {
                showContent(true);
                PageInfo<MemberInfo> pageInfo = new Gson().fromJson(response, new TypeToken<PageInfo<MemberInfo>>() {
                }.getType());
                members.addAll(pageInfo.getRows());
                memberAdapter.notifyDataSetChanged();
                IRecyclerViewUtil.finishLoading(recyclerView, pageInfo.getPages());
            }

            @Override
            public void onResponseError(int code, String msg) {
                recyclerView.setRefreshing(false);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
