/*
 * Runs the second step of adding cloud resources. It takes the AddCloudResCondition built by the
 * first step, collects a group, a study point and publish settings, and sends everything in one
 * addCloudRes request. The group and the study point come back from other screens as EventBus
 * events. The publish choice is kept in a ResCondition and mirrored by the visibility of arrows
 * and layouts. submit requires a group name; for upload-only it also requires a publish type, plus
 * a date for timed publishing. On success it posts an add event, which also closes the first step,
 * and then finishes.
 */
package com.renvolio.classcourse.teacher.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.cn.belnotix.baselib.util.StringUtil;
import com.cn.belnotix.baselib.util.ToastUtil;
import com.renvolio.classcourse.teacher.BaseActivity;
import com.renvolio.classcourse.teacher.R;
import com.renvolio.classcourse.teacher.bean.AddCloudResCondition;
import com.renvolio.classcourse.teacher.bean.GroupInfo;
import com.renvolio.classcourse.teacher.bean.ResCondition;
import com.renvolio.classcourse.teacher.util.CommonUtil;
import com.renvolio.classcourse.teacher.common.CommonEvent;
import com.renvolio.classcourse.teacher.common.request.ResponseListener;

import java.util.Calendar;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class AddCloudResStepTwoActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit_cloud_res;
    }

    @Override
    protected void initData() {

        groupNameText = findViewById(R.id.txtGroupName);
        studyPointText = findViewById(R.id.txtStudyPoint);
        uploadAndPublishArrow = findViewById(R.id.arrowUploadAndPublish);
        onlyUploadArrow = findViewById(R.id.arrowOnlyUpload);
        publishTypeLayout = findViewById(R.id.lltPublishType);
        choosePublishLayout = findViewById(R.id.lltChoosePublish);
        handPublishArrow = findViewById(R.id.arrowHandPublish);
        timerPublishArrow = findViewById(R.id.arrowTimePublish);
        publishTimeText = findViewById(R.id.txtPublishTime);
        publishTimeLayout = findViewById(R.id.lltPublishTime);
    }

    @Override
    protected void initListeners() {
        getRightTextView().setOnClickListener(this);
    }

    @Override
    protected void afterLayout() {

        // Without the condition from step one there are no resource ids to send, so the screen
        // closes before registering for events.
        condition = getSerializableExtra(AddCloudResCondition.class);
        if (condition == null) {
            finish();
        } else {

            initBackButton();
            setTitleRes(R.string.txt_cloud_res);
            setRightTextRes(R.string.txt_save);

            EventBus.getDefault().register(this);
        }
    }

    private AddCloudResCondition condition;

    @Subscribe
    public void onCommonEvent(CommonEvent event) {

        switch (event.getEvent()){

            // A group picked from the list keeps its GroupInfo, so its key id can be sent.
            case CommonEvent.EVENT_GROUP_CHECKED:
                group = (GroupInfo) event.getData();
                groupNameText.setText(group.getName());
                break;

            case CommonEvent.EVENT_INPUT_STUDY_POINT:
                studyPointText.setText(event.getData().toString());
                break;

            // A typed-in group name clears any picked group, so the request carries the name with
            // a null group id.
            case CommonEvent.EVENT_GROUP_INPUT:
                group = null;
                groupNameText.setText(event.getData().toString());
                break;
        }
    }

    private TextView groupNameText;
    private TextView studyPointText;
    private ImageView uploadAndPublishArrow;
    private ImageView onlyUploadArrow;
    private LinearLayout publishTypeLayout;
    private LinearLayout choosePublishLayout;
    private ImageView handPublishArrow;
    private ImageView timerPublishArrow;
    private TextView publishTimeText;
    private LinearLayout publishTimeLayout;
    private Date publishDate;
    private TimePickerView timePicker;

    private GroupInfo group;
    private ResCondition resCondition = new ResCondition();

    @Override
    protected void onLoadStateChanged(boolean isRefresh) {}

    private void submit(){

        String studyPoint = studyPointText.getText().toString().trim();
        String groupName = groupNameText.getText().toString().trim();
        // groupId is null unless a listed group was picked, while groupName is sent in both cases.
        String groupId = (group!=null)?group.getKeyId():null;
        // The publish choice is encoded as "1" for publish now and "0" for upload only.
        String publishFlag = resCondition.isPublish()?"1":"0";

        // Checks run in this order: group name, then publish type, then publish time. The first
        // failure shows a toast and nothing is sent.
        if(!StringUtil.isNotBlank(groupName)){
            ToastUtil.showShortToast(R.string.error_empty_group);
            return;
        }

        // The publish type and time are checked only for upload-only. Publish-now skips both
        // checks.
        if(!resCondition.isPublish()){

            if(resCondition.getPublishType()==null){
                ToastUtil.showShortToast("请选择发布方式！");
                return;
            }

            // A timed publish without a picked time is rejected, while manual publish needs no
            // date.
            if(resCondition.getPublishType()==resCondition.timerPublishType&&
                    resCondition.getPublishDate()==null){
                ToastUtil.showShortToast("请选择发布时间！");
                return;
            }
        }

        showLoading();

        // The course unique id, resource ids and class id come from step one. The other values
        // come from this screen's fields and resCondition.
        sendRequest(getRequest().addCloudRes(condition.getCourseUUID(),condition.getResIdList(),condition.getClassId(),
                studyPoint,groupId,groupName,publishFlag,resCondition.getPublishType(),
                resCondition.getPublishDate()),
                new ResponseListener() {
                    @Override
                    public void onResponseSuccess(String response) {

                        // Posted before finishing so that step one, which subscribes to this
                        // event, closes too.
                        EventBus.getDefault().post(new CommonEvent(CommonEvent.EVENT_ADD_CLOUD_RES));

                        hideLoading();
                        finish();
                    }

                    @Override
                    public void onResponseError(int code, String msg) {
                        // On failure the loader is hidden and the form keeps its values for
                        // another try.
                        hideLoading();
                    }
                });
    }

    /**
     * The picker is built once and then reused, so its start date is set only at build time:
     * publishDate if one exists, otherwise the current time.
     */
    private void showTimePicker() {

        if (timePicker == null) {

            Calendar calendar = Calendar.getInstance();
            if (publishDate != null) {
                calendar.setTime(publishDate);
            }

            timePicker = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
                @Override
                public void onTimeSelect(Date date, View v) {

                    // Shows the picked time to the minute and stores it both in publishDate and in
                    // resCondition, which submit validates and sends.
                    publishTimeText.setText(CommonUtil.formatDateToMinute(date));

                    publishDate = date;
                    resCondition.setPublishData(publishDate);
                }
            }).setDate(calendar)
                    .setType(new boolean[]{true, true, true, true, true, false})
                    .setTitleBgColor(getResources().getColor(R.color.colorPrimary))
                    .setCancelColor(getResources().getColor(R.color.txtColorInPrimary))
                    .setSubmitColor(getResources().getColor(R.color.txtColorInPrimary))
                    .build();
        }

        timePicker.show(true);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){

            case R.id.rltGroupName:
                // The group chooser receives the class id from step one and answers through a
                // group event.
                launchWithStringNow(condition.getClassId(), ChooseGroupActivity.class);
                break;

            case R.id.rltStudyPoint:
                // Passes the current study point text, and the entered value returns through the
                // study point event.
                launchWithStringNow(studyPointText.getText().toString().trim(),InputStudyPointActivity.class);
                break;

            case R.id.rltPublishTime:
                showTimePicker();
                break;

            case R.id.txtTitleRight:
                submit();
                break;

            case R.id.rltOnlyUpload:
                selectOnlyUpload();
                break;

            case R.id.rltUploadAndPublish:
                // Publish now hides both the publish type row and the publish time row.
                resCondition.setPublish(true);
                uploadAndPublishArrow.setVisibility(View.VISIBLE);
                onlyUploadArrow.setVisibility(View.GONE);
                publishTypeLayout.setVisibility(View.GONE);
                publishTimeLayout.setVisibility(View.GONE);
                break;

            case R.id.rltHandPublish:
                selectHandPublish();
                break;

            case R.id.rltTimeUpload:
                selectTimerPublish();
                break;
        }
    }

    /**
     * Upload only shows the publish type row. It reopens the time row only if timed publishing was
     * chosen before, which it reads from the timer arrow's visibility.
     */
    private void selectOnlyUpload() {

        resCondition.setPublish(false);
        uploadAndPublishArrow.setVisibility(View.GONE);
        onlyUploadArrow.setVisibility(View.VISIBLE);
        publishTypeLayout.setVisibility(View.VISIBLE);

        if(timerPublishArrow.getVisibility()==View.VISIBLE){
            publishTimeLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Manual publish hides the time row, and a date that was already picked stays in publishDate.
     */
    private void selectHandPublish() {

        resCondition.setHandPublish();
        publishTimeLayout.setVisibility(View.GONE);
        handPublishArrow.setVisibility(View.VISIBLE);
        timerPublishArrow.setVisibility(View.GONE);
    }

    /**
     * Timed publish shows the time row; the date itself is set only through the picker.
     */
    private void selectTimerPublish() {

        resCondition.setTimerPublish();
        publishTimeLayout.setVisibility(View.VISIBLE);
        handPublishArrow.setVisibility(View.GONE);
        timerPublishArrow.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }
}
