/*
 * Loads a course's resource groups and flattens them into one list: a header row, the group's
 * resources, and a "more" row when a group came back with exactly three resources. The teacher
 * taps resources to toggle their check state. A "more" row opens SearchResActivity, and its result
 * returns over EventBus as EVENT_RES_INFO_CHECK_STATUS_CHANGED, which expandGroup merges back into
 * the list. "Next step" gathers the checked keyIds into a ResCondition for AddResStepTwoActivity.
 * EVENT_RES_IMPORT_SUCCESS from that step closes this screen as well.
 */
package com.renvolio.classcourse.teacher.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cn.belnotix.baselib.util.IRecyclerViewUtil;
import com.cn.belnotix.baselib.util.StringUtil;
import com.cn.belnotix.baselib.util.ToastUtil;
import com.renvolio.classcourse.teacher.BaseActivity;
import com.renvolio.classcourse.teacher.R;
import com.renvolio.classcourse.teacher.adapter.ResMultiAdapter;
import com.renvolio.classcourse.teacher.bean.ClassCourseInfo;
import com.renvolio.classcourse.teacher.bean.CourseInfo;
import com.renvolio.classcourse.teacher.bean.GroupInfo;
import com.renvolio.classcourse.teacher.bean.PageInfo;
import com.renvolio.classcourse.teacher.bean.ResCondition;
import com.renvolio.classcourse.teacher.bean.ResHeaderInfo;
import com.renvolio.classcourse.teacher.bean.ResInfo;
import com.renvolio.classcourse.teacher.bean.ResMore;
import com.renvolio.classcourse.teacher.util.CommonUtil;
import com.renvolio.classcourse.teacher.common.CommonEvent;
import com.renvolio.classcourse.teacher.common.request.ResponseListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 发布资源--->第一步--->选择资源
 */
