/*
 * Supplies the create form's views and submit action to the shared class course form base.
 * afterLayout sets up the back button, the title and the base class views. The base then calls
 * saveClassCourse with the entered values. That method sends a create request, with or without an
 * uploaded cover, and on success broadcasts the new course, opens the success page and closes
 * itself.
 */
package com.renvolio.classcourse.teacher.activity;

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

import org.greenrobot.eventbus.EventBus;

/**
 *  班课(班级课程)创建页面
 */
public class CreateClassCourseActivity extends BaseCtrlClassCourseActivity {


    @Override
    protected int getLayoutId() {
        return R.layout.activity_create_class_course;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListeners() {

    }

    /**
     * initViews comes after the title is set and relies on the view getters below, which only need
     * the layout to be inflated.
     */
    @Override
    protected void afterLayout() {

        initBackButton();
        setTitleRes(R.string.txt_create_class_course);
        initViews();
    }

    @Override
    protected void onLoadStateChanged(final boolean isRefresh) {

    }

    @Override
    public void saveClassCourse(String classGrade, String schoolName, String courseName, String imagePath, String accessType, String pwd) {

        // The button is disabled while the request is in flight so repeated taps cannot create
        // duplicate courses; only the error path turns it back on.
        submitButton.setEnabled(false);
        showLoading();
        // Access type "0" drops the password, so a course marked without a password never sends
        // one even if the field still holds text.
        if ("0".equalsIgnoreCase(accessType)) {
            pwd = null;
        }
        // A null image path sends the request without a file part; otherwise the cover is uploaded
        // as a multipart part named "multipartFile".
        if (imagePath == null) {
            sendRequest(getRequest().createCourseClass(courseName, classGrade, accessType, pwd, schoolName)
                    , new ResponseListener() {
                @Override
                public void onResponseSuccess(String response) {

                    hideLoading();
                    // The response JSON is parsed into ClassCourseInfo, then posted as
                    // EVENT_ADD_CLASSCOURSE for other subscribers and passed to the success page.
                    ClassCourseInfo courseInfo = new Gson().fromJson(response, ClassCourseInfo.class);
                    EventBus.getDefault().post(new CommonEvent(courseInfo, CommonEvent.EVENT_ADD_CLASSCOURSE));
                    launchWithSerializableNow(courseInfo, CreateClassCourseSuccessActivity.class);
                    // Finishing after launching the success page removes the form from the back
                    // stack.
                    finish();
                }

                @Override
                public void onResponseError(int code, String msg) {
                    // On failure the form stays open with its input, and the button is enabled
                    // again so the user can retry.
                    submitButton.setEnabled(true);
                    hideLoading();
                }
            });
        } else {

            sendRequest(getRequest().createCourseClass(courseName, classGrade, accessType, pwd, schoolName
                    , CommonUtil.createFilePart("multipartFile", imagePath))
                    , new ResponseListener() {
                @Override
                public void onResponseSuccess(String response) {

                    hideLoading();
                    ClassCourseInfo courseInfo = new Gson().fromJson(response, ClassCourseInfo.class);
                    EventBus.getDefault().post(new CommonEvent(courseInfo, CommonEvent.EVENT_ADD_CLASSCOURSE));
                    launchWithSerializableNow(courseInfo, CreateClassCourseSuccessActivity.class);
                    finish();
                }

                @Override
                public void onResponseError(int code, String msg) {
                    submitButton.setEnabled(true);
                    hideLoading();
                }
            });
        }
    }

    /**
     * Each getter calls findViewById on every use rather than caching the view, so the IDs must
     * exist in activity_create_class_course.
     */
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
        // The create layout's submit button is btnCreate, while the edit screen uses btnSubmit.
        return findViewById(R.id.btnCreate);
    }
}
