/*
 * Binds member entries to rows with a name and an optional delete icon. The three constructors
 * differ only in the empty state: a view supplied by the caller, the closed-state message, or an
 * empty value chosen by the caller.
 */
package com.renvolio.classcourse.teacher.adapter;

import android.content.Context;
import android.view.View;

import com.chad.library.adapter.base.BaseViewHolder;
import com.cn.belnotix.baselib.adapter.BaseEmptyAdapter;
import com.renvolio.classcourse.teacher.R;
import com.renvolio.classcourse.teacher.bean.MemberInfo;

import java.util.List;

/**
 * MemberAdapter
 */
public class MemberAdapter extends BaseEmptyAdapter<MemberInfo> {


    private boolean showDelete;

    /**
     * The supplied emptyView is handed to the base class as the empty state.
     */
    public MemberAdapter(Context context, List<MemberInfo> members, boolean showDelete, View emptyView) {
        super(context, R.layout.adp_member, members, emptyView);
        this.showDelete = showDelete;
    }

    /**
     * Note the order: the first boolean, isClose, is never read, and the second is showDelete; it
     * selects the closed-state empty message.
     */
    public MemberAdapter(Context context, List<MemberInfo> members, boolean isClose, boolean showDelete) {
        super(context, R.layout.adp_member, members, R.string.empty_member_in_close);
        this.showDelete = showDelete;
    }

    public MemberAdapter(Context context, List<MemberInfo> members, boolean showDelete, int empty) {
        super(context, R.layout.adp_member, members, empty);
        this.showDelete = showDelete;
    }

    @Override
    protected void convert(BaseViewHolder helper, MemberInfo item) {
        helper.setText(R.id.txtName, item.getName());
        if (showDelete) {
            helper.setVisible(R.id.imgDel, true);
            // Registering the delete icon as a child click target routes its taps to the adapter's
            // child click listener.
            helper.addOnClickListener(R.id.imgDel);
        } else {
            // Hidden explicitly so the icon does not show when delete is off.
            helper.setVisible(R.id.imgDel, false);
        }
    }
}
