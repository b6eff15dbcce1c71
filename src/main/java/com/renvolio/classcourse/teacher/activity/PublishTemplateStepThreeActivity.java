/*
 * Final step of publishing from a template. The user chooses between uploading and publishing at
 * once or uploading only, and for upload only between manual and timed publishing, with a date
 * picked in a time picker. onClick writes each choice into the WorkCondition received from the
 * intent and mirrors it through arrow and section visibility. The title-bar right text triggers
 * submit, which checks the choices, and uploadWork, which sends the WorkCondition fields in one
 * dealWork request. On success uploadWork posts EVENT_ADD_WORK_BY_TEMPLATE on EventBus once for
 * each created work, then closes.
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

public class PublishTemplateStepThreeActivity extends BaseActivity implements View.OnClickListener{

    private RelativeLayout uploadAndPublishLayout;

    /**
     * Each arrow marks the chosen option of its pair; onClick shows one arrow and hides its
     * partner.
     */
    private ImageView uploadAndPublishArrow;

    private RelativeLayout onlyUploadLayout;

    private ImageView onlyUploadArrow;

    /**
     * Visible only in upload-only mode.
     */
    private LinearLayout publishTypeLayout;

    private RelativeLayout handPublishLayout;

    private ImageView handPublishArrow;

    private RelativeLayout timerUploadLayout;

    private ImageView timerPublishArrow;

    /**
     * Visible only in upload-only mode when timed publishing is chosen.
     */
    private LinearLayout publishTimeLayout;

    private RelativeLayout publishTimeRow;

    private TextView publishTimeText;

    private ImageView publishTimeArrow;

    /**
     * Carries everything from the earlier steps. onClick and the time picker change it here, and
     * uploadWork sends it.
     */
    private WorkCondition workCondition;

    /**
     * 时间选择器控件
     */
    private TimePickerView timePicker;

    /**
     * 描述将要发布的时间
     */
    private Date publishDate;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_publish_work_formwork_step_three;
    }

    @Override
    protected void initData() {
        uploadAndPublishLayout = (RelativeLayout) findViewById(R.id.rltUploadAndPublish);
        uploadAndPublishArrow = (ImageView) findViewById(R.id.arrowUploadAndPublish);
        onlyUploadLayout = (RelativeLayout) findViewById(R.id.rltOnlyUpload);
        onlyUploadArrow = (ImageView) findViewById(R.id.arrowOnlyUpload);
        publishTypeLayout = (LinearLayout) findViewById(R.id.lltPublishType);
        handPublishLayout = (RelativeLayout) findViewById(R.id.rltHandPublish);
        handPublishArrow = (ImageView) findViewById(R.id.arrowHandPublish);
        timerUploadLayout = (RelativeLayout) findViewById(R.id.rltTimeUpload);
        timerPublishArrow = (ImageView) findViewById(R.id.arrowTimePublish);
        publishTimeLayout = (LinearLayout) findViewById(R.id.lltPublishTime);
        publishTimeRow = (RelativeLayout) findViewById(R.id.rltPublishTime);
        publishTimeText = (TextView) findViewById(R.id.txtPublishTime);
        publishTimeArrow = (ImageView) findViewById(R.id.arrowPublishTime);
    }

    @Override
    protected void initListeners() {
        // Only this view is registered here; onClick sends it to submit through the
        // R.id.txtTitleRight case.
        getRightTextView().setOnClickListener(this);
    }

    @Override
    protected void afterLayout() {
        // The other methods use workCondition without a null check, so they depend on this early
        // finish.
        workCondition = getSerializableExtra(WorkCondition.class);
        if(workCondition == null){
            finish();
            return;
        }
        setRightTextRes(R.string.txt_sure);
        initBackButton();
        setTitleText("新建作业");
    }

    @Override
    protected void onLoadStateChanged(boolean isRefresh) {

    }

    /**
     * 时间选择器
     */
    private void showTimePicker(){
        // The picker is built once and reused, so publishDate sets its start date only on the
        // first build. Selection starts at the current time with no upper limit, and the type
        // flags show year, month, day and hour but hide minutes and seconds.
        if(timePicker == null){
            Calendar startDate = Calendar.getInstance();
            if(publishDate != null)
                startDate.setTime(publishDate);
            timePicker = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
                @Override
                public void onTimeSelect(Date date, View v) {
                    // The chosen date is kept both in publishDate and in workCondition, which is
                    // where submit and uploadWork read it.
                    publishTimeText.setText(CommonUtil.formatDateToHourChinese(date));
                    publishDate = date;
                    workCondition.setPublishData(publishDate);
                }
            }).setDate(startDate).setRangDate(Calendar.getInstance(),null)
                    .setType(new boolean []{true, true, true, true, false, false}).setTitleBgColor(getResources().getColor(R.color.colorPrimary))
                    .setCancelColor(getResources().getColor(R.color.txtColorInPrimary)).setSubmitColor(getResources().getColor(R.color.txtColorInPrimary)).build();
        }
        timePicker.show(true);
    }

    /**
     * 提交发布作业
     */
    private void submit(){
        // Publish-now skips the type and date checks. In upload-only mode a type is required, and
        // the timed type also needs a date.
        if(workCondition.isPublish()){
            uploadWork();
        }else{
            if(workCondition.getPublishType() == null){
                ToastUtil.showShortToast("请选择发布方式！");
                return;
            }else if(workCondition.getPublishType() == workCondition.timerPublishType){
                if(workCondition.getPublishDate() == null){
                    ToastUtil.showShortToast("请选择发布时间！");
                    return;
                }
            }
            uploadWork();
        }
    }

    private void uploadWork(){
        // The end time is checked here, so it is required on both paths of submit.
        if(workCondition.getOverTime() == null){
            ToastUtil.showShortToast("请设置结束时间！");
            return;
        }
        String publish = "0";
        if(workCondition.isPublish()){
            publish = "1";
        }
        showLoading();
        // The course id falls back to the template's own when the WorkCondition has none. The file
        // list is converted to JSON, and the boolean flags are sent as "1" or "0".
        sendRequest(getRequest().dealWork(null,workCondition.getTitle(),
                workCondition.getScore(),
                workCondition.getWorkDetail(),
                workCondition.getWorkDemand(),
                workCondition.getClassListIds(),
                workCondition.getCourseId() != null ? workCondition.getCourseId() : workCondition.getTemplateInfo().getCourseId(),
                workCondition.getOverDataTime(),
                publish, //是否直接发布，默认为0(不发布)
                getUserInfo().getKeyId(),
                workCondition.getPublishType(),
                workCondition.getPublishDateTime(),
                CommonUtil.toTemplateFilesJson(workCondition.getFileInfoList()),
                workCondition.isGenerateFormwork() ? "1" : "0"), new ResponseListener(){
            @Override
            public void onResponseSuccess(String response) {
                ToastUtil.showShortToast("发布成功！");
                WorkInfo workInfo = new Gson().fromJson(response, WorkInfo.class);
                // 没有返回keyId时，按keyIdList逐个发出发布成功事件
                if(workInfo.getKeyId() == null){
                    if(StringUtil.isNotEmpty(workInfo.getKeyIdList())){
                        for(String keyId : workInfo.getKeyIdList()){
                            // Each event gets a freshly parsed WorkInfo, so subscribers never
                            // share one changed object. For example, a keyIdList of two ids posts
                            // two events, each carrying its own keyId.
                            WorkInfo info = new Gson().fromJson(response, WorkInfo.class);
                            info.setKeyId(keyId);
                            EventBus.getDefault().post(new CommonEvent(info, CommonEvent.EVENT_ADD_WORK_BY_TEMPLATE));
                        }
                    }
                }else{
                    EventBus.getDefault().post(new CommonEvent(workInfo, CommonEvent.EVENT_ADD_WORK_BY_TEMPLATE));
                }
                // Under the default EventBus thread mode, these posts are delivered before this
                // line runs, so step one has already been asked to finish when this screen closes.
                hideLoading();
                finish();
            }

            @Override
            public void onResponseError(int errorCode, String errorMsg) {
                // Only the overlay is hidden; the choices stay, so the user can submit again.
                hideLoading();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // In publish-now mode submit skips the type and date checks, so both sections are
            // hidden.
            case R.id.rltUploadAndPublish:
                workCondition.setPublish(true);
                uploadAndPublishArrow.setVisibility(View.VISIBLE);
                onlyUploadArrow.setVisibility(View.GONE);
                publishTypeLayout.setVisibility(View.GONE);
                publishTimeLayout.setVisibility(View.GONE);
                break;
            case R.id.rltOnlyUpload:
                workCondition.setPublish(false);
                uploadAndPublishArrow.setVisibility(View.GONE);
                onlyUploadArrow.setVisibility(View.VISIBLE);
                publishTypeLayout.setVisibility(View.VISIBLE);
                // Going back to upload-only reopens the time section only if timed publishing was
                // the last type chosen, which is read from the arrow's visibility.
                if(timerPublishArrow.getVisibility() == View.VISIBLE)
                    publishTimeLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.rltHandPublish:
                // Only the type changes; an earlier picked date stays in publishDate and in the
                // picker.
                workCondition.setHandPublish();
                publishTimeLayout.setVisibility(View.GONE);
                handPublishArrow.setVisibility(View.VISIBLE);
                timerPublishArrow.setVisibility(View.GONE);
                break;
            case R.id.rltTimeUpload:
                workCondition.setTimerPublish();
                publishTimeLayout.setVisibility(View.VISIBLE);
                handPublishArrow.setVisibility(View.GONE);
                timerPublishArrow.setVisibility(View.VISIBLE);
                break;
            case R.id.rltPublishTime:
                showTimePicker();
                break;
            case R.id.txtTitleRight:
                submit();
                break;
        }
    }
}
