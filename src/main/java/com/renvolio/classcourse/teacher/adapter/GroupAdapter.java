/*
 * Binds group entries to rows with a name and, when enabled, a formatted resource count. The three
 * constructors differ only in the empty state: the resource message with extra text and an icon,
 * the closed message, or a string resource chosen by the caller.
 */
package com.renvolio.classcourse.teacher.adapter;

import android.content.Context;

import com.chad.library.adapter.base.BaseViewHolder;
import com.cn.belnotix.baselib.adapter.BaseEmptyAdapter;
import com.renvolio.classcourse.teacher.MyApp;
import com.renvolio.classcourse.teacher.R;
import com.renvolio.classcourse.teacher.bean.GroupInfo;

import java.util.List;

/**
 * GroupAdapter
 */
public class GroupAdapter extends BaseEmptyAdapter<GroupInfo> {

    private boolean showCount;

    public GroupAdapter(Context context, List<GroupInfo> groups, boolean showCount) {
        super(context, R.layout.adp_group, groups, true, R.string.empty_res, R.string.empty_res_extra, R.mipmap.ic_empty);
        this.showCount = showCount;
    }

    /**
     * The isClose value is never read; this constructor exists to pick the closed-state empty
     * message.
     */
    public GroupAdapter(Context context, List<GroupInfo> groups, boolean showCount, boolean isClose) {
        super(context, R.layout.adp_group, groups, R.string.empty_res_close);
        this.showCount = showCount;
    }

    /**
     * The empty argument is passed straight to the base class as the empty state value.
     */
    public GroupAdapter(Context context, List<GroupInfo> groups, boolean showCount, int empty) {
        super(context, R.layout.adp_group, groups, empty);
        this.showCount = showCount;
    }

    @Override
    protected void convert(BaseViewHolder helper, GroupInfo item) {
        helper.setText(R.id.txtName, item.getName());
        // Visibility is set on every bind; when hidden, the count text is left untouched.
        helper.setVisible(R.id.txtResCount, showCount);
        if (showCount) {
            // Formats getResourceCount() into the txt_res_count string from the application's
            // resources.
            helper.setText(R.id.txtResCount, MyApp.getInstance2().getString(R.string.txt_res_count, item.getResourceCount()));
        }
    }
}
