/*
 * One screen runs both steps, switched by the verified flag. Before verification the code button
 * and submit use the current number from the stored user info; a successful verify flips the flag,
 * clears the code box, shows the new-number input and renames the submit button. After that, both
 * actions check the new number first, and a successful change writes it into the stored user info,
 * posts the phone-changed event and closes the screen. Clicks reach getCode and submit through
 * onClick.
 */
package com.renvolio.classcourse.teacher.activity;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cn.belnotix.baselib.util.StringUtil;
import com.cn.belnotix.baselib.util.ToastUtil;
import com.cn.belnotix.baselib.view.ClearEditText;
import com.renvolio.classcourse.teacher.BaseActivity;
import com.renvolio.classcourse.teacher.MyApp;
import com.renvolio.classcourse.teacher.R;
import com.renvolio.classcourse.teacher.bean.UserInfo;
import com.renvolio.classcourse.teacher.common.CommonEvent;
import com.renvolio.classcourse.teacher.common.request.ResponseListener;

import org.greenrobot.eventbus.EventBus;

import cn.yzl.countdown_library.CountDownButton;

/**
 * Changes the phone number in two steps on one screen: first a code sent to the current number is
 * verified, then a code sent to the new number saves it. Event 1003 tells other screens.
 */
public class ChangePhoneStepOne extends BaseActivity implements View.OnClickListener {
    private TextView phoneText;
    private ClearEditText newPhoneEdit, codeEdit;
    /**
     * Countdown button, started only once a code has been sent.
     */
    private CountDownButton codeButton;
    private Button submitButton;
    /**
     * False while the current number is being verified, true once the new number is asked for.
     */
    private boolean verified;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_change_phone;
    }

    @Override
    protected void initData() {
        phoneText = findViewById(R.id.txtPhone);
        newPhoneEdit = findViewById(R.id.edtPhone);
        codeEdit = findViewById(R.id.edtCode);
        codeButton = findViewById(R.id.btnGetCode);
        submitButton = findViewById(R.id.btnSubmit);
    }

    @Override
    protected void initListeners() {
    }

    @Override
    protected void afterLayout() {
        initBackButton();
        setTitleText("更换手机号");
        // Shows the number that the first code goes to.
        phoneText.setText(getUserInfo().getMobile());
    }

    @Override
    protected void onLoadStateChanged(boolean isRefresh) {
    }

    private void getCode() {
        final String newPhone = newPhoneEdit.getText().toString().trim();
        // In step one the new-number box is not checked, since the code goes to the current
        // number.
        if (verified && !StringUtil.isPhoneNumber(newPhone)) {
            ToastUtil.showShortToast("请输入有效手机号！");
            return;
        }
        sendRequest(verified ? getRequest().getNewPhoneCode(newPhone) : getRequest().getCodeWithLoginStatus(getUserInfo().getMobile()),
                new ResponseListener() {
                    @Override
                    public void onResponseSuccess(String response) {
                        // The countdown starts only after the server confirms the code was sent,
                        // so a failed request leaves the button usable.
                        codeButton.start();
                        ToastUtil.showShortToast("验证码已发送到您的手机上，请注意查收！");
                    }

                    @Override
                    public void onResponseError(int code, String message) {
                        // The button is put into state 1, the same state the verify step sets
                        // before a code for the new number is asked for.
                        codeButton.changeState(1);
                    }
                });
    }

    private void submit() {
        final String code = codeEdit.getText().toString().trim();
        final String newPhone = newPhoneEdit.getText().toString().trim();
        // Checks run in order, the new number in step two only and then the code; the first
        // failure shows a toast and sends nothing.
        if (verified && !StringUtil.isPhoneNumber(newPhone)) {
            ToastUtil.showShortToast("请输入有效手机号！");
        } else if (!StringUtil.isNotBlank(code)) {
            ToastUtil.showShortToast("请输入验证码！");
        } else if (!verified) {
            showLoading();
            sendRequest(getRequest().verifyPhoneByChangePhone(getUserInfo().getMobile(), code), new ResponseListener() {
                @Override
                public void onResponseSuccess(String response) {
                    hideLoading();
                    // From here on, getCode and submit act on the new number.
                    verified = true;
                    // The old code was for the current number, so it is cleared and the button
                    // reset for a code to the new number.
                    codeEdit.setText("");
                    codeButton.changeState(1);
                    newPhoneEdit.setVisibility(View.VISIBLE);
                    submitButton.setText(R.string.txt_sure);
                }

                @Override
                public void onResponseError(int code, String message) {
                    // An error only hides the spinner and leaves the step as it was, so the user
                    // can try again.
                    hideLoading();
                }
            });
        } else {
            showLoading();
            // The server gets the current number, the new one and the code sent to the new number.
            sendRequest(getRequest().changePhone(getUserInfo().getMobile(), newPhone, code), new ResponseListener() {
                @Override
                public void onResponseSuccess(String response) {
                    hideLoading();
                    UserInfo userInfo = getUserInfo();
                    userInfo.setMobile(newPhone);
                    // The stored user info is updated before the event is posted, so screens
                    // reacting to it read the new number.
                    MyApp.getInstance2().setUserInfo(userInfo);
                    EventBus.getDefault().post(new CommonEvent(CommonEvent.EVENT_PHONE_CHANGED));
                    ToastUtil.showShortToast("手机号更换成功！");
                    finish();
                }

                @Override
                public void onResponseError(int code, String message) {
                    hideLoading();
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        // Clicks on any other view id are ignored.
        switch (view.getId()) {
            case R.id.btnGetCode:
                getCode();
                break;
            case R.id.btnSubmit:
                submit();
                break;
        }
    }
}
