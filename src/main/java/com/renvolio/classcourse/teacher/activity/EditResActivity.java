/*
 * Screen for editing an existing resource that arrives in the launching intent as a ResInfo.
 * afterLayout reads it, sets the publish choice in the ResCondition from whether the resource is
 * already published and from its publish type, and then fills the fields. New group and
 * study-point values come back from other screens as CommonEvent posts, which onCommonEvent
 * handles. The time picker writes the chosen date into both publishDate and the condition. Tapping
 * the right title text runs saveRes, which validates the form, sends the update and, on success,
 * posts the server's ResInfo as EVENT_EDIT_RES before closing.
 */
package com.renvolio.classcourse.teacher.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn.belnotix.baselib.util.ImageLoader;
import com.cn.belnotix.baselib.util.ToastUtil;
import com.cn.belnotix.baselib.util.StringUtil;
import com.cn.belnotix.baselib.view.ClearEditText;
import com.renvolio.classcourse.teacher.BaseActivity;
import com.renvolio.classcourse.teacher.R;
import com.renvolio.classcourse.teacher.bean.GroupInfo;
import com.renvolio.classcourse.teacher.bean.ResCondition;
import com.renvolio.classcourse.teacher.bean.ResInfo;
import com.renvolio.classcourse.teacher.util.CommonUtil;
import com.renvolio.classcourse.teacher.common.CommonEvent;
import com.renvolio.classcourse.teacher.common.request.ResponseListener;
import com.google.gson.Gson;

import java.util.Calendar;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * EditResActivity
 * <p>
 * 编辑资源页面
 *
 */
public class EditResActivity extends BaseActivity implements View.OnClickListener {
    private ImageView icon;
    private ClearEditText titleEdit;
    private TextView groupNameText, studyPointText, publishTimeText;
    private ImageView uploadAndPublishArrow, onlyUploadArrow, handPublishArrow, timePublishArrow;
    private LinearLayout choosePublishLayout, publishTypeLayout, publishTimeLayout;

    /**
     * Publish settings sent with the update: the published flag, the publish type and, for timed
     * publishing, the date. The select methods and the time picker keep it in step with the arrows
     * shown on screen.
     */
    private ResCondition condition = new ResCondition();

