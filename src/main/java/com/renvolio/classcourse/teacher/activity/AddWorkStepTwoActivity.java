/*
 * Runs the second step of creating an assignment on the WorkCondition built in step one. The user
 * chooses between publishing now and only uploading; for upload-only, they also choose manual or
 * timed publishing with a publish time. Row clicks in onClick update workCondition and toggle
 * arrow markers and sections, and the arrow visibilities also serve as the remembered selection.
 * The confirm button goes through checkPublishAndSubmit to submitWork, which sends every collected
 * field in one dealWork request. On success it posts an EVENT_ADD_WORK event for each created work
 * item and finishes, which also closes step one.
 */
package com.renvolio.classcourse.teacher.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.cn.belnotix.baselib.util.StringUtil;
import com.cn.belnotix.baselib.util.ToastUtil;
import com.renvolio.classcourse.teacher.BaseActivity;
import com.renvolio.classcourse.teacher.R;
import com.renvolio.classcourse.teacher.bean.WorkCondition;
import com.renvolio.classcourse.teacher.bean.WorkInfo;
import com.renvolio.classcourse.teacher.util.CommonUtil;
import com.renvolio.classcourse.teacher.common.CommonEvent;
import com.renvolio.classcourse.teacher.common.request.ResponseListener;
import com.google.gson.Gson;

import java.util.Calendar;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;

