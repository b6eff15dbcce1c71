/*
 * Holds dialog settings in fields, together with the one dialog currently built. Setters store
 * their value and apply it at once where a dialog already exists, while button and view setters
 * only count when show() first builds the alert. showLoading and showLayout replace the held
 * dialog, and show(), getWindow(), dismiss() and isShowing() then act on that replacement. Every
 * path shows through one method that applies the two cancel flags.
 */
package com.cn.belnotix.baselib.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;

import com.cn.belnotix.baselib.R;

/**
 * Wrapper over an Android dialog: an alert with title, message, an optional view and buttons, a
 * loading spinner, or a dialog showing a given layout. Settings made before show() are kept and
 * applied when the dialog is built.
 */
public class DialogHelper {

    private final Context context;
    /**
     * Both flags start as true, so back and outside taps close the dialog unless turned off.
     */
    private boolean cancelable = true;
    private boolean canceledOnTouchOutside = true;
    private String title;
    private String message;
    private View view;
    private String neutralText;
    private DialogInterface.OnClickListener neutralListener;
    private String negativeText;
    private DialogInterface.OnClickListener negativeListener;
    private DialogInterface.OnClickListener confirmListener;
    private Dialog dialog;

    public DialogHelper(Context context) {
        this.context = context;
    }

    public DialogHelper(Context context, boolean cancelable) {
        this.context = context;
        this.cancelable = cancelable;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        if (dialog != null) {
            dialog.setCancelable(cancelable);
        }
    }

    public void setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        this.canceledOnTouchOutside = canceledOnTouchOutside;
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        }
    }

    public void setTitle(String title) {
        this.title = title;
        // Title and message reach only a built alert; on a loading or layout dialog they are just
        // stored.
        if (dialog instanceof AlertDialog) {
            dialog.setTitle(title);
        }
    }

    public void setMessage(String message) {
        this.message = message;
        if (dialog instanceof AlertDialog) {
            ((AlertDialog) dialog).setMessage(message);
        }
    }

    public void setNeutralButton(String text, DialogInterface.OnClickListener listener) {
        neutralText = text;
        neutralListener = listener;
    }

    public void setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        negativeText = text;
        negativeListener = listener;
    }

    /**
     * A confirm button that runs the listener, and a cancel button that only closes.
     */
    public void setDefaultButtons(DialogInterface.OnClickListener listener) {
        confirmListener = listener;
    }

    public void setView(View view) {
        this.view = view;
    }

    /**
     * Builds the alert on first use; later calls show the dialog already built, whichever kind.
     */
    public void show() {
        if (dialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(message);
            if (view != null) {
                builder.setView(view);
            }
            if (confirmListener != null) {
                // The default cancel button takes the negative slot, so a setNegativeButton text
                // set as well replaces it in the same build.
                builder.setPositiveButton(R.string.txt_sure, confirmListener);
                builder.setNegativeButton(R.string.txt_cancel, null);
            }
            if (neutralText != null) {
                builder.setNeutralButton(neutralText, neutralListener);
            }
            if (negativeText != null) {
                builder.setNegativeButton(negativeText, negativeListener);
            }
            // The alert is built once; setters that only store fields have no effect on it after
            // this.
            dialog = builder.create();
        }
        showDialog();
    }

    public void showLoading() {
        // A fresh dialog replaces the held one on each call, so a later show() shows this spinner
        // again instead of building an alert.
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(new ProgressBar(context));
        showDialog();
    }

    /**
     * Shows a dialog whose content is the given layout; its views are found through getWindow().
     */
    public void showLayout(int layoutRes) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layoutRes);
        showDialog();
    }

    private void showDialog() {
        // The flags are applied on every show, so values set while no dialog existed still reach
        // it.
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.show();
    }

    public Window getWindow() {
        // Null until one of the show methods has built a dialog.
        return dialog == null ? null : dialog.getWindow();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }
}
