/*
 * Registration screen: the teacher requests an SMS code for a phone number, then submits a name,
 * the code and a password twice to create an account. onClick routes the code and submit buttons
 * and opens the privacy and agreement pages in WebActivity. A successful registration closes the
 * screen.
 */
package com.renvolio.classcourse.teacher.activity;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import cn.yzl.countdown_library.CountDownButton;

import com.cn.belnotix.baselib.util.StringUtil;
import com.cn.belnotix.baselib.util.ToastUtil;
import com.cn.belnotix.baselib.view.ClearEditText;
import com.renvolio.classcourse.teacher.BaseActivity;
import com.renvolio.classcourse.teacher.R;
import com.renvolio.classcourse.teacher.common.request.ResponseListener;

public class RegisterActivity extends BaseActivity implements View.OnClickListener{

    private ClearEditText usernameInput, phoneInput, codeInput, passwordInput, rePasswordInput;
    private CountDownButton codeButton;
    private Button submitButton;
    /**
     * Null until a code request passes phone validation; submitRegister sends this field rather
     * than reading the phone input again.
     */
    private String phoneNumber;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_register;
    }

    @Override
    protected void initData() {
        usernameInput = findViewById(R.id.edtUsername);
        phoneInput = findViewById(R.id.edtPhone);
        codeInput = findViewById(R.id.edtCode);
        codeButton = findViewById(R.id.btnGetCode);
        passwordInput = findViewById(R.id.edtPwd);
        rePasswordInput = findViewById(R.id.edtRePwd);
        submitButton = findViewById(R.id.btnSubmit);
    }

    @Override
    protected void initListeners() {
    }

    @Override
    protected void afterLayout() {
        initBackButton();
        setTitleText("注册新用户");
    }

    /**
     * Nothing is loaded from the server on this screen, so the load-state hook does nothing.
     */
    @Override
    protected void onLoadStateChanged(boolean isRefresh) {

    }

    // 申请注册验证码.
    private void sendVerifyCode(){
        // Both actions check the agreement box first. On refusal the countdown is reset with changeState(1)
        // so the button can be pressed again.
        CheckBox chkBoxAgree = findViewById(R.id.chkBoxAgree);
        if(!chkBoxAgree.isChecked()){
            ToastUtil.showShortToast("请阅读并同意相关隐私协议！");
            codeButton.changeState(1);
        }else{
            String phone = this.phoneInput.getText().toString().trim();
            if(!StringUtil.isPhoneNumber(phone)) {
                this.codeButton.changeState(1);
                ToastUtil.showShortToast("请输入有效手机号！");
                return;
            }else{
                // A valid number is saved when the code is requested, and that saved number is
                // the one used to register. Editing the field afterwards has no effect.
                this.phoneNumber = phone;
                // 向服务器请求验证码.
                sendRequest(getRequest().getCodeRegister(phone), new ResponseListener() {
                    @Override
                    public void onResponseSuccess(String result) {
                        ToastUtil.showShortToast("验证码已发送到您的手机上，请注意查收！");
                        // The countdown starts only after the server confirms the code was sent;
                        // on error the button is reset so the user can try again at once.
                        codeButton.start();
                    }

                    @Override
                    public void onResponseError(int code, String errorMessage) {
                        codeButton.changeState(1);
                    }
                });
            }
        }
    }

    // 提交注册信息.
    private void submitRegister(){
        CheckBox chkBoxAgree = findViewById(R.id.chkBoxAgree);
        if(!chkBoxAgree.isChecked()){
            ToastUtil.showShortToast("请阅读并同意相关隐私协议！");
        } else{
            // All fields are trimmed, so passwords lose leading and trailing spaces before being
            // sent.
            String username = this.usernameInput.getText().toString().trim();
            String verifyCode = this.codeInput.getText().toString().trim();
            String pwd = this.passwordInput.getText().toString().trim();
            String rePwd = this.rePasswordInput.getText().toString().trim();
            // Only blankness is checked here, in the order name, code, password, repeated
            // password; both passwords are sent as entered without being compared here.
            if(!StringUtil.isNotBlank(username)){
                ToastUtil.showShortToast(R.string.error_empty_personal_name);
            } else if(!StringUtil.isNotBlank(verifyCode)){
                ToastUtil.showShortToast("请输入验证码！");
            } else if(!StringUtil.isNotBlank(pwd)){
                ToastUtil.showShortToast("新密码不能为空！");
            } else if(!StringUtil.isNotBlank(rePwd)){
                ToastUtil.showShortToast("确认密码不能为空！");
            }else{
                // Disabling the button before the request stops a second submission while one is
                // pending; it is enabled again only on error, since success closes the screen.
                this.submitButton.setEnabled(false);
                showLoading();
                sendRequest(getRequest().register(username, this.phoneNumber, verifyCode, pwd, rePwd), new ResponseListener() {
                    @Override
                    public void onResponseSuccess(String result) {
                        ToastUtil.showShortToast("注册成功，可以登录了！");
                        hideLoading();
                        finish();
                    }

                    @Override
                    public void onResponseError(int code, String errorMessage) {
                        hideLoading();
                        submitButton.setEnabled(true);
                    }
                });
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches clicks by view id; the two text links open fixed web pages in WebActivity,
        // passed as a string extra.
        switch (v.getId()) {
            case R.id.btnGetCode:
                sendVerifyCode();
                break;
            case R.id.btnSubmit:
                submitRegister();
                break;
            case R.id.txtPrivacy:
                this.launchWithStringNow("http://course.example/resourcemanage/privity2.html", WebActivity.class);
                break;
            case R.id.txtProtocol:
                this.launchWithStringNow("http://course.example/resourcemanage/privity1.html", WebActivity.class);
                break;
        }
    }
}