public class AddResStepOneActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Flat list backing the adapter, so an adapter position is an index here. ResMore rows record
     * their own index, which later insertions shift.
     */
    private List<MultiItemEntity> resList;
    private TextView courseText;
    private RecyclerView recyclerView;
    private ResMultiAdapter adapter;
    private ClassCourseInfo classCourseInfo;
    private CourseInfo courseInfo;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_res_step_one;
    }

    @Override
    protected void initData() {
        courseText = findViewById(R.id.txtCourse);
        recyclerView = findViewById(R.id.recyclerView);
    }

    @Override
    protected void initListeners() {
        getRightTextView().setOnClickListener(this);
    }

    @Override
    protected void afterLayout() {
        // The ClassCourseInfo extra is keyed by getPageName(). Without it the screen closes before
        // the EventBus registers or any request is sent.
        classCourseInfo = (ClassCourseInfo) getIntent().getSerializableExtra(getPageName());
        if (classCourseInfo == null) {
            finish();
        } else {
            // The starting course comes from the class-course. EVENT_CHECK_COURSE can replace it
            // later.
            courseInfo = new CourseInfo(classCourseInfo.getCourseId(),
                    classCourseInfo.getCourse());
            initBackButton();
            setTitleRes(R.string.txt_res_store);
            setRightTextRes(R.string.txt_next_step);
            courseText.setText(courseInfo.getName());
            EventBus.getDefault().register(this);
            onLoadStateChanged(false);
        }
    }

    @Override
    protected void onLoadStateChanged(boolean isRefresh) {
        showLoading();
        // The group list is requested by the current courseInfo keyId, so a course change followed
        // by a reload fetches the new course's groups.
        sendRequest(getRequest().getGroupResList(courseInfo.getKeyId()), new ResponseListener() {
            @Override
            public void onResponseSuccess(String s) {
                showContent(true);
                PageInfo<GroupInfo> pageInfo = new Gson().fromJson(s, new TypeToken<PageInfo<GroupInfo>>() {
                }.getType());
                showResources(pageInfo.getRows());
            }

            @Override
            public void onResponseError(int i, String s) {
                showNetError(true);
            }
        });
    }

    /**
     * Rebuilds resList and the adapter from scratch, so check states from a previous load are
     * discarded. For example, a group with 3 resources yields header, 3 rows and a ResMore (5
     * rows), while a group with 2 yields 3 rows and no ResMore.
     */
    private void showResources(List<GroupInfo> groups) {
        resList = new ArrayList<>();
        for (int i = 0; i < groups.size(); i++) {
            final GroupInfo groupInfo = groups.get(i);
            resList.add(new ResHeaderInfo(groupInfo));
            resList.addAll(groupInfo.getResourceList());
            // The "more" row appears only for a count of exactly three; groups with fewer or more
            // get none. The ResMore keeps the group's index i.
            if (groupInfo.getResourceList().size() == 3) {
                resList.add(new ResMore(groupInfo, i));
            }
        }
        adapter = new ResMultiAdapter(getSelf(), resList);
        adapter.setEmptyView(CommonUtil.createEmptyView(this,R.mipmap.ic_empty,R.string.empty_choose_res_store));
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The tapped row is read from resList by position; headers fall through both
                // branches and do nothing.
                MultiItemEntity multiItemEntity = resList.get(position);
                if (multiItemEntity instanceof ResInfo) {
                    ResInfo resInfo = (ResInfo) multiItemEntity;
                    resInfo.setChecked(!resInfo.isChecked());
                    AddResStepOneActivity.this.adapter.notifyDataSetChanged();
                } else if (multiItemEntity instanceof ResMore) {
                    ResMore resMore = (ResMore) multiItemEntity;
                    // The current index and resource count are written into ResMore at tap time,
                    // since earlier expansions may have moved the row or grown the group;
                    // expandGroup relies on both values.
                    resMore.setPosition(position);
                    resMore.setDataSize(resMore.getGroupInfo().getResourceList().size());
                    launchWithSerializable(resMore, SearchResActivity.class);
                }
            }
        });
        IRecyclerViewUtil.setupRecyclerView(this, recyclerView, android.R.color.transparent, 0);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Only ResInfo rows count, so headers and "more" rows never contribute ids. If resList was
     * never loaded, the result is an empty list.
     */
    private List<String> collectCheckedIds() {
        List<String> resIds = new ArrayList<>();
        if (StringUtil.isNotEmpty(resList)) {
            for (MultiItemEntity multiItemEntity : resList) {
                if (multiItemEntity instanceof ResInfo) {
                    if (((ResInfo) multiItemEntity).isChecked()) {
                        resIds.add(((ResInfo) multiItemEntity).getKeyId());
                    }
                }
            }
        }
        return resIds;
    }

    private void submit() {
        List<String> resIds = collectCheckedIds();
        // With nothing checked the teacher stays here with a toast instead of moving to step two.
        if (resIds.size() == 0) {
            ToastUtil.showShortToast("请先选择资源！");
        } else {
            launchWithSerializable(new ResCondition(classCourseInfo, courseInfo, resIds), AddResStepTwoActivity.class);
        }
    }

    @Subscribe
    public void onCommonEvent(CommonEvent commonEvent) {
        switch (commonEvent.getEvent()) {
            case CommonEvent.EVENT_RES_INFO_CHECK_STATUS_CHANGED:
                expandGroup((ResMore) commonEvent.getData());
                break;
            // Changing course updates the label and reloads, which drops every current selection.
            case CommonEvent.EVENT_CHECK_COURSE:
                courseInfo = (CourseInfo) commonEvent.getData();
                courseText.setText(courseInfo.getName());
                onLoadStateChanged(false);
                break;
            // Step two posts this after a successful import, so the whole two-step flow closes.
            case CommonEvent.EVENT_RES_IMPORT_SUCCESS:
                finish();
                break;
        }
    }

    /**
     * Merges the search screen's result for one group into resList. The dataSize rows just before
     * position are that group's resources: position 4 with dataSize 3 scans indices 1 to 3.
     */
    private void expandGroup(ResMore resMore) {
        List<ResInfo> addList = new ArrayList<>();
        List<ResInfo> groupResList = resMore.getGroupInfo().getResourceList();
        for (ResInfo resInfo : groupResList) {
            boolean inMainList = false;
            // A resource already in that range only has its check state copied across, matched by
            // keyId ignoring case. The cast assumes each row in the range is a ResInfo.
            for (int index = resMore.getPosition() - resMore.getDataSize(); index < resMore.getPosition(); index++) {
                ResInfo currentResInfo = (ResInfo) this.resList.get(index);
                if (currentResInfo.getKeyId().equalsIgnoreCase(resInfo.getKeyId())) {
                    inMainList = true;
                    currentResInfo.setChecked(resInfo.isChecked());
                    break;
                }
            }
            // A resource not yet shown is added only if it was checked; unchecked new results are
            // dropped.
            if (!inMainList && resInfo.isChecked()) {
                addList.add(resInfo);
            }
        }
        for (int i = 0; i < this.resList.size(); i++) {
            MultiItemEntity multiItemEntity = this.resList.get(i);
            if (!(multiItemEntity instanceof ResMore)) continue;
            ResMore currentResMore = (ResMore) multiItemEntity;
            // Finds the list's own ResMore for this group by keyId and grows its resource list, so
            // the next tap computes a dataSize that includes the inserted rows.
            if (currentResMore.getGroupInfo().getKeyId().equalsIgnoreCase(resMore.getGroupInfo().getKeyId())) {
                currentResMore.getGroupInfo().getResourceList().addAll(addList);
                break;
            }
        }
        // New rows go in at the "more" row's index, just above it, pushing that row down by
        // addList.size().
        this.resList.addAll(resMore.getPosition(),addList);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.txtTitleRight:
                submit();
                break;
            case R.id.rltCourse:
                openActivityPlain(SearchCourseActivity.class);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
