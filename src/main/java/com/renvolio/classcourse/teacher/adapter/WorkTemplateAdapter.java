/*
 * Binds assignment templates to cards with a title, a detail text, a course name and a total
 * score.
 */
package com.renvolio.classcourse.teacher.adapter;

import android.content.Context;

import com.chad.library.adapter.base.BaseViewHolder;
import com.cn.belnotix.baselib.adapter.BaseEmptyAdapter;
import com.renvolio.classcourse.teacher.R;
import com.renvolio.classcourse.teacher.bean.TemplateInfo;

import java.util.List;

/**
 * WorkTemplateAdapter
 */
public class WorkTemplateAdapter extends BaseEmptyAdapter<TemplateInfo> {

    public WorkTemplateAdapter(Context context, List<TemplateInfo> templates) {
        super(context, R.layout.adp_work_template, templates);
    }

    @Override
    protected void convert(BaseViewHolder helper, TemplateInfo item) {
        // A null item binds nothing.
        if (item != null) {
            helper.setText(R.id.txtTitle, item.getName());
            helper.setText(R.id.txtContent, item.getDetail());
            helper.setText(R.id.txtCourse, item.getCourseName());
            // A total score of 100 is shown as "100分".
            helper.setText(R.id.txtScore, item.getTotalScore() + "分");
        }
    }
}
