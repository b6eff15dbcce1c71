/*
 * Builds the whole popup once in the constructor: a white vertical list inside a dialog without a
 * title bar, holding an optional grey title row, one row per item and a closing cancel row. Item
 * rows capture their index, close the dialog and then pass the index and item to the listener. The
 * show methods only place and show that same dialog, so it can be shown again.
 */
package com.cn.belnotix.baselib.view.popup;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn.belnotix.baselib.R;
import com.cn.belnotix.baselib.view.adapter.ActionMenuItem;

import java.util.List;

/**
 * Popup at the bottom of the screen listing the text of each item, with an optional title and a
 * cancel row; a tap on an item closes it and reports the item.
 */
public class BottomListPopup {

    private final Dialog dialog;

    public BottomListPopup(Context context, List<ActionMenuItem> items, ListPopup.OnItemClickListener listener) {
        this(context, items, listener, null);
    }

    public BottomListPopup(Context context, final List<ActionMenuItem> items, final ListPopup.OnItemClickListener listener, String title) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        if (title != null) {
            // The title row gets no click listener, so tapping it does nothing.
            TextView titleView = row(context, title);
            titleView.setTextColor(Color.GRAY);
            content.addView(titleView);
        }
        for (int i = 0; i < items.size(); i++) {
            // Copied into a final local so each click listener reports its own row index.
            final int position = i;
            TextView itemView = row(context, items.get(i).getText());
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup closes before the listener runs; with a null listener a tap only
                    // closes it.
                    dismiss();
                    if (listener != null) {
                        listener.onItemClick(position, items.get(position));
                    }
                }
            });
            content.addView(itemView);
        }
        TextView cancel = row(context, context.getString(R.string.txt_cancel));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        content.addView(cancel);
        dialog.setContentView(content);
        Window window = dialog.getWindow();
        // The transparent window background leaves only the white list visible, and match-parent
        // width stretches it across the screen.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private static TextView row(Context context, String text) {
        TextView view = new TextView(context);
        // Padding is 14 dp turned into pixels: at density 3.0 that is 42 px on each side.
        int padding = (int) (14 * context.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        view.setGravity(Gravity.CENTER);
        // The size 16 is read in scaled pixels.
        view.setTextSize(16);
        view.setText(text);
        return view;
    }

    public void showBelow(View anchor) {
        showAt(anchor, 0, 0);
    }

    /**
     * Shows the list at the bottom, moved by the given offsets.
     */
    public void showAt(View anchor, int x, int y) {
        Window window = dialog.getWindow();
        // With bottom gravity, y is measured up from the bottom edge, so offsets of 0 and 0 keep
        // the list flush with the bottom.
        window.setGravity(Gravity.BOTTOM);
        window.getAttributes().x = x;
        window.getAttributes().y = y;
        dialog.show();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void dismiss() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
