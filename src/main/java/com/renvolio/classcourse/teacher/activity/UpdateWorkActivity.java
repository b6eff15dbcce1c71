/*
 * Edits an existing homework. It loads the work's detail by the WorkInfo key id, fills the form
 * and file list from it, validates the input, uploads any files not yet uploaded to OSS, and then
 * passes a filled WorkCondition to AddWorkStepTwoActivity. The file fields (fileList, fileAdapter,
 * fileRecyclerView, addFileView, selectedFileIndex, detailText, demandText) come from
 * BaseAddFileActivity, and the getter overrides point it at this layout's views. submit and
 * uploadPendingFiles call each other: a file with no URL sends submit off to fetch a token and
 * upload, and the upload chain calls submit again once every file has a URL. The condition object
 * collects course, class and deadline on load, and the rest on submit.
 */
package com.renvolio.classcourse.teacher.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.bigkoo.pickerview.TimePickerView;
import com.cn.belnotix.baselib.util.IRecyclerViewUtil;
import com.cn.belnotix.baselib.util.StringUtil;
import com.cn.belnotix.baselib.util.ToastUtil;
import com.cn.belnotix.baselib.view.ClearEditText;
import com.renvolio.classcourse.teacher.R;
import com.renvolio.classcourse.teacher.adapter.FileAdapter;
import com.renvolio.classcourse.teacher.bean.FileInfo;
import com.renvolio.classcourse.teacher.bean.OSSTokenInfo;
import com.renvolio.classcourse.teacher.bean.TemplateResponseInfo;
import com.renvolio.classcourse.teacher.bean.WorkCondition;
import com.renvolio.classcourse.teacher.bean.WorkDetailPageInfo;
import com.renvolio.classcourse.teacher.bean.WorkInfo;
import com.renvolio.classcourse.teacher.util.CommonUtil;
import com.renvolio.classcourse.teacher.common.CommonEvent;
import com.renvolio.classcourse.teacher.common.OSSManager;
import com.renvolio.classcourse.teacher.common.request.ResponseListener;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.greenrobot.eventbus.Subscribe;

public class UpdateWorkActivity extends BaseAddFileActivity implements View.OnClickListener {
    private ClearEditText titleEdit;
    private TextView courseText;
    private ClearEditText scoreEdit;
    private CheckBox formworkCheck;
    private TextView overTimeText;
    private TimePickerView timePicker;
    private Date overTime;
    /**
     * Created empty in afterLayout, then filled by showWorkDetail, the time picker and submit
     * before being passed to the next step.
     */
    private WorkCondition condition;
    private WorkDetailPageInfo workDetail;
    private WorkInfo workInfo;

    @Override
    protected void initListeners() {
        getRightTextView().setOnClickListener(this);
    }

    @Override
    public TextView getDetailView() {
        return (TextView) findViewById(R.id.txtDetail);
    }

    @Override
    public TextView getDemandView() {
        return (TextView) findViewById(R.id.txtDemand);
    }

    @Override
    public TextView getAddFileView() {
        return (TextView) findViewById(R.id.txtAddFile);
    }

    @Override
    public RecyclerView getFileRecyclerView() {
        return (RecyclerView) findViewById(R.id.recyclerViewFile);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_work;
    }

    @Override
    protected void initData() {
        titleEdit = (ClearEditText) findViewById(R.id.edtTxtTitle);
        courseText = (TextView) findViewById(R.id.txtCourse);
        scoreEdit = (ClearEditText) findViewById(R.id.edtTxtScore);
        formworkCheck = (CheckBox) findViewById(R.id.chkBoxFormwork);
        overTimeText = (TextView) findViewById(R.id.txtOverTime);
    }

    /**
     * Without a WorkInfo extra there is nothing to edit, so the activity closes; otherwise the
     * detail load starts.
     */
    @Override
    protected void afterLayout() {
        super.afterLayout();
        setRightTextRes(R.string.txt_next_step);
        workInfo = getSerializableExtra(WorkInfo.class);
        if (workInfo == null) {
            finish();
        } else {
            setTitleText("编辑作业");
            condition = new WorkCondition();
            onLoadStateChanged(false);
        }
    }