public class AddWorkStepTwoActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout publishAndUploadLayout;
    private ImageView publishAndUploadArrow;
    private ImageView onlyUploadArrow;
    private LinearLayout publishTypeLayout;
    private RelativeLayout handPublishLayout;
    private ImageView handPublishArrow;
    private RelativeLayout timeUploadLayout;
    private ImageView timePublishArrow;
    private RelativeLayout onlyUploadLayout;
    private LinearLayout publishTimeLayout;
    private RelativeLayout publishTimeRow;
    private TextView publishTimeText;
    private TextView selectCountText;
    private ImageView publishTimeArrow;

    /**
     * Carries everything from step one; this screen adds the publish choice and the publish date
     * before submitting.
     */
    private WorkCondition workCondition;
    private TimePickerView publishTimePicker;
    /**
     * Chosen timed-publish date; it also presets the picker when the picker is first built.
     */
    private Date publishDate;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_res_step_two;
    }

    @Override
    protected void initData() {
        publishAndUploadLayout = findViewById(R.id.rltUploadAndPublish);
        publishAndUploadArrow = findViewById(R.id.arrowUploadAndPublish);
        onlyUploadLayout = findViewById(R.id.rltOnlyUpload);
        onlyUploadArrow = findViewById(R.id.arrowOnlyUpload);
        publishTypeLayout = findViewById(R.id.lltPublishType);
        handPublishLayout = findViewById(R.id.rltHandPublish);
        handPublishArrow = findViewById(R.id.arrowHandPublish);
        timeUploadLayout = findViewById(R.id.rltTimeUpload);
        timePublishArrow = findViewById(R.id.arrowTimePublish);
        publishTimeLayout = findViewById(R.id.lltPublishTime);
        publishTimeRow = findViewById(R.id.rltPublishTime);
        publishTimeText = findViewById(R.id.txtPublishTime);
        selectCountText = findViewById(R.id.txtSelectCount);
        publishTimeArrow = findViewById(R.id.arrowPublishTime);
    }

    @Override
    protected void initListeners() {
        getRightTextView().setOnClickListener(this);
    }

    @Override
    protected void afterLayout() {
        workCondition = getSerializableExtra(WorkCondition.class);
        // Finishing when the extra is missing keeps the click handlers from using a null
        // workCondition.
        if (workCondition == null) {
            finish();
        } else {
            setRightTextRes(R.string.txt_sure);
            initBackButton();
            setTitleText("发布作业");
            // Shows the attachment count, treating a null list as zero; two files give "已选中2个附件".
            selectCountText.setText("已选中" + (workCondition.getFileInfoList() == null ? 0 : workCondition.getFileInfoList().size()) + "个附件");
        }
    }

    @Override
    protected void onLoadStateChanged(boolean isRefresh) {

    }

    /**
     * Built once and reused. It starts at publishDate if one is set, cannot go earlier than the
     * moment it was built, and shows only year through hour.
     */
    private void showPublishTimePicker() {
        if (publishTimePicker == null) {
            Calendar selectedDate = Calendar.getInstance();
            if (publishDate != null) {
                selectedDate.setTime(publishDate);
            }
            publishTimePicker = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
                @Override
                public void onTimeSelect(Date date, View v) {
                    publishTimeText.setText(CommonUtil.formatDateToHourChinese(date));
                    publishDate = date;
                    // Keep the date in workCondition so the timed-publish check in
                    // checkPublishAndSubmit can see it.
                    workCondition.setPublishData(publishDate);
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
        publishTimePicker.show(true);
    }

    /**
     * Publishing now needs no further choice. Upload-only requires a publish type, and the timed
     * type also requires a publish date; any other type submits directly.
     */
    private void checkPublishAndSubmit() {
        if (workCondition.isPublish()) {
            submitWork();
        } else {
            if (workCondition.getPublishType() == null) {
                ToastUtil.showShortToast("请选择发布方式！");
            } else if (workCondition.getPublishType() == workCondition.timerPublishType) {
                if (workCondition.getPublishDate() == null) {
                    ToastUtil.showShortToast("请选择发布时间！");
                } else {
                    submitWork();
                }
            } else {
                submitWork();
            }
        }
    }

    private void submitWork() {
        // The end time from step one is checked again, and submission is refused without it.
        if (workCondition.getOverTime() == null) {
            ToastUtil.showShortToast("请设置结束时间！");
        } else {
            showLoading();
            // Boolean choices are sent to the server as "1" or "0" strings, like the template flag
            // at the end of the argument list.
            final String isPublishWork = workCondition.isPublish() ? "1" : "0";
            sendRequest(getRequest().dealWork(
                    workCondition.getKeyId(),
                    workCondition.getTitle(),
                    workCondition.getScore(),
                    workCondition.getWorkDetail(),
                    workCondition.getWorkDemand(),
                    workCondition.getClassId(),
                    workCondition.getCourseId(),
                    workCondition.getOverDataTime(),
                    isPublishWork,
                    getUserInfo().getKeyId(),
                    workCondition.getPublishType(),
                    workCondition.getPublishDateTime(),
                    CommonUtil.toTemplateFilesJson(workCondition.getFileInfoList()),
                    workCondition.isGenerateFormwork() ? "1" : "0"
            ), new ResponseListener() {
                @Override
                public void onResponseSuccess(String data) {
                    ToastUtil.showShortToast("发布成功！");

                    // The response carries either a single keyId or, when that is null, a
                    // keyIdList of created works.
                    WorkInfo workInfo = new Gson().fromJson(data, WorkInfo.class);
                    if (workInfo.getKeyId() != null) {
                        EventBus.getDefault().post(new CommonEvent(workInfo, CommonEvent.EVENT_ADD_WORK));
                    } else if (StringUtil.isNotEmpty(workInfo.getKeyIdList())) {
                        // For each key, the JSON is parsed again so every event gets its own
                        // WorkInfo differing only in keyId; three keys post three events.
                        for (String key : workInfo.getKeyIdList()) {
                            WorkInfo newWorkInfo = new Gson().fromJson(data, WorkInfo.class);
                            newWorkInfo.setKeyId(key);
                            EventBus.getDefault().post(new CommonEvent(newWorkInfo, CommonEvent.EVENT_ADD_WORK));
                        }
                    }

                    // Finishing here, together with step one's handler for the same event, closes
                    // both steps.
                    hideLoading();
                    finish();
                }

                @Override
                public void onResponseError(int errorCode, String errorMsg) {
                    // An error only hides the loading indicator; the screen stays open so the user
                    // can confirm again.
                    hideLoading();
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txtTitleRight:
                checkPublishAndSubmit();
                break;
            case R.id.rltUploadAndPublish:
                // Publishing now hides both the publish type section and the publish time row,
                // because neither applies.
                workCondition.setPublish(true);
                publishAndUploadArrow.setVisibility(View.VISIBLE);
                onlyUploadArrow.setVisibility(View.GONE);
                publishTypeLayout.setVisibility(View.GONE);
                publishTimeLayout.setVisibility(View.GONE);
                break;
            case R.id.rltOnlyUpload:
                // Upload-only shows the type section, and brings the time row back only if timed
                // publishing was the last type chosen, judged by its arrow.
                workCondition.setPublish(false);
                publishAndUploadArrow.setVisibility(View.GONE);
                onlyUploadArrow.setVisibility(View.VISIBLE);
                publishTypeLayout.setVisibility(View.VISIBLE);
                if (timePublishArrow.getVisibility() == View.VISIBLE)
                    publishTimeLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.rltHandPublish:
                // Manual publishing needs no time, so the time row is hidden.
                workCondition.setHandPublish();
                publishTimeLayout.setVisibility(View.GONE);
                handPublishArrow.setVisibility(View.VISIBLE);
                timePublishArrow.setVisibility(View.GONE);
                break;
            case R.id.rltTimeUpload:
                // Timed publishing shows the time row so a date can be picked before confirming.
                workCondition.setTimerPublish();
                publishTimeLayout.setVisibility(View.VISIBLE);
                handPublishArrow.setVisibility(View.GONE);
                timePublishArrow.setVisibility(View.VISIBLE);
                break;
            case R.id.rltPublishTime:
                showPublishTimePicker();
                break;
        }
    }
}
