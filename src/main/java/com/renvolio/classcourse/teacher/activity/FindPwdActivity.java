/*
 * Password-reset screen: the user asks for an SMS code for a phone number, then submits that code
 * with a new password entered twice. Both the code request and the reset choose between two
 * request methods based on what checkLogin(false) returns. The phone number sent with the reset is
 * the one stored by the last valid code request, not the field's current text. The countdown
 * button is reset with changeState(1) whenever the number is invalid or a code request fails.
 */
package com.renvolio.classcourse.teacher.activity;

import android.view.View;
import android.widget.Button;

import cn.yzl.countdown_library.CountDownButton;

import com.cn.belnotix.baselib.util.ToastUtil;
import com.cn.belnotix.baselib.util.StringUtil;
import com.cn.belnotix.baselib.view.ClearEditText;
import com.renvolio.classcourse.teacher.BaseActivity;
import com.renvolio.classcourse.teacher.R;
import com.renvolio.classcourse.teacher.common.request.ResponseListener;

/**
 * FindPwdActivity
 * <p>
 * 找回密码页面
 *
 */
public class FindPwdActivity extends BaseActivity implements View.OnClickListener {
    private ClearEditText phoneEdit, codeEdit, pwdEdit, rePwdEdit;

    private CountDownButton codeButton;
    private Button submitButton;

    /**
     * Number stored by the last valid code request; resetPassword sends this value, so it stays
     * null until getCode has accepted a number.
     */
    private String phone;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_find_pwd;
    }

    @Override
    protected void initData() {
        phoneEdit = findViewById(R.id.edtPhone);
        codeEdit = findViewById(R.id.edtCode);
        codeButton = findViewById(R.id.btnGetCode);
        pwdEdit = findViewById(R.id.edtPwd);
        rePwdEdit = findViewById(R.id.edtRePwd);

        submitButton = findViewById(R.id.btnSubmit);
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void afterLayout() {
        initBackButton();

        setTitleText("找回密码");
    }

    @Override
    protected void onLoadStateChanged(boolean isRefresh) {

    }

    private void getCode() {
        String phone = phoneEdit.getText().toString().trim();
        // An invalid number resets the countdown button at once so the user can try again; only a
        // valid one is kept for the reset.
        if (!StringUtil.isPhoneNumber(phone)) {
            codeButton.changeState(1);
            ToastUtil.showShortToast("请输入有效手机号！");
        } else {
            // The number is stored before the request is sent, so it is kept even if the request
            // then fails.
            this.phone = phone;
            if (checkLogin(false)) {
                sendRequest(getRequest().getFindPwdCode(phone), new ResponseListener() {
                    @Override
                    public void onResponseSuccess(String response) {
                        // Only this branch starts the countdown on success; the other branch shows
                        // the toast only.
                        codeButton.start();
                        ToastUtil.showShortToast("验证码已发送到您的手机上，请注意查收！");
                    }

                    @Override
                    public void onResponseError(int code, String message) {
                        codeButton.changeState(1);
                    }
                });
            } else {
                sendRequest(getRequest().getCodeTeacher(phone), new ResponseListener() {
                    @Override
                    public void onResponseSuccess(String response) {
                        ToastUtil.showShortToast("验证码已发送到您的手机上，请注意查收！");
                    }

                    @Override
                    public void onResponseError(int code, String message) {
                        codeButton.changeState(1);
                    }
                });
            }
        }
    }

    private void resetPassword() {
        // Reads the code and both passwords, trimmed, before checking anything.
        String code = codeEdit.getText().toString().trim(), pwd = pwdEdit.getText().toString().trim(), rePwd = rePwdEdit.getText().toString().trim();

        // Checks run in order: phone format, code, new password, confirmation, and then that the
        // two passwords match. The first failure shows a toast. The field is checked here, but the
        // request sends the number stored by getCode.
        if (!StringUtil.isPhoneNumber(phoneEdit.getText().toString().trim())) {
            ToastUtil.showShortToast("请输入有效手机号！");
        } else if (!StringUtil.isNotBlank(code)) {
            ToastUtil.showShortToast("请输入验证码！");
        } else if (!StringUtil.isNotBlank(pwd)) {
            ToastUtil.showShortToast("新密码不能为空！");
        } else if (!StringUtil.isNotBlank(rePwd)) {
            ToastUtil.showShortToast("确认密码不能为空！");
        } else if (pwd.equals(rePwd)) {
            showLoading();
            // The submit button is disabled while the request runs and re-enabled only on error,
            // so a success leaves it disabled while the screen closes.
            submitButton.setEnabled(false);
            if (checkLogin(false)) {
                sendRequest(getRequest().findPwdWithLoginStatus(phone, code, pwd, rePwd), new ResponseListener() {
                    @Override
                    public void onResponseSuccess(String response) {
                        ToastUtil.showShortToast("密码找回成功，可以用新密码登录了！");
                        hideLoading();
                        finish();
                    }

                    @Override
                    public void onResponseError(int code, String message) {
                        hideLoading();
                        submitButton.setEnabled(true);
                    }
                });
            } else {
                sendRequest(getRequest().findPwdTeacher(phone, code, pwd, rePwd), new ResponseListener() {
                    @Override
                    public void onResponseSuccess(String response) {
                        ToastUtil.showShortToast("密码找回成功，可以用新密码登录了！");
                        hideLoading();
                        finish();
                    }

                    @Override
                    public void onResponseError(int code, String message) {
                        hideLoading();
                        submitButton.setEnabled(true);
                    }
                });
            }
        } else {
            ToastUtil.showShortToast("两遍密码输入不一致！");
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnGetCode:
                getCode();
                break;
            case R.id.btnSubmit:
                resetPassword();
                break;
        }
    }
}