    /**
     * Hides the form until the detail arrives. On error, only the network-error view is shown.
     */
    @Override
    protected void onLoadStateChanged(boolean isRefresh) {
        showContent(false);
        showLoading();
        sendRequest(getRequest().getHomeworkDetail(workInfo.getKeyId()), new ResponseListener() {
            @Override
            public void onResponseSuccess(String response) {
                showContent(true);
                workDetail = new Gson().fromJson(response, WorkDetailPageInfo.class);
                showWorkDetail();
            }

            @Override
            public void onResponseError(int code, String msg) {
                showNetError(true);
            }
        });
    }

    /**
     * Copies course id, class id and the parsed deadline into condition first, so they reach the
     * next step even if the user changes nothing. overTime is also the value submit checks and the
     * picker starts from.
     */
    private void showWorkDetail() {

        condition.setCourseId(workDetail.getCourseId());
        condition.setClassId(workDetail.getClassId());
        overTime = CommonUtil.parseDateTimeStrict(workDetail.getDeadline());
        condition.setOverTime(overTime);

        courseText.setText(workDetail.getCourseName());
        overTimeText.setText(CommonUtil.formatDateToHourChinese(overTime));

        detailText.setText(workDetail.getDetail());
        demandText.setText(workDetail.getRequirement());
        scoreEdit.setText(workDetail.getTotalScore());
        titleEdit.setText(workDetail.getName());

        showFiles();
    }

