/*
 * Confirms that a class course was created, showing its cover, its class-and-course name and its
 * number. The course comes from a serializable extra, and the page finishes if that extra is
 * missing. The submit button opens the course detail page with the same object and closes this
 * page.
 */
package com.renvolio.classcourse.teacher.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.belnotix.baselib.util.ImageLoader;
import com.renvolio.classcourse.teacher.BaseActivity;
import com.renvolio.classcourse.teacher.R;
import com.renvolio.classcourse.teacher.bean.ClassCourseInfo;

/**
 * 班课(班级课程)创建成功提示页面
 */
public class CreateClassCourseSuccessActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 当前班课信息
     */
    private ClassCourseInfo courseInfo;
    /**
     * 班课封面
     */
    private ImageView classCourseImage;
    /**
     * 班课显示名
     */
    private TextView classNameText;
    /**
     * 班课编号
     */
    private TextView numberText;
    /**
     * 图片加载器
     */
    private ImageLoader imageLoader;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_create_class_course_success;
    }

    @Override
    protected void initData() {

        classCourseImage = findViewById(R.id.imgClassCourse);
        classNameText = findViewById(R.id.txtClassName);
        numberText = findViewById(R.id.txtNumber);
    }

    @Override
    protected void initListeners() {
    }

    @Override
    protected void afterLayout() {
        initBackButton();
        // This reads the object that the create page passed through launchWithSerializableNow;
        // null means nothing to show, so the page finishes.
        courseInfo = getSerializableExtra(ClassCourseInfo.class);
        setTitleText("提示");

        if (courseInfo == null) {
            finish();
        } else {
            // Grade and course name are joined with one space: for example, grade "Grade 3" and
            // course "Math" show as "Grade 3 Math".
            classNameText.setText(courseInfo.getClassGrade() + " " + courseInfo.getCourseName());
            numberText.setText("班课号：" + courseInfo.getClassCourseId());
            imageLoader = new ImageLoader(this);
            // If the cover cannot be loaded, the loader is given ic_default_class_course as the
            // fallback image.
            imageLoader.loadImage(classCourseImage, courseInfo.getCover(), R.mipmap.ic_default_class_course);
        }
    }

    @Override
    protected void onLoadStateChanged(final boolean isRefresh) {

    }

    @Override
    public void onClick(View view) {

        // Only R.id.btnSubmit is handled; clicks from any other view do nothing.
        switch (view.getId()){
            case R.id.btnSubmit:
                // The same ClassCourseInfo goes on to the detail page, and finishing keeps this
                // notice out of the back stack.
                launchWithSerializableNow(courseInfo, ClassCourseDetailActivity.class);
                finish();
                break;
        }
    }
}
