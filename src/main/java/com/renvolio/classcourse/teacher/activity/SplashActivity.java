/*
 * Shows a splash screen that gates entry on a one-time privacy consent dialog. After a two-second
 * delay it opens MainActivity if checkLogin(true) passes, or closes itself otherwise. afterLayout
 * starts the flow. Consent is stored as "is_privacy_alert" in the "privacy_alert" SharedPrefs, so
 * once the user agrees, later launches skip the dialog and go straight to the delayed jump. Two
 * ClickableSpan inner classes turn the two bracketed titles in the dialog text into links that
 * open WebActivity.
 */
package com.renvolio.classcourse.teacher.activity;

import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.cn.belnotix.baselib.permission2.PermissionCallback;
import com.cn.belnotix.baselib.util.SharedPrefs;
import com.cn.belnotix.baselib.view.DialogHelper;
import com.renvolio.classcourse.teacher.BaseActivity;
import com.renvolio.classcourse.teacher.R;

public class SplashActivity extends BaseActivity implements PermissionCallback {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListeners() {

    }

    /**
     * Starts the consent-then-navigate flow each time the layout is ready.
     */
    @Override
    protected void afterLayout() {
        showPrivacyAlert();
    }

    @Override
    protected void onLoadStateChanged(boolean isRefresh) {

    }

    /**
     * Waits 2000 ms on a Handler tied to the calling thread's looper. It then opens MainActivity
     * when checkLogin(true) succeeds and finishes otherwise, so the splash ends either way once
     * the delay has passed.
     */
    private void jumpToMain() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (checkLogin(true)) {
                    openActivity(MainActivity.class, null, true);
                } else {
                    finish();
                }
            }
        }, 2000);
    }

    @Override
    public boolean showToolbar() {
        return false;
    }

    /**
     * Reads the consent flag. While it is not set, the consent dialog is shown; once it is set,
     * the dialog is skipped and the delayed jump starts at once.
     */
    public void showPrivacyAlert() {
        final SharedPrefs sharedPrefs = new SharedPrefs("privacy_alert");
        if (!sharedPrefs.getBoolean("is_privacy_alert")){
            final DialogHelper dialog = new DialogHelper(SplashActivity.this);
            dialog.showLayout(R.layout.item_privacy_alert);
            // The dialog is made non-cancelable so that only the close and agree buttons end it.
            dialog.setCancelable(false);
            TextView txtTitle = (TextView)dialog.getWindow().findViewById(R.id.txtPrivacyTitle);
            TextView txtPrivacyDesc = (TextView)dialog.getWindow().findViewById(R.id.txtPrivacyDesc);
            TextView txtClose = (TextView) dialog.getWindow().findViewById(R.id.txtClose);
            TextView txtAgree = (TextView) dialog.getWindow().findViewById(R.id.txtAgree);

            // Declining dismisses the dialog and closes the activity without saving the flag, so
            // the dialog appears again on the next launch.
            txtClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    finish();
                }
            });

            txtAgree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is saved before navigating, so the dialog is shown only until the
                    // user first agrees.
                    sharedPrefs.putBoolean("is_privacy_alert",true);
                    dialog.dismiss();
                    jumpToMain();
                }
            });

            // The formatted text must contain both bracketed titles. Each span range comes from
            // indexOf, which gives -1 for a missing title and so an invalid range.
            String content = getString(R.string.privacy_content_common,getString(R.string.app_name),"《服务协议》","《隐私政策》");
            SpannableStringBuilder style = new SpannableStringBuilder(content);
            style.setSpan(new UserAgreementSpan(),
                    content.indexOf("《服务协议》"), content.indexOf("《服务协议》") + "《服务协议》".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            style.setSpan(new PrivacyPolicySpan(), content.indexOf("《隐私政策》"),
                    content.indexOf("《隐私政策》") + "《隐私政策》".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            txtPrivacyDesc.setText(style);
            // A transparent highlight hides the tint a tapped span would otherwise get.
            // LinkMovementMethod is what routes touches on the text to the spans' onClick.
            txtPrivacyDesc.setHighlightColor(getResources().getColor(android.R.color.transparent));
            txtPrivacyDesc.setMovementMethod(LinkMovementMethod.getInstance());

        }else {
            jumpToMain();
        }
    }

    /**
     * Repeats the delayed login check of jumpToMain once permissions are granted.
     */
    @Override
    public void onPermissionsAllowed(String[] permissions) {

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (checkLogin(true)){
                    openActivity(MainActivity.class,null,true);
                }else {
                    finish();
                }
            }
        },2000);

    }

    /**
     * Any message passed here ends the splash.
     */
    @Override
    public void showMessage(String msg) {

        finish();
    }


    private class UserAgreementSpan extends ClickableSpan {

        /**
         * Replaces the default link look without calling super: primary color and no underline.
         * PrivacyPolicySpan does the same.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(getResources().getColor(R.color.colorPrimary));
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {
            launchWithStringNow("http://docs.example/resourcemanage/privity1.html", WebActivity.class);
        }
    }

    private class PrivacyPolicySpan extends ClickableSpan {

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(getResources().getColor(R.color.colorPrimary));
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {
            launchWithStringNow("http://docs.example/resourcemanage/privity2.html", WebActivity.class);
        }
    }
}
