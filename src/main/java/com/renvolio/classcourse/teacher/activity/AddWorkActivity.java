/*
 * Runs the first step of creating a class assignment. It reads the course from the launching
 * intent and collects a title, an optional score, a template flag, an end time, detail and
 * requirement text, and attachments managed by BaseAddFileActivity, then passes a filled
 * WorkCondition to AddWorkStepTwoActivity. The right title button runs checkAndNextStep, which
 * validates the form. If any attachment still lacks a URL, it detours through requestOssToken and
 * uploadFilesWithToken, and those call it again once the uploads are done. The screen closes
 * itself when an EVENT_ADD_WORK event arrives, which step two posts after a successful submit.
 */
package com.renvolio.classcourse.teacher.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.bigkoo.pickerview.TimePickerView;
import com.cn.belnotix.baselib.util.StringUtil;
import com.cn.belnotix.baselib.util.ToastUtil;
import com.cn.belnotix.baselib.view.ClearEditText;
import com.renvolio.classcourse.teacher.R;
import com.renvolio.classcourse.teacher.bean.ClassCourseInfo;
import com.renvolio.classcourse.teacher.bean.FileInfo;
import com.renvolio.classcourse.teacher.bean.OSSTokenInfo;
import com.renvolio.classcourse.teacher.bean.WorkCondition;
import com.renvolio.classcourse.teacher.util.CommonUtil;
import com.renvolio.classcourse.teacher.common.CommonEvent;
import com.renvolio.classcourse.teacher.common.OSSManager;
import com.renvolio.classcourse.teacher.common.request.ResponseListener;
import com.google.gson.Gson;

import java.util.Calendar;
import java.util.Date;

import org.greenrobot.eventbus.Subscribe;

public class AddWorkActivity extends BaseAddFileActivity implements View.OnClickListener {

    private ClearEditText titleEdit;
    private TextView courseText;
    private ClearEditText scoreEdit;
    private CheckBox formworkCheckBox;
    private TextView overTimeText;
    /**
     * Course context from the intent; its name is shown on screen and it seeds workCondition.
     */
    private ClassCourseInfo classCourseInfo;
    private TimePickerView overTimePicker;
    /**
     * End time chosen in the picker; it stays null until a date is picked, and validation blocks
     * the next step while it is null.
     */
    private Date overTime;

    /**
     * Collects every form value and is handed to step two as a serializable extra, so it must
     * exist before any picker or save path writes to it.
     */
    private WorkCondition workCondition;

    @Override
    protected void initListeners() {
        getRightTextView().setOnClickListener(this);
    }

    @Override
    public TextView getDetailView() {
        return findViewById(R.id.txtDetail);
    }

    @Override
    public TextView getDemandView() {
        return findViewById(R.id.txtDemand);
    }

    @Override
    public TextView getAddFileView() {
        return findViewById(R.id.txtAddFile);
    }

    @Override
    public RecyclerView getFileRecyclerView() {
        return findViewById(R.id.recyclerViewFile);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_work;
    }

    @Override
    protected void initData() {
        titleEdit = findViewById(R.id.edtTxtTitle);
        courseText = findViewById(R.id.txtCourse);
        scoreEdit = findViewById(R.id.edtTxtScore);
        formworkCheckBox = findViewById(R.id.chkBoxFormwork);
        overTimeText = findViewById(R.id.txtOverTime);
    }

    @Override
    protected void afterLayout() {
        // The base call caches the detail, demand and file views and registers for events; the
        // right button text is set after it so "next step" replaces the base "save" label.
        super.afterLayout();
        setTitleText("新建作业");
        setRightTextRes(R.string.txt_next_step);

        classCourseInfo = getSerializableExtra(ClassCourseInfo.class);
        // Without course info no WorkCondition can be built, so the screen closes instead of
        // running with a null workCondition.
        if (classCourseInfo == null) {
            finish();
        } else {
            courseText.setText(classCourseInfo.getCourseName());
            workCondition = new WorkCondition(classCourseInfo);
        }

    }

    /**
     * Validates title, score, detail, requirements and end time in that order and stops with a
     * toast at the first failure. It runs once from the button and again from uploadFilesWithToken
     * after all uploads finish; on that second run every attachment has a URL and the upload check
     * falls through.
     */
    private void checkAndNextStep() {
        //检测是否填写所有必填项目
        String title = titleEdit.getText().toString().trim();
        String score = scoreEdit.getText().toString().trim();
        if (!StringUtil.isNotBlank(title)) {
            ToastUtil.showShortToast("请输入标题！");
            return;
        }
        // The score is optional: a blank value passes, but any non-blank value must satisfy
        // isPositiveNumber.
        if (StringUtil.isNotBlank(score) && !StringUtil.isPositiveNumber(score)) {
            ToastUtil.showShortToast("请输入有效的分数！");
            return;
        }
        if (!StringUtil.isNotBlank(getDetailView().getText().toString())) {
            ToastUtil.showShortToast("请输入作业详情！");
            return;
        }
        if (!StringUtil.isNotBlank(getDemandView().getText().toString())) {
            ToastUtil.showShortToast("请输入作业要求！");
            return;
        }
        if (overTime == null) {
            ToastUtil.showShortToast("请选择结束时间！");
            return;
        }

        //上传文件
        if (StringUtil.isNotEmpty(fileList)) {
            for (FileInfo fileInfo : fileList) {
                if (fileInfo.getUrl() == null) {
                    requestOssToken();
                    return;
                }
            }
        }
        //保存数据，跳转到第二步
        workCondition.setTitle(title);
        workCondition.setScore(score);
        workCondition.setGenerateFormwork(formworkCheckBox.isChecked());
        workCondition.setFileInfoList(fileList);
        workCondition.setWorkDetail(getDetailView().getText().toString());
        workCondition.setWorkDemand(getDemandView().getText().toString());
        launchWithSerializableNow(workCondition, AddWorkStepTwoActivity.class);
    }

