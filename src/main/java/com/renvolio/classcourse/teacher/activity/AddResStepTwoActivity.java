/*
 * Second step of publishing resources: shows how many resources were picked and records how they
 * are released. The choice is upload-and-publish now, or upload only with either manual or timed
 * publishing, the timed case needing a date from a time picker. Each tap writes the choice into
 * the ResCondition passed from step one and toggles arrow and section visibility to match. Confirm
 * runs publish, which validates the choice and calls importRes with "1" or with "0" plus the
 * publish type and, for timed, the date. On success it posts EVENT_RES_IMPORT_SUCCESS, so step one
 * also closes, then finishes.
 */
package com.renvolio.classcourse.teacher.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.cn.belnotix.baselib.util.ToastUtil;
import com.renvolio.classcourse.teacher.BaseActivity;
import com.renvolio.classcourse.teacher.R;
import com.renvolio.classcourse.teacher.bean.ResCondition;
import com.renvolio.classcourse.teacher.util.CommonUtil;
import com.renvolio.classcourse.teacher.common.CommonEvent;
import com.renvolio.classcourse.teacher.common.request.ResponseListener;

import java.util.Calendar;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;

public class AddResStepTwoActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout uploadAndPublishLayout;
    private ImageView uploadAndPublishArrow;
    private RelativeLayout onlyUploadLayout;
    private ImageView onlyUploadArrow;
    private LinearLayout publishTypeLayout;
    private RelativeLayout handPublishLayout;
    private ImageView handPublishArrow;
    private RelativeLayout timeUploadLayout;
    private ImageView timePublishArrow;
    private LinearLayout publishTimeLayout;
    private RelativeLayout publishTimeRow;
    private TextView publishTimeText;
    private TextView selectCountText;
    private ImageView publishTimeArrow;
    private TimePickerView timePicker;
    /**
     * Last time chosen in the picker; it is also copied into condition, which is what publish
     * reads.
     */
    private Date publishDate;
    /**
     * Shared request state from step one: class-course, resource ids, and the publish mode, type
     * and date set on this screen.
     */
    private ResCondition condition;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_res_step_two;
    }

    @Override
    protected void initData() {
        uploadAndPublishLayout = findViewById(R.id.rltUploadAndPublish);
        uploadAndPublishArrow = findViewById(R.id.arrowUploadAndPublish);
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
        // Without a ResCondition extra nothing can be published, so the screen closes at once.
        condition = getSerializableExtra(ResCondition.class);
        if (condition == null) {
            finish();
        } else {
            setRightTextRes(R.string.txt_sure);
            initBackButton();
            setTitleText("已选中资源");
            // The count shown comes from condition.getResInfoList(), while the request later sends
            // condition.getResIdList().
            selectCountText.setText("已选中" + condition.getResInfoList().size() + "个资源");
        }
    }

    /**
     * Nothing is fetched on this screen, so reload requests do nothing.
     */
    @Override
    protected void onLoadStateChanged(boolean isRefresh) {
    }

    /**
     * The picker is built once and reused, so later opens keep its previous state.
     */
    private void showTimePicker() {
        if (timePicker == null) {
            Calendar calendar = Calendar.getInstance();
            if (publishDate != null) {
                calendar.setTime(publishDate);
            }
            // Picking a time updates the label, the field and the condition together, keeping what
            // is shown equal to what publish sends.
            timePicker = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
                @Override
                public void onTimeSelect(Date date, View v) {
                    publishTimeText.setText(CommonUtil.formatDateToMinute(date));
                    publishDate = date;
                    condition.setPublishData(publishDate);
                }
            }).setDate(calendar).setType(new boolean[]{true, true, true, true, true, false})
                    .setTitleBgColor(getResources().getColor(R.color.colorPrimary))
                    .setCancelColor(getResources().getColor(R.color.txtColorInPrimary))
                    .setSubmitColor(getResources().getColor(R.color.txtColorInPrimary)).build();
        }
        timePicker.show(true);
    }

    /**
     * Validation follows the chosen mode: publish-now needs nothing more; upload-only needs a
     * type; the timed type also needs a date. Each failed check shows a toast and sends nothing.
     */
    private void publish() {
        if (condition.isPublish()) {
            showLoading();
            // "1" imports and publishes immediately, so no type or date is passed.
            sendRequest(getRequest().importRes(condition.getClassCourseInfo().getKeyId(),
                    condition.getResIdList(), "1"), new ResponseListener() {
                @Override
                public void onResponseSuccess(String s) {
                    // The event goes out before finish so step one, still registered, closes too.
                    EventBus.getDefault().post(new CommonEvent(CommonEvent.EVENT_RES_IMPORT_SUCCESS));
                    hideLoading();
                    finish();
                }

                @Override
                public void onResponseError(int i, String s) {
                    // On error only the loading state is cleared, and the teacher stays here to
                    // retry with the same choices.
                    hideLoading();
                }
            });
        } else {
            if (condition.getPublishType() == null) {
                ToastUtil.showShortToast("请选择发布方式！");
            } else {
                // The timed type is matched against condition.timerPublishType; any other non-null
                // type takes the manual branch, which omits the date.
                if (condition.getPublishType() == condition.timerPublishType) {
                    if (condition.getPublishDate() == null) {
                        ToastUtil.showShortToast("请选择发布时间！");
                    } else {
                        showLoading();
                        // Upload-only with timed release passes both the type and the chosen date.
                        sendRequest(getRequest().importRes(condition.getClassCourseInfo().getKeyId(),
                                condition.getResIdList(), "0", condition.getPublishType(),
                                condition.getPublishDate()), new ResponseListener() {
                            @Override
                            public void onResponseSuccess(String s) {
                                EventBus.getDefault().post(new CommonEvent(CommonEvent.EVENT_RES_IMPORT_SUCCESS));
                                hideLoading();
                                finish();
                            }

                            @Override
                            public void onResponseError(int i, String s) {
                                hideLoading();
                            }
                        });
                    }
                } else {
                    showLoading();
                    // Upload-only with manual release passes only the type.
                    sendRequest(getRequest().importRes(condition.getClassCourseInfo().getKeyId(),
                            condition.getResIdList(), "0", condition.getPublishType()), new ResponseListener() {
                        @Override
                        public void onResponseSuccess(String s) {
                            EventBus.getDefault().post(new CommonEvent(CommonEvent.EVENT_RES_IMPORT_SUCCESS));
                            hideLoading();
                            finish();
                        }

                        @Override
                        public void onResponseError(int i, String s) {
                            hideLoading();
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.txtTitleRight:
                publish();
                break;
            case R.id.rltUploadAndPublish:
                // Publishing now makes the type and time choices irrelevant, so both sections are
                // hidden; their earlier values stay in condition.
                condition.setPublish(true);
                uploadAndPublishArrow.setVisibility(View.VISIBLE);
                onlyUploadArrow.setVisibility(View.GONE);
                publishTypeLayout.setVisibility(View.GONE);
                publishTimeLayout.setVisibility(View.GONE);
                break;
            case R.id.rltOnlyUpload:
                condition.setPublish(false);
                uploadAndPublishArrow.setVisibility(View.GONE);
                onlyUploadArrow.setVisibility(View.VISIBLE);
                publishTypeLayout.setVisibility(View.VISIBLE);
                // The time row returns only if timed release was the last choice, which the
                // visible timed arrow records.
                if (timePublishArrow.getVisibility() == View.VISIBLE) {
                    publishTimeLayout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.rltHandPublish:
                condition.setHandPublish();
                // Manual release needs no date, so the time row is hidden; any earlier date stays
                // in condition.
                publishTimeLayout.setVisibility(View.GONE);
                handPublishArrow.setVisibility(View.VISIBLE);
                timePublishArrow.setVisibility(View.GONE);
                break;
            case R.id.rltTimeUpload:
                condition.setTimerPublish();
                publishTimeLayout.setVisibility(View.VISIBLE);
                handPublishArrow.setVisibility(View.GONE);
                timePublishArrow.setVisibility(View.VISIBLE);
                break;
            case R.id.rltPublishTime:
                showTimePicker();
                break;
        }
    }
}
