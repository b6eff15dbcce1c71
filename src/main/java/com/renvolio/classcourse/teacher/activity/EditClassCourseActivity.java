/*
 * Edits an existing class course through the shared class course form base, starting from a
 * ClassCourseInfo passed in as a serializable extra. afterLayout closes the page if that extra is
 * missing; otherwise it builds the views and fillForm copies the course's fields into them. When
 * the user submits, saveClassCourse sends the update with or without a new cover file. On success
 * it posts the updated course as an event and finishes.
 */
package com.renvolio.classcourse.teacher.activity;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn.belnotix.baselib.view.ClearEditText;
import com.renvolio.classcourse.teacher.R;
import com.renvolio.classcourse.teacher.bean.ClassCourseInfo;
import com.renvolio.classcourse.teacher.util.CommonUtil;
import com.renvolio.classcourse.teacher.common.CommonEvent;
import com.renvolio.classcourse.teacher.common.request.ResponseListener;
import com.google.gson.Gson;

import okhttp3.MultipartBody;

import org.greenrobot.eventbus.EventBus;

public class EditClassCourseActivity extends BaseCtrlClassCourseActivity {

    /**
     * 班课信息
     */
    private ClassCourseInfo courseInfo;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit_class_course;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void afterLayout() {

        // A missing extra finishes the page before initViews or fillForm run, so neither ever sees
        // a null courseInfo.
        courseInfo = getSerializableExtra(ClassCourseInfo.class);
        if (courseInfo == null) {
            finish();
        } else {
            initBackButton();
            setTitleRes(R.string.txt_edit_class_course);
            initViews();
            fillForm();
        }
    }

    /**
     * fillForm has to run after initViews because it writes into the views that the base class has
     * set up.
     */
    private void fillForm() {

        loadCover(courseInfo.getCover());
        getClassInput().setText(courseInfo.getClassGrade());
        // A public course ticks the no-password box and hides the password row; otherwise the row
        // is shown and filled with the course's code.
        if (courseInfo.isPublic()) {
            getNoPasswordCheck().setChecked(true);
            getPasswordLayout().setVisibility(View.GONE);
        } else {
            getNoPasswordCheck().setChecked(false);
            getPasswordLayout().setVisibility(View.VISIBLE);
            getPasswordInput().setText(courseInfo.getCode());
        }
        getSchoolInput().setText(courseInfo.getSchoolName());
        getCourseInput().setText(courseInfo.getCourseName());
    }

    @Override
    protected void onLoadStateChanged(final boolean isRefresh) {

    }

    @Override
    public void saveClassCourse(final String classGrade, String schoolName, final String courseName, final String coverPath, String accessType, final String pwd) {

        showLoading();
        // A non-null part means a new cover file is uploaded as "multipartFile"; otherwise the
        // lighter request without a file is used.
        MultipartBody.Part imagePart = CommonUtil.createFilePart("multipartFile", coverPath);
        if (imagePart != null) {
            // The existing cover URL is sent unless useDefaultCover is set, in which case null is
            // sent; getKeyId identifies the record being updated.
            sendRequest(getRequest().editClassCourse(useDefaultCover ? null : courseInfo.getCover(), courseInfo.getKeyId(), courseName
                    , classGrade, accessType, pwd, schoolName, imagePart)
                    , new ResponseListener() {
                @Override
                public void onResponseSuccess(String response) {

                    // This local courseInfo hides the field, so the parsed result only travels in
                    // the EVENT_UPDATE_CLASSCOURSE event and the field keeps the old values.
                    ClassCourseInfo courseInfo = new Gson().fromJson(response, ClassCourseInfo.class);
                    EventBus.getDefault().post(new CommonEvent(courseInfo, CommonEvent.EVENT_UPDATE_CLASSCOURSE));
                    hideLoading();
                    // After a successful edit the page simply closes; subscribers to the event
                    // refresh their own copies.
                    finish();
                }

                @Override
                public void onResponseError(int code, String msg) {
                    // On failure only the loading indicator is cleared, and the form stays open
                    // with the user's edits.
                    hideLoading();
                }
            });
        } else {

            sendRequest(getRequest().editClassCourse(useDefaultCover ? null : courseInfo.getCover()
                            , courseInfo.getKeyId(), courseName
                            , classGrade, accessType, pwd, schoolName)
                    , new ResponseListener() {
                @Override
                public void onResponseSuccess(String response) {

                    ClassCourseInfo courseInfo = new Gson().fromJson(response, ClassCourseInfo.class);
                    EventBus.getDefault().post(new CommonEvent(courseInfo, CommonEvent.EVENT_UPDATE_CLASSCOURSE));
                    hideLoading();
                    finish();
                }

                @Override
                public void onResponseError(int code, String msg) {
                    hideLoading();
                }
            });
        }
    }

    @Override
    public TextView getTitleView() {
        return findViewById(R.id.txtIconDesc);
    }

    @Override
    public ImageView getCoverView() {
        return findViewById(R.id.imgIcon);
    }

    @Override
    public CheckBox getNoPasswordCheck() {
        return findViewById(R.id.chkBoxPublic);
    }

    @Override
    public LinearLayout getPasswordLayout() {
        return findViewById(R.id.lltPwd);
    }

    @Override
    public ClearEditText getPasswordInput() {
        return findViewById(R.id.edtTxtPwd);
    }

    @Override
    public ClearEditText getSchoolInput() {
        return findViewById(R.id.edtTxtSchool);
    }

    @Override
    public AutoCompleteTextView getClassInput() {
        return findViewById(R.id.edtTxtClass);
    }

    @Override
    public AutoCompleteTextView getCourseInput() {
        return findViewById(R.id.edtTxtCourse);
    }

    @Override
    public Button getSubmitButton() {
        // The edit layout's submit button is btnSubmit, while the create screen uses btnCreate.
        return findViewById(R.id.btnSubmit);
    }
}
