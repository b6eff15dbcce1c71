/*
 * Binds class entries to rows showing the name and a checkbox icon taken from each item's check
 * flag. In read-only mode the checkbox is hidden instead.
 */
package com.renvolio.classcourse.teacher.adapter;

import android.content.Context;

import com.chad.library.adapter.base.BaseViewHolder;
import com.cn.belnotix.baselib.adapter.BaseEmptyAdapter;
import com.renvolio.classcourse.teacher.R;
import com.renvolio.classcourse.teacher.bean.ClassInfo;

import java.util.List;

/**
 * ChooseClassAdapter
 */
public class ChooseClassAdapter extends BaseEmptyAdapter<ClassInfo> {

    /**
     * Fixed at construction and applied to every row.
     */
    private boolean readOnly;//是否只读

    public ChooseClassAdapter(Context context, boolean readOnly, List<ClassInfo> classes) {
        super(context, R.layout.adp_choose_course, classes);
        this.readOnly = readOnly;
    }

    @Override
    protected void convert(BaseViewHolder helper, ClassInfo item) {
        helper.setText(R.id.txtName, item.getName());
        if (readOnly) {
            helper.setVisible(R.id.imgChecked, false);
        } else {
            helper.setVisible(R.id.imgChecked, true);
            // The icon only mirrors isCheck, so toggling a selection means changing the item and
            // rebinding the row.
            helper.setImageResource(R.id.imgChecked, item.isCheck() ? R.mipmap.ic_checkbox_c : R.mipmap.ic_checkbox_n);
        }

    }
}
