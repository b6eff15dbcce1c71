/*
 * Binds course entries to a name-only row, using the base adapter's default empty state and the
 * same layout as CloudCourseSimpleAdapter.
 */
package com.renvolio.classcourse.teacher.adapter;

import android.content.Context;

import com.chad.library.adapter.base.BaseViewHolder;
import com.cn.belnotix.baselib.adapter.BaseEmptyAdapter;
import com.renvolio.classcourse.teacher.R;
import com.renvolio.classcourse.teacher.bean.CourseInfo;

import java.util.List;

/**
 * CourseAdapter
 */
public class CourseAdapter extends BaseEmptyAdapter<CourseInfo> {

    public CourseAdapter(Context context, List<CourseInfo> courses) {
        super(context, R.layout.adp_course, courses);
    }

    @Override
    protected void convert(BaseViewHolder helper, CourseInfo item) {
        helper.setText(R.id.txtName, item.getName());
    }
}
