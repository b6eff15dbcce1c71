/*
 * Binds cloud course entries to rows with a name, a course picture and a delete icon. The two
 * constructors differ only in the empty message: the normal one has extra text and an icon, and
 * the three-argument one shows the closed-course message.
 */
package com.renvolio.classcourse.teacher.adapter;

import android.content.Context;

import com.chad.library.adapter.base.BaseViewHolder;
import com.cn.belnotix.baselib.adapter.BaseEmptyAdapter;
import com.cn.belnotix.baselib.util.ImageLoader;
import com.renvolio.classcourse.teacher.R;
import com.renvolio.classcourse.teacher.bean.CloudCourseInfo;

import java.util.List;

/**
 * CloudCourseAdapter
 */
public class CloudCourseAdapter extends BaseEmptyAdapter<CloudCourseInfo> {

    private ImageLoader imageLoader;

    public CloudCourseAdapter(Context context, List<CloudCourseInfo> courses) {
        // The true flag and the two strings plus icon configure the empty view for the normal
        // case.
        super(context, R.layout.adp_cloud_course, courses, true, R.string.empty_cloud_course, R.string.empty_cloud_course_extra, R.mipmap.ic_empty);
        this.imageLoader = new ImageLoader(context);
    }

    /**
     * The isClose value is never read; it only selects this constructor, which uses the
     * closed-course empty message.
     */
    public CloudCourseAdapter(Context context, List<CloudCourseInfo> courses, boolean isClose) {
        super(context, R.layout.adp_cloud_course, courses, R.string.empty_cloud_course_close);
        this.imageLoader = new ImageLoader(context);
    }

    @Override
    protected void convert(BaseViewHolder helper, CloudCourseInfo item) {
        helper.setText(R.id.txtName, item.getName());
        // The delete icon is made visible on every bind and registered as a child click target, so
        // taps on it reach the adapter's child click listener.
        helper.setVisible(R.id.imgDel, true);
        helper.addOnClickListener(R.id.imgDel);
        imageLoader.loadImage(helper.getView(R.id.imgCourse), item.getPic(), R.mipmap.ic_default_class_course);
    }
}
