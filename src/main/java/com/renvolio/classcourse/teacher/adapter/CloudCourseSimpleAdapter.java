/*
 * Binds cloud course entries to a plain name-only row, using the base adapter's default empty
 * state; it shares its row layout with CourseAdapter.
 */
package com.renvolio.classcourse.teacher.adapter;

import android.content.Context;

import com.chad.library.adapter.base.BaseViewHolder;
import com.cn.belnotix.baselib.adapter.BaseEmptyAdapter;
import com.renvolio.classcourse.teacher.R;
import com.renvolio.classcourse.teacher.bean.CloudCourseInfo;

import java.util.List;

/**
 * CloudCourseSimpleAdapter
 */
public class CloudCourseSimpleAdapter extends BaseEmptyAdapter<CloudCourseInfo> {

    public CloudCourseSimpleAdapter(Context context, List<CloudCourseInfo> courses) {
        super(context, R.layout.adp_course, courses);
    }

    @Override
    protected void convert(BaseViewHolder helper, CloudCourseInfo item) {
        helper.setText(R.id.txtName, item.getName());
    }
}
