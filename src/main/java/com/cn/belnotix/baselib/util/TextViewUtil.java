/*
 * Sets a TextView's text, skipping the call when either argument is null.
 */
package com.cn.belnotix.baselib.util;

import android.widget.TextView;

public class TextViewUtil {

    public static void setText(TextView textView, String text) {
        if (textView != null && text != null) {
            textView.setText(text);
        }
    }
}
