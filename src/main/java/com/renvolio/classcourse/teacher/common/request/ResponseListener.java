/*
 * Turns a raw JSON reply into a success or error callback for a subclass. onSuccess reads the
 * code, mess and token envelope with Gson and refreshes the stored user's token. It then passes
 * the data field's text to onResponseSuccess when code is "0", and routes everything else through
 * onWebServiceError, which may toast. onNetError treats 401 and 403 as an expired login: it clears
 * the stored user and shows a dialog that cannot be dismissed and leads to LoginActivity. Parse
 * failures of any kind end in onResponseError with code 20001.
 */
package com.renvolio.classcourse.teacher.common.request;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.cn.belnotix.baselib.network.HttpCallback;
import com.cn.belnotix.baselib.util.StringUtil;
import com.cn.belnotix.baselib.util.ToastUtil;
import com.cn.belnotix.baselib.view.DialogHelper;
import com.renvolio.classcourse.teacher.MyApp;
import com.renvolio.classcourse.teacher.activity.LoginActivity;
import com.renvolio.classcourse.teacher.util.CommonUtil;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络响应监听类
 */
public abstract class ResponseListener implements HttpCallback {
    /**
     * Controls only the toast in onWebServiceError; the 401/403 toast in onNetError is shown
     * regardless.
     */
    private boolean isToast;
    /**
     * Code and message used for every local parse failure, so a subclass cannot tell a bad
     * envelope from a missing data field.
     */
    private int JSON_ERROR_CODE = 20001;
    private String JSON_ERROR_MSG = "数据异常！";

    public ResponseListener() {
        isToast = true; // 默认这种情况下有Toast提示
    }

    public ResponseListener(boolean isToast) {
        this.isToast = isToast;
    }

    public abstract void onResponseSuccess(String data);

    public abstract void onResponseError(int code, String msg);

    @Override
    public void onSuccess(String jsonString) {
        try {
            // Gson returns null for an empty body, so the getToken call below then throws, and the
            // outer catch reports it as 20001.
            ResponseInfo responseInfo = new Gson().fromJson(jsonString, ResponseInfo.class);
            // A non-blank token in any reply replaces the stored one and is saved again, which
            // keeps later jtoken headers current.
            // With no user stored (as at login) there is nothing to update.
            if (StringUtil.isNotBlank(responseInfo.getToken()) && MyApp.getInstance2().getUserInfo() != null) {
                MyApp.getInstance2().getUserInfo().setToken(responseInfo.getToken());
                MyApp.getInstance2().setUserInfo(MyApp.getInstance2().getUserInfo());
            }
            // A missing or null code fails this test and falls to parseInt below, which throws and
            // is also reported as 20001.
            if ("0".equals(responseInfo.getCode())) {
                try {
                    JSONObject jsonObject = new JSONObject(jsonString);
                    // getString returns the text of whatever data holds, so an object or array
                    // reaches the subclass as JSON text to parse again. A missing data key throws
                    // JSONException.
                    onResponseSuccess(jsonObject.getString("data"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    onResponseError(JSON_ERROR_CODE, JSON_ERROR_MSG);
                }
            } else {
                // A non-numeric code makes parseInt throw NumberFormatException, which the outer
                // catch turns into 20001. Exceptions thrown by onResponseSuccess are caught there
                // as well.
                onWebServiceError(Integer.parseInt(responseInfo.getCode()), responseInfo.getMess());
            }
        } catch (Exception e) {
            e.printStackTrace();
            onResponseError(JSON_ERROR_CODE, JSON_ERROR_MSG);
        }
    }

    @Override
    public void onNetError(final int code, String jsonString) {
        // Both 401 and 403 are treated as an expired login; the stored user is cleared first, so
        // later requests carry no jtoken header.
        if (code == 403 || code == 401) {
            MyApp.getInstance2().setUserInfo(null);
            ToastUtil.showShortToast("登录失效");
            onResponseError(code, "登录失效");
            // With no top activity, the user gets only the toast and the error callback, not the
            // dialog.
            final Activity activity = MyApp.getInstance2().getTopActivity();
            if (activity != null) {
                CommonUtil.logDebug("登录失效提示！");
                DialogHelper dialogHelper = new DialogHelper(activity);
                dialogHelper.setTitle("温馨提示");
                dialogHelper.setMessage("登录失效，请重新登录！");
                dialogHelper.setCanceledOnTouchOutside(false);
                // The dialog cannot be dismissed by touch or back, so the neutral button is its
                // only exit.
                dialogHelper.setCancelable(false);
                dialogHelper.setNeutralButton("去登录", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        activity.startActivity(new Intent(activity, LoginActivity.class));
                        MyApp.getInstance2().finishActivitiesExceptLogin();
                    }
                });
                dialogHelper.show();
            }
        } else {
            // Other network codes pass the raw body text as the message, unparsed and without any
            // toast.
            onResponseError(code, jsonString);
        }
    }

    /**
     * Public so a subclass can override it; the default shows msg as a toast only when isToast is
     * true, then forwards the code and message unchanged.
     */
    public void onWebServiceError(int code, String msg) {
        if (isToast) {
            ToastUtil.showShortToast(msg);
        }
        onResponseError(code, msg);
    }

}
