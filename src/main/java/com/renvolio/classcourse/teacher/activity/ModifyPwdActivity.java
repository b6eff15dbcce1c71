/*
 * Lets the user change their password from three input fields. submit checks the fields on the
 * device, then sends them through the base class's request helper and closes the screen on
 * success. onClick sends the submit button to that check and sends the forgot-password link to
 * FindPwdActivity through openActivityAndFinish.
 */
package com.renvolio.classcourse.teacher.activity;

import android.view.View;

import com.cn.belnotix.baselib.util.StringUtil;
import com.cn.belnotix.baselib.util.ToastUtil;
import com.cn.belnotix.baselib.view.ClearEditText;
import com.renvolio.classcourse.teacher.BaseActivity;
import com.renvolio.classcourse.teacher.R;
import com.renvolio.classcourse.teacher.common.request.ResponseListener;

public class ModifyPwdActivity extends BaseActivity implements View.OnClickListener {

    private ClearEditText oldPwdInput;
    private ClearEditText newPwdInput;
    private ClearEditText confirmPwdInput;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_modify_pwd;
    }

    @Override
    protected void initData() {
        oldPwdInput = findViewById(R.id.edtOldPwd);
        newPwdInput = findViewById(R.id.edtNewPwd);
        confirmPwdInput = findViewById(R.id.edtRePwd);
    }

    @Override
    protected void initListeners() {}

    @Override
    protected void afterLayout() {
        initBackButton();
        setTitleRes(R.string.txt_modify_pwd);
    }

    @Override
    protected void onLoadStateChanged(boolean isRefresh) {

    }

    /**
     * Each field is trimmed, so a field holding only spaces counts as blank. The checks run in a
     * fixed order (old, new, confirm, match), and the first one that fails shows its own toast and
     * returns, so a tap gives at most one message.
     */
    private void submit(){
        String oldPwd = oldPwdInput.getText().toString().trim();
        String newPwd = newPwdInput.getText().toString().trim();
        String confirmPwd = confirmPwdInput.getText().toString().trim();
        if(!StringUtil.isNotBlank(oldPwd)){
            ToastUtil.showShortToast("密码不能为空！");
            return;
        }
        if(!StringUtil.isNotBlank(newPwd)){
            ToastUtil.showShortToast("新密码不能为空！");
            return;
        }
        if(!StringUtil.isNotBlank(confirmPwd)){
            ToastUtil.showShortToast("确认密码不能为空！");
            return;
        }
        // The comparison is exact and case-sensitive, but it runs after trimming, so "abc " and
        // "abc" match.
        if(!newPwd.equals(confirmPwd)){
            ToastUtil.showShortToast("两遍密码输入不一致！");
            return;
        }
        // The loading overlay shown here is hidden by both callbacks, so a failed request does not
        // leave it on screen.
        showLoading();
        sendRequest(getRequest().savePassword(oldPwd,newPwd,confirmPwd), new ResponseListener(){
            @Override
            public void onResponseSuccess(String response) {
                ToastUtil.showShortToast(R.string.success_save);
                hideLoading();
                finish();
            }

            @Override
            public void onResponseError(int errorCode, String errorMsg) {
                // On error only the overlay is hidden; the fields keep what was typed, so the user
                // can tap submit again.
                hideLoading();
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Ids not listed here fall through to default and do nothing.
        switch (view.getId()){
            case R.id.btnSubmit:
                submit();
                break;
            case R.id.txtForgetPwd:
                openActivityAndFinish(FindPwdActivity.class,true);
                break;
            default:break;
        }
    }
}
