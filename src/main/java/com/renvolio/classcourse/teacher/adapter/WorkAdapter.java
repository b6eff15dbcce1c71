/*
 * Binds assignment entries to rows with a name, an optional start line and an end line built from
 * the deadline.
 */
package com.renvolio.classcourse.teacher.adapter;

import android.content.Context;

import com.chad.library.adapter.base.BaseViewHolder;
import com.cn.belnotix.baselib.adapter.BaseEmptyAdapter;
import com.cn.belnotix.baselib.util.StringUtil;
import com.renvolio.classcourse.teacher.R;
import com.renvolio.classcourse.teacher.bean.WorkInfo;

import java.util.List;

/**
 * WorkAdapter
 */
public class WorkAdapter extends BaseEmptyAdapter<WorkInfo> {

    public WorkAdapter(Context context, List<WorkInfo> works) {
        super(context, R.layout.adp_work, works);
    }

    @Override
    protected void convert(BaseViewHolder helper, WorkInfo item) {
        helper.setText(R.id.txtName, item.getName());
        // The start line appears only when the publish time is not blank; a publish time of X
        // gives "于X开始".
        if (StringUtil.isNotBlank(item.getPublishTime())) {
            helper.setText(R.id.txtBeginTime, "于" + item.getPublishTime() + "开始");
            helper.setVisible(R.id.txtBeginTime, true);
        } else {
            helper.setVisible(R.id.txtBeginTime, false);
        }
        // The end line is always shown; a deadline of Y gives "于Y结束".
        helper.setText(R.id.txtOverTime, "于" + item.getDeadline() + "结束");
    }
}
