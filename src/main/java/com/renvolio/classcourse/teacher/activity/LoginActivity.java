/*
 * Login screen. It requires the agreement checkbox, then sends phone and password, stores the
 * returned UserInfo in the application object, saves the phone as the remembered user name and
 * replaces itself with MainActivity. The remembered name is kept in the "user_info" shared
 * preferences and fills the phone field on the next visit. The agreement links open in
 * WebActivity, and the forgot-password and register entries replace this screen with their own.
 */
package com.renvolio.classcourse.teacher.activity;

import android.view.View;
import android.widget.CheckBox;

import com.cn.belnotix.baselib.util.ToastUtil;
import com.cn.belnotix.baselib.util.StringUtil;
import com.cn.belnotix.baselib.util.SharedPrefs;
import com.cn.belnotix.baselib.view.ClearEditText;
import com.renvolio.classcourse.teacher.BaseActivity;
import com.renvolio.classcourse.teacher.MyApp;
import com.renvolio.classcourse.teacher.R;
import com.renvolio.classcourse.teacher.bean.UserInfo;
import com.renvolio.classcourse.teacher.common.request.ResponseListener;
import com.google.gson.Gson;

/**
 * LoginActivity
 * <p>
 * 登录页面
 *
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private ClearEditText phoneEdit, pwdEdit;

    /**
     * Created in afterLayout; the login success callback writes to it, so it has to exist before a
     * login can run.
     */
    private SharedPrefs preferences;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initData() {
        phoneEdit = findViewById(R.id.edtPhone);
        pwdEdit = findViewById(R.id.edtPwd);
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void afterLayout() {
        setTitleRes(R.string.txt_login);
        setStatusBarColor(R.color.windowColor);
        setLightStatusBar(true);

        // The phone field is filled from the saved "username" entry when this screen is laid out.
        preferences = new SharedPrefs("user_info");

        phoneEdit.setText(preferences.getString("username"));
    }

    @Override
    protected void onLoadStateChanged(boolean isRefresh) {

    }

    private void login() {
        // The checkbox is looked up on each tap; if it is unchecked, the login stops before any
        // field is read.
        CheckBox checkBox = findViewById(R.id.chkBoxAgree);
        if (!checkBox.isChecked()) {
            ToastUtil.showShortToast("请阅读并同意相关隐私协议！");
            return;
        }

        final String phone = phoneEdit.getText().toString().trim(), pwd = pwdEdit.getText().toString().trim();
        // Both fields only need to be non-blank after trimming; the phone format is not checked
        // here.
        if (StringUtil.isNotBlank(phone) && StringUtil.isNotBlank(pwd)) {
            showLoading();
            sendRequest(getRequest().login(phone, pwd), new ResponseListener() {
                @Override
                public void onResponseSuccess(String response) {
                    hideLoading();
                    UserInfo info = new Gson().fromJson(response, UserInfo.class);
                    // The user info is stored in the application object before MainActivity is
                    // opened.
                    MyApp.getInstance2().setUserInfo(info);

                    //保存用户名
                    preferences.putString("username", phone);
                    openActivityAndFinish(MainActivity.class, true);

                }

                @Override
                public void onResponseError(int code, String message) {
                    hideLoading();
                }
            });
        } else {
            ToastUtil.showShortToast("账号或密码不能为空！");
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnLogin:
                login();
                break;
            case R.id.txtProtocol:
                // Both agreement links open in WebActivity, with the page address passed as the
                // string extra.
                launchWithStringNow("http://host.example/resourcemanage/privity1.html", WebActivity.class);
                break;
            case R.id.txtPrivacy:
                launchWithStringNow("http://host.example/resourcemanage/privity2.html", WebActivity.class);
                break;
            case R.id.txtForgetPwd:
                openActivityAndFinish(FindPwdActivity.class, false);
                break;
            case R.id.txtRegister:
                openActivityAndFinish(RegisterActivity.class, false);
                break;
        }
    }

    @Override
    public boolean showToolbar() {
        // The login screen is drawn without the base toolbar.
        return false;
    }
}