    private ResInfo resInfo;
    private ImageLoader imageLoader;
    /**
     * Group sent with the update. It is replaced by a picked group. It becomes null when a group
     * name is typed in instead, and saveRes then sends a null group id with the typed name.
     */
    private GroupInfo selectedGroup;
    private com.bigkoo.pickerview.TimePickerView timePicker;
    /**
     * Last loaded or chosen timed-publish date; it also sets the picker's starting time when the
     * picker is first built.
     */
    private Date publishDate;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit_res;
    }

    @Override
    protected void initData() {
        icon = findViewById(R.id.imgIcon);
        titleEdit = findViewById(R.id.edtTitleName);
        groupNameText = findViewById(R.id.txtGroupName);
        studyPointText = findViewById(R.id.txtStudyPoint);
        uploadAndPublishArrow = findViewById(R.id.arrowUploadAndPublish);
        onlyUploadArrow = findViewById(R.id.arrowOnlyUpload);
        publishTypeLayout = findViewById(R.id.lltPublishType);
        choosePublishLayout = findViewById(R.id.lltChoosePublish);
        handPublishArrow = findViewById(R.id.arrowHandPublish);
        timePublishArrow = findViewById(R.id.arrowTimePublish);
        publishTimeText = findViewById(R.id.txtPublishTime);
        publishTimeLayout = findViewById(R.id.lltPublishTime);
    }

    @Override
    protected void initListeners() {
        getRightTextView().setOnClickListener(this);
    }

    @Override
    protected void afterLayout() {
        // Without a ResInfo extra there is nothing to edit, so the screen closes before any view
        // setup or EventBus registration.
        resInfo = getSerializableExtra(ResInfo.class);
        if (resInfo == null) {
            finish();
            return;
        }

        initBackButton();
        setTitleRes(R.string.txt_edit_res);
        setRightTextRes(R.string.txt_save);

        imageLoader = new ImageLoader(this);
        EventBus.getDefault().register(this);

        // Only the key id is set, so until another group is picked, saveRes sends the original
        // group id along with whatever group name is shown.
        selectedGroup = new GroupInfo();
        selectedGroup.setKeyId(resInfo.getGroupId());

        // A published resource hides the publish choices and keeps only the published flag. An
        // unpublished one defaults to upload-only and restores its type: 0 selects manual
        // publishing, and 1 parses the stored timer into publishDate and shows it to the minute.
        // Any other type value selects neither.
        if (resInfo.isPublish()) {
            choosePublishLayout.setVisibility(View.GONE);
            condition.setPublish(resInfo.isPublish());
        } else {
            choosePublishLayout.setVisibility(View.VISIBLE);
            // This runs before the type switch. It shows the type row, but shows the time row only
            // if the timer arrow is already visible, so in case 1 it is selectTimerPublish that
            // opens the time row.
            selectOnlyUpload();

            switch (resInfo.getPublishType()) {
                case 0:
                    condition.setHandPublish();
                    selectHandPublish();
                    break;
                case 1:
                    Date date = CommonUtil.parseDateTime(resInfo.getTimer());
                    publishTimeText.setText(CommonUtil.formatDateToMinute(date));

                    publishDate = date;
                    condition.setTimerPublish();
                    condition.setPublishData(publishDate);
                    selectTimerPublish();
                    break;
            }
        }

        initViews();
    }

    private void initViews() {
        groupNameText.setText(resInfo.getGroupName());
        titleEdit.setText(resInfo.getName());
        studyPointText.setText(resInfo.getStudyPoint());

        imageLoader.loadImage(icon, resInfo.getPic(), R.mipmap.ic_default_file_detail);
    }

    /**
     * A picked GroupInfo replaces selectedGroup and the shown name; a typed group name clears
     * selectedGroup so no id is sent; a study point text replaces the shown one. Other event ids
     * are ignored.
     */
    @Subscribe
    public void onCommonEvent(CommonEvent event) {
        switch (event.getEvent()) {
            case CommonEvent.EVENT_GROUP_CHECKED:
                selectedGroup = (GroupInfo) event.getData();
                groupNameText.setText(selectedGroup.getName());
                break;
            case CommonEvent.EVENT_GROUP_INPUT:
                selectedGroup = null;
                groupNameText.setText(event.getData().toString());
                break;
            case CommonEvent.EVENT_INPUT_STUDY_POINT:
                studyPointText.setText(event.getData().toString());
                break;
        }
    }

    @Override
    protected void onLoadStateChanged(boolean isRefresh) {

    }

    private void saveRes() {
        // Values are read from the views, not from resInfo, so changes that arrived through events
        // are what gets saved.
        String name = titleEdit.getText().toString().trim(), studyPointStr = studyPointText.getText().toString().trim();
        String groupName = groupNameText.getText().toString().trim(), groupId = null;
        // The published flag is sent as the string "1" or "0".
        String isPublish = condition.isPublish() ? "1" : "0";
        if (selectedGroup != null) {
            groupId = selectedGroup.getKeyId();
        }

        // Checks run in order: group name, then resource name, then, only for an unpublished
        // resource, a chosen publish type and, for timed publishing, a date. The first failure
        // shows a toast and nothing is sent.
        if (!StringUtil.isNotBlank(groupName)) {
            ToastUtil.showShortToast(R.string.error_empty_group);
        } else if (!StringUtil.isNotBlank(name)) {
            ToastUtil.showShortToast(R.string.error_empty_res_name);
        } else {
            if (!condition.isPublish()) {
                if (condition.getPublishType() == null) {
                    ToastUtil.showShortToast("请选择发布方式！");
                    return;
                } else if (condition.getPublishType() == condition.timerPublishType && condition.getPublishDate() == null) {
                    ToastUtil.showShortToast("请选择发布时间！");
                    return;
                }
            }
            showLoading();
            // The request combines the original key id and class id with the edited fields and the
            // condition's publish type and date.
            sendRequest(getRequest().updateRes(resInfo.getKeyId(), resInfo.getClassId(), name, studyPointStr, groupId, groupName, isPublish, condition.getPublishType(), condition.getPublishDate()), new ResponseListener() {
                @Override
                public void onResponseSuccess(String response) {
                    // The response is parsed into a new ResInfo and posted as EVENT_EDIT_RES for
                    // any subscriber before this screen closes.
                    ResInfo resInfo = new Gson().fromJson(response, ResInfo.class);
                    EventBus.getDefault().post(new CommonEvent(resInfo, CommonEvent.EVENT_EDIT_RES));
                    hideLoading();

                    finish();
                }

                @Override
                public void onResponseError(int i, String s) {
                    // On error only the loading indicator is hidden, and the form stays as it is
                    // for another try.
                    hideLoading();
                }
            });
        }
    }

    /**
     * The picker is built once and reused. Its start date comes from publishDate at build time, so
     * later changes to publishDate do not move it.
     */
    private void showTimePicker() {
        if (timePicker == null) {
            Calendar calendar = Calendar.getInstance();
            if (publishDate != null) {
                calendar.setTime(publishDate);
            }
            // The type flags enable year, month, day, hour and minute and hide seconds, which
            // matches the minute-precision text shown.
            timePicker = new com.bigkoo.pickerview.TimePickerView.Builder(this, new com.bigkoo.pickerview.TimePickerView.OnTimeSelectListener() {

                @Override
                public void onTimeSelect(Date date, View v) {
                    // A selection updates the shown text, publishDate and the condition together;
                    // it does not change the publish type.
                    publishTimeText.setText(CommonUtil.formatDateToMinute(date));
                    publishDate = date;

                    condition.setPublishData(publishDate);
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
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.txtTitleRight:
                saveRes();
                break;
            case R.id.rltGroupName:
                // Opens the group chooser with the class id; the chosen or typed group comes back
                // through onCommonEvent.
                launchWithStringNow(resInfo.getClassId(), ChooseGroupActivity.class);
                break;
            case R.id.rltStudyPoint:
                // The current study point is passed as starting text to InputStudyPointActivity,
                // which posts the edited text back as EVENT_INPUT_STUDY_POINT.
                launchWithStringNow(studyPointText.getText().toString().trim(), InputStudyPointActivity.class);
                break;
            case R.id.rltUploadAndPublish:
                // Marks the condition as published and hides both the type and time rows, so
                // saveRes skips the publish-type checks.
                condition.setPublish(true);
                uploadAndPublishArrow.setVisibility(View.VISIBLE);
                onlyUploadArrow.setVisibility(View.GONE);
                publishTypeLayout.setVisibility(View.GONE);
                publishTimeLayout.setVisibility(View.GONE);
                break;
            case R.id.rltOnlyUpload:
                selectOnlyUpload();
                break;
            case R.id.rltHandPublish:
                selectHandPublish();
                break;
            case R.id.rltTimeUpload:
                selectTimerPublish();
                break;
            case R.id.rltPublishTime:
                showTimePicker();
                break;
        }
    }

    private void selectOnlyUpload() {
        condition.setPublish(false);
        uploadAndPublishArrow.setVisibility(View.GONE);
        onlyUploadArrow.setVisibility(View.VISIBLE);
        publishTypeLayout.setVisibility(View.VISIBLE);
        // The time row comes back only if timed publishing was the last type chosen, so returning
        // to upload-only restores the earlier sub-choice.
        if (timePublishArrow.getVisibility() == View.VISIBLE) {
            publishTimeLayout.setVisibility(View.VISIBLE);
        }
    }

    private void selectHandPublish() {
        condition.setHandPublish();
        // Manual publishing needs no time, so the time row is hidden.
        publishTimeLayout.setVisibility(View.GONE);
        handPublishArrow.setVisibility(View.VISIBLE);
        timePublishArrow.setVisibility(View.GONE);
    }

    private void selectTimerPublish() {
        condition.setTimerPublish();
        // Timed publishing shows the time row; saveRes still refuses to send until a date has been
        // picked.
        publishTimeLayout.setVisibility(View.VISIBLE);
        handPublishArrow.setVisibility(View.GONE);
        timePublishArrow.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
