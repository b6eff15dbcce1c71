/*
 * Uploads one local image as a class resource. The incoming ClassCourseInfo must carry a file
 * path, which fills the title with the file name and the preview with the decoded image. The
 * teacher then sets a group, a study point and publish settings. The group and study point arrive
 * through EventBus events, and the publish choice is held in a ResCondition. submit validates the
 * group, the title and the publish fields, then uploadFile sends the file as a multipart part
 * together with the form values. On success the parsed ResInfo is posted in an add event and the
 * screen finishes.
 */
package com.renvolio.classcourse.teacher.activity;

import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.cn.belnotix.baselib.util.StringUtil;
import com.cn.belnotix.baselib.util.ToastUtil;
import com.cn.belnotix.baselib.view.ClearEditText;
import com.renvolio.classcourse.teacher.BaseActivity;
import com.renvolio.classcourse.teacher.R;
import com.renvolio.classcourse.teacher.bean.ClassCourseInfo;
import com.renvolio.classcourse.teacher.bean.GroupInfo;
import com.renvolio.classcourse.teacher.bean.ResCondition;
import com.renvolio.classcourse.teacher.bean.ResInfo;
import com.renvolio.classcourse.teacher.util.CommonUtil;
import com.renvolio.classcourse.teacher.common.CommonEvent;
import com.renvolio.classcourse.teacher.common.request.ResponseListener;
import com.google.gson.Gson;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

