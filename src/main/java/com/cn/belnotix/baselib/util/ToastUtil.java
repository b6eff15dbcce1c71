/*
 * Shows toasts through one shared Toast, so each new message cancels the one still on screen
 * instead of queuing behind it. Blank text still cancels the current toast but shows nothing. The
 * int overload first resolves a string resource.
 */
package com.cn.belnotix.baselib.util;

import android.widget.Toast;

import com.cn.belnotix.baselib.AppHolder;

public class ToastUtil {
    private static Toast toast;

    public static void showShortToast(int id) {
        showShortToast(AppHolder.getApplication().getResources().getString(id));
    }

    public static void showShortToast(String text) {
        if (toast != null) {
            toast.cancel();
        }

        if (StringUtil.isNotBlank(text)) {
            try {
                toast = Toast.makeText(AppHolder.getApplication(), text, Toast.LENGTH_SHORT);
                toast.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public static void showLongToast(String text) {
        if (toast != null) {
            toast.cancel();
        }

        if (StringUtil.isNotBlank(text)) {
            try {
                toast = Toast.makeText(AppHolder.getApplication(), text, Toast.LENGTH_LONG);
                toast.show();
            } catch (Exception e) {
            }
        }
    }
}
