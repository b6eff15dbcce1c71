/*
 * Shows the details of one class course and offers close, delete and edit actions for it. The
 * course object starts as the one held by the host ClassCourseDetailActivity, and the fragment
 * fetches a fresh copy from the server the first time it becomes visible. It also replaces that
 * copy whenever an EVENT_UPDATE_CLASSCOURSE arrives on EventBus. The control button works in two
 * steps: an open course can be closed, and only a closed course can be deleted, each after a
 * confirmation dialog. EventBus registration starts in afterLayout and ends in onDestroy.
 */
package com.renvolio.classcourse.teacher.fragment;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn.belnotix.baselib.util.ImageLoader;
import com.cn.belnotix.baselib.util.TextViewUtil;
import com.cn.belnotix.baselib.view.DialogHelper;
import com.renvolio.classcourse.teacher.BaseFragment;
import com.renvolio.classcourse.teacher.R;
import com.renvolio.classcourse.teacher.activity.ClassCourseDetailActivity;
import com.renvolio.classcourse.teacher.activity.EditClassCourseActivity;
import com.renvolio.classcourse.teacher.bean.ClassCourseInfo;
import com.renvolio.classcourse.teacher.common.CommonEvent;
import com.renvolio.classcourse.teacher.common.request.ResponseListener;
import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * @描述：课程详情
 */
public class ClassCourseDetailFragment extends BaseFragment implements View.OnClickListener {

    private ImageView coverImage;
    private TextView classNameText;
    private TextView courseNameText;
    private TextView courseIdText;
    private TextView publicText;
    private LinearLayout pwdLayout;
    private TextView pwdText;
    private TextView schoolText;

    private Button ctrlButton;
    private Button editButton;