    /**
     * The picker is built once and reused. Its starting date comes from overTime only at build
     * time, and its range begins at the moment it was built with no upper bound. The type flags
     * show year, month, day and hour and hide minutes and seconds.
     */
    private void showOverTimePicker() {
        if (overTimePicker == null) {
            Calendar selectedDate = Calendar.getInstance();
            if (overTime != null) {
                selectedDate.setTime(overTime);
            }
            overTimePicker = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
                @Override
                public void onTimeSelect(Date date, View v) {
                    // The date is kept locally for validation and in workCondition, which carries
                    // it to step two.
                    overTimeText.setText(CommonUtil.formatDateToHourChinese(date));
                    overTime = date;
                    workCondition.setOverTime(overTime);
                }

            })
                    .setDate(selectedDate)
                    .setRangDate(Calendar.getInstance(), null)
                    .setType(new boolean[]{true, true, true, true, false, false})
                    .setTitleBgColor(getResources().getColor(R.color.colorPrimary))
                    .setCancelColor(getResources().getColor(R.color.txtColorInPrimary))
                    .setSubmitColor(getResources().getColor(R.color.txtColorInPrimary))
                    .build();
        }
        overTimePicker.show(true);
    }

    @Override
    public void onClick(View v) {
        // Dispatches clicks by view id; only the right title button is attached to this listener
        // in initListeners.
        switch (v.getId()) {
            case R.id.txtTitleRight:
                checkAndNextStep();
                break;
            case R.id.txtAddFile:
                addFile();
                break;
            case R.id.rltOverTime:
                // Hide the keyboard before the picker opens.
                CommonUtil.hideSoftInput(getBaseView());
                showOverTimePicker();
                break;
            case R.id.rltDetail:
                openDetailInput();
                break;
            case R.id.rltDemand:
                openDemandInput();
                break;
        }
    }

    /**
     * Fetches temporary OSS credentials and starts the upload chain. On success the loading
     * indicator stays visible until the chain ends; on error it is hidden here.
     */
    private void requestOssToken() {
        showLoading();
        sendRequest(getRequest().getOSSToken(), new ResponseListener() {
            @Override
            public void onResponseSuccess(String data) {
                OSSTokenInfo tokenInfo = new Gson().fromJson(data, OSSTokenInfo.class);
                uploadFilesWithToken(tokenInfo);
            }

            @Override
            public void onResponseError(int errorCode, String errorMsg) {
                hideLoading();
            }
        });
    }

    /**
     * Uploads pending attachments one at a time. Each call starts the first file with no URL and
     * returns, and the success callback stores the URL and calls this method again. With three
     * pending files it runs four times, and the last pass finds nothing left, hides the loading
     * indicator and re-runs checkAndNextStep. A failure stops the chain, but files already
     * uploaded keep their URLs, so the next attempt uploads only the rest.
     */
    private void uploadFilesWithToken(final OSSTokenInfo tokenInfo) {
        for (final FileInfo fileInfo : fileList) {
            if (fileInfo.getUrl() == null) {
                // A new client is built from the same token for each file.
                OSSManager ossManager = new OSSManager(tokenInfo.getAccessKeyId(), tokenInfo.getAccessKeySecret(), tokenInfo.getSecurityToken());
                ossManager.uploadWithMD5Verify(fileInfo.getPath(), new OSSManager.OSSUploadProgressListener() {
                    @Override
                    public void onUpload(String objectKey, PutObjectRequest request, long byteCount, long totalSize) {

                    }

                    @Override
                    public void onSuccess(String localPath, String objectKey, PutObjectRequest request, PutObjectResult result) {
                        String uploadedFileUrl = CommonUtil.buildOssUrl(objectKey);
                        // Setting the URL is what marks this file as done for both this loop and
                        // the check in checkAndNextStep.
                        fileInfo.setUrl(uploadedFileUrl);
                        CommonUtil.logDebug("上传成功：" + uploadedFileUrl);
                        uploadFilesWithToken(tokenInfo);
                    }

                    @Override
                    public void onFailure(String msg) {
                        ToastUtil.showShortToast("网络错误！");
                        hideLoading();
                    }
                });
                // Returning keeps a single upload in flight; the next one starts from onSuccess.
                return;
            }
        }
        hideLoading();
        checkAndNextStep();
    }

    @Override
    @Subscribe
    public void onCommonEvent(CommonEvent event) {
        // Keep the base handling of detail, demand and audio events before reacting to the
        // work-added event.
        super.onCommonEvent(event);
        switch (event.getEvent()) {
            // Step two posts this after a successful submit, so the first step closes as well.
            case CommonEvent.EVENT_ADD_WORK:
                finish();
                break;
        }
    }
}
