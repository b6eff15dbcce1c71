/*
 * Binds ActionMenuItem entries to rows of a caller-supplied layout, which must contain a txtDesc
 * text view and an imgChecked view. The base ViewHolderAdapter inflates or recycles the row and
 * then calls bindView.
 */
package com.cn.belnotix.baselib.view.adapter;

import android.content.Context;
import android.widget.TextView;

import com.cn.belnotix.baselib.R;
import com.cn.belnotix.baselib.util.TextViewUtil;

import java.util.List;

public class CtrlItemAdapter extends ViewHolderAdapter<ActionMenuItem> {

    public CtrlItemAdapter(Context context, int layoutId, List<ActionMenuItem> ctrlItems) {
        super(context, layoutId, ctrlItems);
    }

    @Override
    public void bindView(int position, ViewHolder holder) {
        // A null entry binds nothing, so the recycled row keeps what it showed before.
        ActionMenuItem ctrlItem = items.get(position);

        if (ctrlItem != null) {

            TextView textView = holder.findView(R.id.txtDesc);
            TextViewUtil.setText(textView, ctrlItem.getText());

            // Unchecked items set the mark to GONE, so it takes no space in the row.
            holder.setVisible(R.id.imgChecked, ctrlItem.isChecked());
        }
    }
}