    /**
     * Replaced by the server response, by update events and by closeCourse's status change;
     * initViews always redraws from this field.
     */
    private ClassCourseInfo courseInfo;
    private ImageLoader imageLoader;


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_class_course_detail;
    }

    @Override
    protected void initData() {
        coverImage = findViewByIdTyped(R.id.imgIcon);
        classNameText = findViewByIdTyped(R.id.txtClass);
        courseNameText = findViewByIdTyped(R.id.txtCourse);
        courseIdText = findViewByIdTyped(R.id.txtId);
        publicText = findViewByIdTyped(R.id.txtPublic);
        pwdLayout = findViewByIdTyped(R.id.lltPwd);
        pwdText = findViewByIdTyped(R.id.txtPwd);
        schoolText = findViewByIdTyped(R.id.txtSchool);

        ctrlButton = findViewByIdTyped(R.id.btnCtrl);
        editButton = findViewByIdTyped(R.id.btnEdit);
    }

    @Override
    protected void initListeners() {
        ctrlButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
    }

    @Override
    protected void afterLayout() {
        // The cast means this fragment only works inside ClassCourseDetailActivity; the title is
        // set from the activity's copy before any network load.
        courseInfo = ((ClassCourseDetailActivity) getActivity()).getCourseInfo();
        imageLoader = new ImageLoader(this);

        initBackButton();
        setTitleText(courseInfo.getCourse());
        // Registered here and unregistered in onDestroy, so update events reach the fragment for
        // as long as it exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onVisible() {
        super.onVisible();
        // The flag is cleared before loading, so the fetch runs once per time the flag is set, not
        // on every visibility change.
        if (isNeedLoad()) {
            setNeedLoad(false);
            onLoadStateChanged(false);
        }
    }

    @Subscribe
    public void onCommonEvent(CommonEvent event) {
        switch (event.getEvent()) {

            case CommonEvent.EVENT_UPDATE_CLASSCOURSE:
                // The new object is also written back to the activity, so other screens that read
                // getCourseInfo see the same course.
                courseInfo = (ClassCourseInfo) event.getData();
                ((ClassCourseDetailActivity) getActivity()).setCourseInfo(courseInfo);

                initViews();
                break;
        }
    }

    @Override
    protected void onLoadStateChanged(final boolean isRefresh) {
        showLoading();
        // isRefresh is not used here: every load shows the full-screen loading view, and any error
        // shows the net-error page.
        sendRequest(getRequest().getCourseClass(courseInfo.getKeyId()), new ResponseListener() {

            @Override
            public void onResponseSuccess(String result) {
                showContent(true);
                // Only this fragment's field takes the parsed object; the activity keeps the
                // object it already held.
                courseInfo = new Gson().fromJson(result, ClassCourseInfo.class);
                initViews();
            }

            @Override
            public void onResponseError(int code, String message) {
                showNetError(true);
            }
        });
    }

    private void initViews() {
        // The cover URL gets a "?size=big" suffix, and ic_logo is passed as the fallback image.
        imageLoader.loadImage(coverImage, courseInfo.getCover() + "?size=big", R.mipmap.ic_logo);
        setTitleText(courseInfo.getCourse());

        TextViewUtil.setText(classNameText, courseInfo.getClassGrade());
        TextViewUtil.setText(courseNameText, courseInfo.getCourse());
        TextViewUtil.setText(courseIdText, courseInfo.getClassCourseId());
        TextViewUtil.setText(schoolText, courseInfo.getSchoolName());

        // A public course hides the password row, while a private one shows its code in that row.
        if (courseInfo.isPublic()) {
            pwdLayout.setVisibility(View.GONE);
            TextViewUtil.setText(publicText, "公开");
        } else {
            pwdLayout.setVisibility(View.VISIBLE);
            TextViewUtil.setText(pwdText, courseInfo.getCode());
            TextViewUtil.setText(publicText, "私密");
        }

        // The label follows the two-step flow: a closed course offers deletion, and an open one
        // offers closing.
        if (courseInfo.isClosed()) {
            ctrlButton.setText(R.string.txt_del);
        } else {
            ctrlButton.setText(R.string.txt_close_class_course);
        }
    }

    private void closeCourse() {
        showLoading();
        sendRequest(getRequest().closeClassCourse(courseInfo.getKeyId()), new ResponseListener() {

            @Override
            public void onResponseSuccess(String result) {
                hideLoading();
                // The status is changed on both this object and the activity's object, because
                // they can be different instances after a server reload.
                courseInfo.setStatus("1");
                ((ClassCourseDetailActivity) getActivity()).getCourseInfo().setStatus("1");
                // EventBus's default thread mode delivers synchronously to registered subscribers,
                // including this fragment, so onCommonEvent runs here too and calls initViews
                // again.
                EventBus.getDefault().post(new CommonEvent(courseInfo, CommonEvent.EVENT_UPDATE_CLASSCOURSE));

                ctrlButton.setText(R.string.txt_del);
            }

            @Override
            public void onResponseError(int code, String message) {
                hideLoading();
            }
        });
    }

    private void deleteCourse() {
        showLoading();
        sendRequest(getRequest().deleteClassCourse(courseInfo.getKeyId()), new ResponseListener() {

            @Override
            public void onResponseSuccess(String result) {
                hideLoading();
                // Listeners receive only the key id of the deleted course, and then the whole host
                // activity is closed.
                EventBus.getDefault().post(new CommonEvent(courseInfo.getKeyId(), CommonEvent.EVENT_CLOSE_CLASSCOURSE));
                getActivity().finish();
            }

            @Override
            public void onResponseError(int code, String message) {
                hideLoading();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btnCtrl:
                DialogHelper dialog = new DialogHelper(getActivity());
                // The dialog text is chosen from the state when the button is tapped, and the
                // confirm listener checks isClosed again when it runs.
                if (courseInfo.isClosed()) {
                    dialog.setTitle("删除班课");
                    dialog.setMessage(getString(R.string.hint_del_class_course));
                } else {
                    dialog.setTitle("关闭班课");
                    dialog.setMessage(getString(R.string.hint_close_class_course));
                }
                dialog.setDefaultButtons(new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (courseInfo.isClosed()) {
                            deleteCourse();
                        } else {
                            closeCourse();
                        }
                    }
                });
                dialog.show();
                break;

            case R.id.btnEdit:
                // The current course object is passed to the edit screen as a Serializable extra.
                launchWithSerializable(courseInfo, EditClassCourseActivity.class);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
