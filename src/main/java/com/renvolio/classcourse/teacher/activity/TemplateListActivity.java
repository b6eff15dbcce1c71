/*
 * Lists a teacher's work templates in a paged, pull-to-refresh IRecyclerView, optionally filtered
 * by a CourseInfo passed in the intent or chosen later, and offers edit, publish and delete for
 * each row. afterLayout reads the course, registers with EventBus and starts the first load.
 * onLoadStateChanged fetches page 1 and rebuilds the adapter, while onLoadMore appends later pages
 * to the same templates list. A tap stores the row index in selectedIndex, which the operation
 * menu and the delete dialog then read. EventBus events from other screens add, replace or reload
 * rows, and the activity unregisters in onDestroy.
 */
package com.renvolio.classcourse.teacher.activity;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.aspsine.irecyclerview.IRecyclerView;
import com.aspsine.irecyclerview.OnAllListener;
import com.cn.belnotix.baselib.util.IRecyclerViewUtil;
import com.cn.belnotix.baselib.util.ToastUtil;
import com.cn.belnotix.baselib.view.DialogHelper;
import com.cn.belnotix.baselib.view.popup.ListPopup;
import com.cn.belnotix.baselib.view.adapter.ActionMenuItem;
import com.renvolio.classcourse.teacher.BaseActivity;
import com.renvolio.classcourse.teacher.MyApp;
import com.renvolio.classcourse.teacher.R;
import com.renvolio.classcourse.teacher.adapter.WorkTemplateAdapter;
import com.renvolio.classcourse.teacher.bean.CourseInfo;
import com.renvolio.classcourse.teacher.bean.PageInfo;
import com.renvolio.classcourse.teacher.bean.TemplateInfo;
import com.renvolio.classcourse.teacher.bean.WorkCondition;
import com.renvolio.classcourse.teacher.util.CommonUtil;
import com.renvolio.classcourse.teacher.common.CommonEvent;
import com.renvolio.classcourse.teacher.common.request.ResponseListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class TemplateListActivity extends BaseActivity implements View.OnClickListener, OnAllListener {
    private IRecyclerView recyclerView;
    private TextView courseText;
    private List<TemplateInfo> templates;
    private WorkTemplateAdapter templateAdapter;
    /**
     * Index into templates of the last tapped row, already corrected for the click-position
     * offset.
     */
    private int selectedIndex;
    private String courseId;
    private CourseInfo courseInfo;
    private String courseName;
    /**
     * Set from the passed CourseInfo. When true, edit and delete are hidden and publish goes
     * straight to step two.
     */
    private boolean importMode = false;
    private String classId;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_work_formwork;
    }

    @Override
    protected void initData() {
        recyclerView = findViewById(R.id.recyclerView);
        courseText = findViewById(R.id.txtCourse);
    }

    @Override
    protected void initListeners() {
        getRightButton().setOnClickListener(this);
        recyclerView.setOnAllListener(this);
    }

    /**
     * courseId and classId are taken whenever a course is passed, but courseName only in import
     * mode, since only the import publish path reads it.
     */
    @Override
    protected void afterLayout() {
        setRightIconRes(R.mipmap.ic_add_white);
        initBackButton();
        courseInfo = getSerializableExtra(CourseInfo.class);

        if (courseInfo != null) {
            courseText.setText(courseInfo.getName());
            courseId = courseInfo.getKeyId();
            classId = courseInfo.getClassId();
            importMode = courseInfo.isImportMode();
            if (importMode) {
                courseName = courseInfo.getName();
            }
        }

        setTitleRes(R.string.txt_work_formwork);
        // Registered here and unregistered in onDestroy.
        EventBus.getDefault().register(this);
        onLoadStateChanged(false);
    }



    /**
     * Always requests page 1, because resetPage rewinds the pager. The loading view is shown only
     * for non-refresh loads. The course key id is sent as null when no course is set.
     */
    @Override
    protected void onLoadStateChanged(boolean isRefresh) {
        if (!isRefresh) {
            showLoading();
        }
        recyclerView.resetPage();
        sendRequest(getRequest().getTemplateList(courseInfo != null ? courseInfo.getKeyId() : null,
                getUserInfo().getKeyId(), 1), new ResponseListener() {
            @Override
            public void onResponseSuccess(String response) {
                showContent(true);
                CommonUtil.setupRecyclerView(getSelf(), recyclerView);
                PageInfo<TemplateInfo> pageInfo = new Gson().fromJson(response, new TypeToken<PageInfo<TemplateInfo>>() {
                }.getType());
                templates = pageInfo.getRows();

                // The adapter is recreated on each full load, so the templates list from this
                // response is the one that onLoadMore, deletes and events later mutate.
                templateAdapter = new WorkTemplateAdapter(getSelf(), templates);
                templateAdapter.setOnItemClickListener(new com.chad.library.adapter.base.BaseQuickAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(com.chad.library.adapter.base.BaseQuickAdapter adapter, View view, int position) {
                        // The click position is offset by two from the templates index, so
                        // position 2 selects templates.get(0).
                        selectedIndex = position - 2;
                        showOperationDialog();
                    }
                });
                // Passes the total page count to the pager helper so it can judge whether more
                // pages remain.
                IRecyclerViewUtil.finishLoading(recyclerView, pageInfo.getPages());
                recyclerView.setIAdapter(templateAdapter);
            }

            @Override
            public void onResponseError(int code, String msg) {
                // On failure the error view is shown and the refresh spinner is stopped.
                showNetError(true);
                recyclerView.setRefreshing(false);
            }
        });
    }

    /**
     * Each menu item carries its string resource id as its value. Parsing the value back gives an
     * int that matches the case labels; for example, the delete entry parses to R.string.txt_del.
     */
    private void showOperationDialog() {
        showSelectDialog(buildOperationItems(), false, new ListPopup.OnItemClickListener() {
            @Override
            public void onItemClick(int position, ActionMenuItem item) {
                switch (Integer.parseInt(item.getValue())) {
                    case R.string.txt_edit:
                        launchWithSerializable(templates.get(selectedIndex), AddTemplateActivity.class);
                        break;
                    case R.string.txt_publish_to_class:
                        // Import mode skips step one. The template and class id go into a
                        // WorkCondition, and the course name and id are added when a course id is
                        // known.
                        if (importMode) {
                            WorkCondition condition = new WorkCondition(templates.get(selectedIndex), classId);
                            if (courseId != null) {
                                condition.setCourseName(courseName);
                                condition.setCourseId(courseId);
                            }
                            launchWithSerializableNow(condition, PublishTemplateStepTwoActivity.class);
                        } else {
                            launchWithSerializable(templates.get(selectedIndex), PublishTemplateStepOneActivity.class);
                        }
                        break;
                    case R.string.txt_del:
                        confirmDelete(selectedIndex);
                        break;
                }
            }
        });

    }

    /**
     * position and template are captured when the dialog opens. On confirm the template is deleted
     * by key id, and on success that row is removed locally instead of reloading the list. Errors
     * only hide the loader.
     */
    private void confirmDelete(final int position) {
        final TemplateInfo template = templates.get(position);
        DialogHelper dialogHelper = new DialogHelper(TemplateListActivity.this);
        dialogHelper.setTitle("删除模板");
        dialogHelper.setMessage("确认删除“" + template.getName() + "”模板吗？");
        dialogHelper.setDefaultButtons(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showLoading();
                sendRequest(getRequest().delTemplate(template.getKeyId()), new ResponseListener() {
                    @Override
                    public void onResponseSuccess(String response) {
                        hideLoading();
                        ToastUtil.showShortToast("删除成功！");
                        templates.remove(position);
                        templateAdapter.notifyDataSetChanged();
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

    /**
     * Publish is always offered. Edit and delete appear unless a course is set and import mode is
     * on, so in import mode the menu holds only publish.
     */
    private List<ActionMenuItem> buildOperationItems() {
        List<ActionMenuItem> list = new ArrayList<>();
        if (courseInfo == null || !importMode) {
            list.add(new ActionMenuItem(getString(R.string.txt_edit), R.string.txt_edit));
        }
        list.add(new ActionMenuItem(getString(R.string.txt_publish_to_class), R.string.txt_publish_to_class));
        if (courseInfo == null || !importMode) {
            list.add(new ActionMenuItem(getString(R.string.txt_del), R.string.txt_del));
        }
        return list;
    }

    /**
     * imgRight is the toolbar add icon set in afterLayout.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgRight:
                openActivityPlain(AddTemplateActivity.class);
                break;
            case R.id.rltCourse:
                openActivityPlain(ChooseCourseActivity.class);
                break;
        }
    }

    @Override
    public void onRefresh() {
        onLoadStateChanged(true);
    }

    /**
     * Requests the pager's current page with the same course and user as the full load, then
     * appends its rows. It relies on the templates list and templateAdapter created by an earlier
     * successful full load.
     */
    @Override
    public void onLoadMore() {
        sendRequest(getRequest().getTemplateList(courseInfo != null ? courseInfo.getKeyId() : null,
                getUserInfo().getKeyId(), recyclerView.getCurrentPage()), new ResponseListener() {
            @Override
            public void onResponseSuccess(String response) {
                PageInfo<TemplateInfo> pageInfo = new Gson().fromJson(response, new TypeToken<PageInfo<TemplateInfo>>() {
                }.getType());
                templates.addAll(pageInfo.getRows());
                templateAdapter.notifyDataSetChanged();
                IRecyclerViewUtil.finishLoading(recyclerView, pageInfo.getPages());
            }

            @Override
            public void onResponseError(int code, String msg) {
                recyclerView.setRefreshing(false);
            }
        });
    }

    /**
     * Handles events posted by other screens while this list is registered.
     */
    @Subscribe
    public void onCommonEvent(CommonEvent event) {
        switch (event.getEvent()) {
            case CommonEvent.EVENT_CHOOSE_COURSE:
                // A course chosen while the add-template screen is open is ignored here. Only a
                // choice made outside it replaces courseInfo and reloads page 1.
                if (!MyApp.getInstance2().isAddTemplateOpen()) {
                    this.courseInfo = (CourseInfo) event.getData();
                    courseText.setText(courseInfo.getName());
                    onLoadStateChanged(false);
                }
                break;
            case CommonEvent.EVENT_ADD_TEMPLATE:
                // New templates are appended to the end of the current rows rather than triggering
                // a reload.
                templates.add((TemplateInfo) event.getData());
                templateAdapter.notifyDataSetChanged();
                break;
            case CommonEvent.EVENT_UPDATE_TEMPLATE:
                TemplateInfo template = (TemplateInfo) event.getData();
                // Replaces the first row whose key id matches and keeps its position. An unmatched
                // id changes nothing.
                for (int i = 0; i < templates.size(); i++) {
                    if (templates.get(i).getKeyId().equals(template.getKeyId())) {
                        templates.remove(i);
                        templates.add(i, template);
                        templateAdapter.notifyDataSetChanged();
                        break;
                    }
                }
                break;
            case CommonEvent.EVENT_ADD_WORK_BY_TEMPLATE:
                // Once a work has been created from a template in import mode with a course, this
                // list closes.
                if (courseInfo != null && importMode) {
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

}