    /**
     * Runs only when the detail has files, and each one becomes a FileInfo. The adapter and list
     * setup happen once; later calls only refresh.
     */
    private void showFiles() {
        if (StringUtil.isNotEmpty(workDetail.getFileList())) {
            for (TemplateResponseInfo.TemplateResponseFile file : workDetail.getFileList()) {
                addFileInfo(file);
            }

            if (fileAdapter == null) {
                fileAdapter = new FileAdapter(getSelf(), fileList, true);
                fileAdapter.setOnItemClickListener(new com.chad.library.adapter.base.BaseQuickAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(com.chad.library.adapter.base.BaseQuickAdapter adapter, View view, int position) {
                        // Stores the tapped file's index for showFileActionDialog.
                        selectedFileIndex = position;

                        showFileActionDialog();
                    }
                });
                // A wrap-content, non-scrolling layout keeps the file list sized to its rows
                // inside the page, with a transparent divider between them.
                fileRecyclerView.setLayoutManager(new IRecyclerViewUtil.WrapContentNoScrollLinearLayoutManager(this));
                fileRecyclerView.addItemDecoration(new IRecyclerViewUtil.DividerItemDecoration(getResources().getColor(android.R.color.transparent), 1, 1));
                fileRecyclerView.setAdapter(fileAdapter);
            } else {
                fileAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Server files already carry a URL, so submit will not upload them again. The original
     * response file is kept on the FileInfo.
     */
    private void addFileInfo(TemplateResponseInfo.TemplateResponseFile file) {
        FileInfo fileInfo = new FileInfo();
        fileInfo.setPic(file.getPic());
        fileInfo.setUrl(file.getUrl());
        fileInfo.setName(file.getName());
        fileInfo.setTemplateResponseFile(file);
        if (fileList == null) {
            fileList = new ArrayList<>();
        }
        fileList.add(fileInfo);

        // Caps the list at three: with three or more files the add button is hidden, and below
        // that it is shown.
        if (fileList.size() >= 3) {
            addFileView.setVisibility(View.GONE);
        } else {
            addFileView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure with a toast: title, detail,
     * demand, score, deadline. A blank score passes, but a non-blank one must pass
     * isPositiveNumber.
     */
    private void submit() {
        String title = titleEdit.getText().toString().trim();
        String grade = scoreEdit.getText().toString().trim();

        if (!StringUtil.isNotBlank(title)) {
            ToastUtil.showShortToast("请输入标题！");
        } else if (!StringUtil.isNotBlank(getDetailView().getText().toString())) {
            ToastUtil.showShortToast("请输入详情！");
        } else if (!StringUtil.isNotBlank(getDemandView().getText().toString())) {
            ToastUtil.showShortToast("请输入要求！");
        } else if (StringUtil.isNotBlank(grade) && !StringUtil.isPositiveNumber(grade)) {
            ToastUtil.showShortToast("请输入有效的分数！");
        } else if (overTime == null) {
            ToastUtil.showShortToast("请选择结束时间！");
        } else {
            // Files without a URL have to be uploaded first
            if (StringUtil.isNotEmpty(fileList)) {
                // Returns at the first such file. The upload chain calls submit again once all
                // files have URLs, so the condition is filled only when every file has one.
                for (FileInfo fileInfo : fileList) {
                    if (fileInfo.getUrl() == null) {
                        requestOssToken();
                        return;
                    }
                }
            }
            condition.setTitle(title);
            condition.setScore(grade);
            condition.setGenerateFormwork(formworkCheck.isChecked());
            condition.setFileInfoList(fileList);
            condition.setWorkDetail(getDetailView().getText().toString());
            condition.setWorkDemand(getDemandView().getText().toString());
            // The existing work's key id is carried forward so that the next step acts on this
            // homework.
            condition.setKeyId(workDetail.getKeyId());
            launchWithSerializableNow(condition, AddWorkStepTwoActivity.class);
        }

    }

    /**
     * The loading view stays up through the whole upload chain. It is hidden on a token error, on
     * an upload failure, or when uploadPendingFiles finds nothing left.
     */
    private void requestOssToken() {
        showLoading();
        sendRequest(getRequest().getOSSToken(), new ResponseListener() {
            @Override
            public void onResponseSuccess(String response) {
                final OSSTokenInfo ossTokenInfo = new Gson().fromJson(response, OSSTokenInfo.class);
                uploadPendingFiles(ossTokenInfo);
            }

            @Override
            public void onResponseError(int code, String msg) {
                hideLoading();
            }
        });
    }

    /**
     * Uploads one file at a time. It starts the first file with a null URL and returns, and each
     * success sets that file's URL and calls this method again. For example, three files without
     * URLs give three uploads in list order, then a final pass that finds none and calls submit.
     */
    private void uploadPendingFiles(final OSSTokenInfo ossTokenInfo) {
        for (final FileInfo f : fileList) {
            if (f.getUrl() == null) {
                OSSManager ossManager = new OSSManager(ossTokenInfo.getAccessKeyId(), ossTokenInfo.getAccessKeySecret(), ossTokenInfo.getSecurityToken());
                //开启上传任务
                ossManager.uploadWithMD5Verify(f.getPath(), new OSSManager.OSSUploadProgressListener() {
                    @Override
                    public void onUpload(String filePath, PutObjectRequest request, long currentSize, long totalSize) {

                    }

                    @Override
                    public void onSuccess(String filePath, String objectKey, PutObjectRequest request, PutObjectResult result) {
                        String url = CommonUtil.buildOssUrl(objectKey);
                        f.setUrl(url);
                        CommonUtil.logDebug("上传成功：" + url);
                        uploadPendingFiles(ossTokenInfo);
                    }

                    @Override
                    public void onFailure(String filePath) {
                        ToastUtil.showShortToast("网络错误！");
                        hideLoading();
                    }
                });
                return;
            }
        }
        hideLoading();
        submit();
    }

    /**
     * The picker is built only once, starting at overTime as it is then, or at the current time.
     * The type flags show year, month, day and hour, but not minutes or seconds.
     */
    private void showTimePicker() {
        if (timePicker == null) {
            Calendar endDate = Calendar.getInstance();
            if (overTime != null) {
                endDate.setTime(overTime);
            }

            timePicker = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
                @Override
                public void onTimeSelect(Date date, View v) {
                    overTimeText.setText(CommonUtil.formatDateToHourChinese(date));
                    overTime = date;
                    condition.setOverTime(overTime);
                }
            }).setDate(endDate).setType(new boolean[]{true, true, true, true, false, false})
                    .setTitleBgColor(getResources().getColor(R.color.colorPrimary))
                    .setCancelColor(getResources().getColor(R.color.txtColorInPrimary))
                    .setSubmitColor(getResources().getColor(R.color.txtColorInPrimary))
                    .build();
        }
        timePicker.show(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txtTitleRight:
                submit();
                break;
            case R.id.txtAddFile:
                addFile();
                break;
            case R.id.rltDetail:
                openDetailInput();
                break;
            case R.id.rltDemand:
                openDemandInput();
                break;
            case R.id.rltOverTime:
                // The soft keyboard is hidden before the picker opens.
                CommonUtil.hideSoftInput(getBaseView());
                showTimePicker();
                break;
        }
    }

    /**
     * Keeps the base handling and also closes this editor when EVENT_ADD_WORK is posted.
     */
    @Override
    @Subscribe
    public void onCommonEvent(CommonEvent event) {
        super.onCommonEvent(event);
        switch (event.getEvent()) {
            case CommonEvent.EVENT_ADD_WORK:
                finish();
                break;
        }
    }
}
