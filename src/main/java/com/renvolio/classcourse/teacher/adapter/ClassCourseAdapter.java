/*
 * Binds class-course pairs to cards with a cover image, the course name and the class grade. When
 * the list is empty, it shows an empty view with a message, extra text and an icon.
 */
package com.renvolio.classcourse.teacher.adapter;

import android.content.Context;

import com.chad.library.adapter.base.BaseViewHolder;
import com.cn.belnotix.baselib.adapter.BaseEmptyAdapter;
import com.cn.belnotix.baselib.util.ImageLoader;
import com.renvolio.classcourse.teacher.R;
import com.renvolio.classcourse.teacher.bean.ClassCourseInfo;

import java.util.List;

/**
 * ClassCourseAdapter
 */
public class ClassCourseAdapter extends BaseEmptyAdapter<ClassCourseInfo> {

    private ImageLoader imageLoader;

    public ClassCourseAdapter(Context context, List<ClassCourseInfo> courses) {
        // The arguments after the list set up the empty view: a true flag, a main message, a
        // secondary message and an icon.
        super(context, R.layout.adp_class_course, courses, true, R.string.empty_class_course, R.string.empty_class_course_extra, R.mipmap.ic_empty);
        this.imageLoader = new ImageLoader(context);
    }

    @Override
    protected void convert(BaseViewHolder helper, ClassCourseInfo item) {
        // The cover falls back to ic_default_class_course as its default resource.
        imageLoader.loadImage(helper.getView(R.id.imgCover), item.getCover(), R.mipmap.ic_default_class_course);
        helper.setText(R.id.txtCourse, item.getCourse());
        helper.setText(R.id.txtClass, item.getClassGrade());
    }
}