import okhttp3.MultipartBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class AddPicActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_pic;
    }

    @Override
    protected void initData() {

        iconImage = findViewById(R.id.imgIcon);
        titleEdit = findViewById(R.id.edtTitleName);
        groupNameText = findViewById(R.id.txtGroupName);
        studyPointText = findViewById(R.id.txtStudyPoint);
        uploadAndPublishArrow = findViewById(R.id.arrowUploadAndPublish);
        onlyUploadArrow = findViewById(R.id.arrowOnlyUpload);
        publishTypeLayout = findViewById(R.id.lltPublishType);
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

        initBackButton();

        setTitleRes(R.string.txt_edit_res);
        setRightTextRes(R.string.txt_save);

        // Both the course info and its file path are required. If either is missing, the screen
        // closes before registering for events or loading the image.
        classCourse = getSerializableExtra(ClassCourseInfo.class);

        if (classCourse == null || !StringUtil.isNotBlank(classCourse.getFileUploadPath())) {
            finish();
        } else {
            EventBus.getDefault().register(this);
            // Runs only after the path check, because initViews reads the path directly.
            initViews();
        }
    }

    private ImageView iconImage;
    private ClearEditText titleEdit;

    /**
     * A picked group keeps its GroupInfo, a typed group name clears it, and the study point is
     * shown as plain text.
     */
    @Subscribe
    public void onCommonEvent(CommonEvent event) {

        switch (event.getEvent()) {

            case CommonEvent.EVENT_GROUP_CHECKED:
                group = (GroupInfo) event.getData();
                groupNameText.setText(group.getName());
                break;

            case CommonEvent.EVENT_INPUT_STUDY_POINT:
                studyPointText.setText(event.getData().toString());
                break;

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
    private ImageView handPublishArrow;
    private ImageView timerPublishArrow;
    private TextView publishTimeText;
    private LinearLayout publishTimeLayout;
    private Date publishDate;
    private TimePickerView timePicker;

    private GroupInfo group;
    private ResCondition resCondition = new ResCondition();

    private void submit(){

        String groupName = groupNameText.getText().toString().trim();
        String studyPoint = studyPointText.getText().toString().trim();
        String title = titleEdit.getText().toString().trim();
        // Null unless a listed group was picked; the name is sent in both cases.
        String groupId = (group!=null)?group.getKeyId():null;
        // "1" means publish now and "0" means upload only.
        String publishFlag = resCondition.isPublish()?"1":"0";

        // Checks run in this order: group name, title, publish type, publish time. The first
        // failure shows a toast and nothing is uploaded.
        if(!StringUtil.isNotBlank(groupName)){
            ToastUtil.showShortToast(R.string.error_empty_group);
            return;
        }

        // The title starts as the file name, so this fails only if the user clears or blanks it.
        if(!StringUtil.isNotBlank(title)){
            ToastUtil.showShortToast(R.string.error_empty_res_name);
            return;
        }

        // The publish type is required only for upload-only, and timed publishing also needs a
        // picked date.
        if(!resCondition.isPublish()){

            if(resCondition.getPublishType()==null){
                ToastUtil.showShortToast("请选择发布方式！");
                return;
            }

            if(resCondition.getPublishType()==resCondition.timerPublishType&&
                    resCondition.getPublishDate()==null){
                ToastUtil.showShortToast("请选择发布时间！");
                return;
            }
        }

        uploadFile(groupId,groupName,title,publishFlag,studyPoint);
    }

    private void uploadFile(String groupId,String groupName,String title,String publishFlag,String studyPoint) {

        showLoading();

        // Wraps the file at the stored path as a multipart part under the form field name "file".
        MultipartBody.Part body = CommonUtil.createFilePart("file", classCourse.getFileUploadPath());

        // Writes the course id and the whole course info to the debug log before the request.
        CommonUtil.logDebug("classCourseInfo.getCourseId():"+classCourse.getCourseId());
        CommonUtil.logDebug("classCourseInfo:"+classCourse);

        // The course id and key id come from the incoming course info, and the remaining values
        // come from submit and resCondition.
        sendRequest(getRequest().uploadRes(classCourse.getCourseId(), title,classCourse.getKeyId(), body,
                groupId,groupName,publishFlag,resCondition.getPublishType(),
                resCondition.getPublishDate(),studyPoint),
                new ResponseListener() {
                    @Override
                    public void onResponseSuccess(String response) {

                        // The response body is parsed into the new ResInfo, which is carried in
                        // the add event that is posted before the screen closes.
                        ResInfo resInfo = new Gson().fromJson(response, ResInfo.class);

                        EventBus.getDefault().post(new CommonEvent(resInfo,CommonEvent.EVENT_ADD_RES));

                        hideLoading();
                        finish();
                    }

                    @Override
                    public void onResponseError(int code, String msg) {
                        // On failure only the loader is hidden, and the form keeps its values for
                        // a retry.
                        hideLoading();
                    }
                });
    }

    /**
     * The title defaults to the file name with its extension; for example, a path ending in
     * /photos/cat.jpg gives cat.jpg. If the image cannot be decoded, decodeFile returns null and
     * the view shows no image.
     */
    private void initViews(){

        titleEdit.setText(new File(classCourse.getFileUploadPath()).getName());
        iconImage.setImageBitmap(BitmapFactory.decodeFile(classCourse.getFileUploadPath()));
    }

    @Override
    protected void onLoadStateChanged(boolean isRefresh) {

    }

    private ClassCourseInfo classCourse;

    /**
     * Built once and then reused. The start date comes from publishDate at build time, or from the
     * current time if none is set.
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

                    // Stores the pick both in publishDate and in resCondition, which submit
                    // validates and sends.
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
                // Opens the group chooser with the course key id, and the choice comes back as a
                // group event.
                launchWithStringNow(classCourse.getKeyId(), ChooseGroupActivity.class);
                break;

            case R.id.rltStudyPoint:
                // Passes the current study point text, and the entered value returns through the
                // study point event.
                launchWithStringExtra(studyPointText.getText().toString().trim(),this,InputStudyPointActivity.class);
                break;

            case R.id.rltPublishTime:
                showTimePicker();
                break;

            case R.id.txtTitleRight:
                submit();
                break;

            case R.id.rltOnlyUpload:
                // Upload only shows the type row. It restores the time row only when timed
                // publishing was the last choice, read from the timer arrow's visibility.
                resCondition.setPublish(false);
                uploadAndPublishArrow.setVisibility(View.GONE);
                onlyUploadArrow.setVisibility(View.VISIBLE);
                publishTypeLayout.setVisibility(View.VISIBLE);

                if(timerPublishArrow.getVisibility()==View.VISIBLE){
                    publishTimeLayout.setVisibility(View.VISIBLE);
                }
                break;

            case R.id.rltUploadAndPublish:
                // Publish now hides both the type row and the time row, and submit skips their
                // checks.
                resCondition.setPublish(true);
                uploadAndPublishArrow.setVisibility(View.VISIBLE);
                onlyUploadArrow.setVisibility(View.GONE);
                publishTypeLayout.setVisibility(View.GONE);
                publishTimeLayout.setVisibility(View.GONE);
                break;

            case R.id.rltHandPublish:
                // Manual publish hides the time row, and any date already picked is left in place.
                resCondition.setHandPublish();
                publishTimeLayout.setVisibility(View.GONE);
                handPublishArrow.setVisibility(View.VISIBLE);
                timerPublishArrow.setVisibility(View.GONE);
                break;

            case R.id.rltTimeUpload:
                // Timed publish shows the time row, and submit then requires a date from the
                // picker.
                resCondition.setTimerPublish();
                publishTimeLayout.setVisibility(View.VISIBLE);
                handPublishArrow.setVisibility(View.GONE);
                timerPublishArrow.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }
}
