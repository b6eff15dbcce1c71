/*
 * Binds students' assignment submissions to rows. Each row always shows the student's name; unless
 * the adapter is read-only, it also shows the submit time, the answer and the score.
 */
package com.renvolio.classcourse.teacher.adapter;

import android.content.Context;

import com.chad.library.adapter.base.BaseViewHolder;
import com.cn.belnotix.baselib.adapter.BaseEmptyAdapter;
import com.renvolio.classcourse.teacher.R;
import com.renvolio.classcourse.teacher.bean.WorkMemberInfo;

import java.util.List;

/**
 * WorkMemberAdapter
 */
public class WorkMemberAdapter extends BaseEmptyAdapter<WorkMemberInfo> {

    private boolean readOnly;

    public WorkMemberAdapter(Context context, List<WorkMemberInfo> memberList, boolean readOnly) {
        super(context, R.layout.adp_work_member, memberList);
        this.readOnly = readOnly;
    }

    @Override
    protected void convert(BaseViewHolder helper, WorkMemberInfo item) {
        helper.setText(R.id.txtName, item.getStuName());
        // Read-only mode hides the whole content block, so only the name remains.
        if (readOnly) {
            helper.setVisible(R.id.rltContent, false);
        } else {
            helper.setVisible(R.id.rltContent, true);
            helper.setText(R.id.txtTime, item.getTabTime());
            helper.setText(R.id.txtContent, item.getAnswer());
            // A null score shows "未评分"; a score of 85 shows "85分".
            if (item.getScore() == null) {
                helper.setText(R.id.txtScore, "未评分");
            } else {
                helper.setText(R.id.txtScore, item.getScore() + "分");
            }
        }
    }
}
