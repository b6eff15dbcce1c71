/*
 * Drives the account screens through their own views: login, registration, password reset and
 * change, nickname, avatar, logout, phone change and session expiry. Each test either logs in
 * through the login screen (logIn) or seeds a teacher and sets the user directly (loginAs), then
 * opens screens with start and follows the intents they fire. Validation is checked by waiting for
 * each toast in turn, and results by reading MyApp's user and the views. Each account takes a
 * fresh newMobile number because the server keeps its accounts for the whole run, and SMS codes
 * are read back from server.lastSmsCode.
 */
package com.renvolio.classcourse.teacher;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.CheckBox;
import android.widget.EditText;

import com.cn.belnotix.baselib.util.SharedPrefs;
import com.renvolio.classcourse.teacher.activity.ChangePhoneStepOne;
import com.renvolio.classcourse.teacher.activity.FindPwdActivity;
import com.renvolio.classcourse.teacher.activity.LoginActivity;
import com.renvolio.classcourse.teacher.activity.MainActivity;
import com.renvolio.classcourse.teacher.activity.ModifyPwdActivity;
import com.renvolio.classcourse.teacher.activity.RegisterActivity;
import com.renvolio.classcourse.teacher.activity.SettingActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.yzl.countdown_library.CountDownButton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The account jobs (J1–J8) and the session expiry, through the app's own screens.
 */
public class AccountTest extends AppTestBase {

    /**
     * Ticks the consent box first; without it the login button only toasts about the privacy
     * agreement, as the first test shows.
     */
    private LoginActivity loginScreen() {
        LoginActivity login = start(LoginActivity.class);
        ((CheckBox) login.findViewById(R.id.chkBoxAgree)).setChecked(true);
        return login;
    }

    /**
     * The login reply arrives on the main looper, so this waits until MyApp holds a user, then
     * starts the MainActivity the login screen opened; follow fails if it opened anything else.
     */
    private MainActivity logIn(LoginActivity login, String mobile, String password) {
        type(login, R.id.edtPhone, mobile);
        type(login, R.id.edtPwd, password);
        click(login, R.id.btnLogin);
        waitFor("login", () -> MyApp.getInstance2().getUserInfo() != null);
        return follow(login, MainActivity.class);
    }

    @Test
    public void logInChecksTheFormAndRemembersThePhone() {
        String mobile = newMobile();
        server.addTeacher(mobile, "right1", "李老师");
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.btnLogin);
        // Consent is checked before the fields, so an empty form still gets the agreement toast
        // first.
        waitForToast("请阅读并同意相关隐私协议！");
        ((CheckBox) login.findViewById(R.id.chkBoxAgree)).setChecked(true);
        click(login, R.id.btnLogin);
        // Both fields empty trips the local check; only filled fields reach the server, whose
        // wrong-password reply follows.
        waitForToast("账号或密码不能为空！");
        type(login, R.id.edtPhone, mobile);
        type(login, R.id.edtPwd, "wrong1");
        click(login, R.id.btnLogin);
        waitForToast("账号或密码错误");
        assertNull(MyApp.getInstance2().getUserInfo());

        logIn(login, mobile, "right1");
        assertEquals("李老师", MyApp.getInstance2().getUserInfo().getNickname());
        // A newly started login screen pre-fills the phone number of the last successful login.
        assertEquals(mobile, text(start(LoginActivity.class), R.id.edtPhone));
    }

    @Test
    public void registerWithSmsCodeThenLogIn() {
        LoginActivity login = loginScreen();
        click(login, R.id.txtRegister);
        RegisterActivity register = follow(login, RegisterActivity.class);
        ((CheckBox) register.findViewById(R.id.chkBoxAgree)).setChecked(true);
        // Five digits are rejected locally, before any code is requested from the server.
        type(register, R.id.edtPhone, "12345");
        click(register, R.id.btnGetCode);
        waitForToast("请输入有效手机号！");

        String mobile = newMobile();
        type(register, R.id.edtPhone, mobile);
        click(register, R.id.btnGetCode);
        waitForToast("验证码已发送到您的手机上，请注意查收！");
        // After a code is sent the button stays disabled while its countdown runs.
        assertFalse("the countdown runs", register.findViewById(R.id.btnGetCode).isEnabled());

        type(register, R.id.edtUsername, "赵老师");
        // Submit checks in order: missing code, then missing confirmation; the code typed next is
        // the one the server recorded for this number.
        click(register, R.id.btnSubmit);
        waitForToast("请输入验证码！");
        type(register, R.id.edtCode, server.lastSmsCode(mobile));
        type(register, R.id.edtPwd, "newpass");
        click(register, R.id.btnSubmit);
        waitForToast("确认密码不能为空！");
        type(register, R.id.edtRePwd, "newpass");
        click(register, R.id.btnSubmit);
        waitForToast("注册成功，可以登录了！");
        // Success finishes the registration screen; logging in with the new account then proves
        // the nickname was stored.
        assertTrue(register.isFinishing());

        logIn(loginScreen(), mobile, "newpass");
        assertEquals("赵老师", MyApp.getInstance2().getUserInfo().getNickname());
    }

    /**
     * Requests a code, then first submits a confirmation with an extra "x" to check the mismatch
     * toast, then the matching one; it returns on the success toast, with the screen still open.
     */
    private void resetPassword(FindPwdActivity screen, String mobile, String password) {
        type(screen, R.id.edtPhone, mobile);
        click(screen, R.id.btnGetCode);
        waitForToast("验证码已发送到您的手机上，请注意查收！");
        type(screen, R.id.edtCode, server.lastSmsCode(mobile));
        type(screen, R.id.edtPwd, password);
        type(screen, R.id.edtRePwd, password + "x");
        click(screen, R.id.btnSubmit);
        waitForToast("两遍密码输入不一致！");
        type(screen, R.id.edtRePwd, password);
        click(screen, R.id.btnSubmit);
        waitForToast("密码找回成功，可以用新密码登录了！");
    }

    @Test
    public void resetForgottenPasswordLoggedOut() {
        String mobile = newMobile();
        server.addTeacher(mobile, "old111", "钱老师");
        LoginActivity login = loginScreen();
        click(login, R.id.txtForgetPwd);
        FindPwdActivity find = follow(login, FindPwdActivity.class);
        // Code and passwords are filled but the phone is blank, so the phone check is the one that
        // fires.
        type(find, R.id.edtCode, "123456");
        type(find, R.id.edtPwd, "abc");
        type(find, R.id.edtRePwd, "abc");
        click(find, R.id.btnSubmit);
        waitForToast("请输入有效手机号！");

        resetPassword(find, mobile, "new222");
        logIn(loginScreen(), mobile, "new222");
    }

    @Test
    public void resetForgottenPasswordFromChangePassword() throws Exception {
        String mobile = newMobile();
        loginAs(mobile, "old333");
        ModifyPwdActivity modify = start(ModifyPwdActivity.class);
        click(modify, R.id.txtForgetPwd);
        // The forgot-password link closes the change-password screen and opens FindPwdActivity,
        // which is followed from it.
        assertTrue(modify.isFinishing());
        resetPassword(follow(modify, FindPwdActivity.class), mobile, "new444");

        // Clearing the session makes the login below a real login with the new password.
        MyApp.getInstance2().setUserInfo(null);
        logIn(loginScreen(), mobile, "new444");
    }

    @Test
    public void changePassword() throws Exception {
        String mobile = newMobile();
        loginAs(mobile, "first1");
        ModifyPwdActivity modify = start(ModifyPwdActivity.class);
        // Order of checks: empty fields, then the local mismatch check, then the server's answer
        // on the old password, and only then the save.
        click(modify, R.id.btnSubmit);
        waitForToast("密码不能为空！");
        type(modify, R.id.edtOldPwd, "first1");
        type(modify, R.id.edtNewPwd, "second2");
        type(modify, R.id.edtRePwd, "second3");
        click(modify, R.id.btnSubmit);
        waitForToast("两遍密码输入不一致！");
        // edtNewPwd still holds the new password, so only the old one and the confirmation change
        // here.
        type(modify, R.id.edtOldPwd, "nope");
        type(modify, R.id.edtRePwd, "second2");
        click(modify, R.id.btnSubmit);
        waitForToast("原密码错误");
        type(modify, R.id.edtOldPwd, "first1");
        click(modify, R.id.btnSubmit);
        waitForToast(modify.getString(R.string.success_save));

        MyApp.getInstance2().setUserInfo(null);
        logIn(loginScreen(), mobile, "second2");
    }

    @Test
    public void changeNicknameShowsOnMyTab() throws Exception {
        loginAsNewTeacher();
        // MainActivity is started before settings so its My tab can be checked for the new
        // nickname afterwards.
        MainActivity main = start(MainActivity.class);
        SettingActivity setting = start(SettingActivity.class);
        click(setting, R.id.rltNickname);
        renameInDialog("");
        waitForToast(setting.getString(R.string.error_empty_personal_name));

        click(setting, R.id.rltNickname);
        renameInDialog("孙老师");
        // Waits on the settings row, then checks that the My tab and MyApp's user were updated
        // too.
        waitFor("nickname", () -> "孙老师".equals(text(setting, R.id.txtNickname)));
        assertEquals("孙老师", text(main, R.id.txtNickname));
        assertEquals("孙老师", MyApp.getInstance2().getUserInfo().getNickname());
    }

    /**
     * The rename dialog's custom view is the EditText; its positive button submits the name.
     */
    private static void renameInDialog(String name) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void changeAvatarFromGallery() throws Exception {
        loginAsNewTeacher();
        shadowOf(MyApp.getInstance2()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        MainActivity main = start(MainActivity.class);
        SettingActivity setting = start(SettingActivity.class);
        click(setting, R.id.imgAvatar);
        clickText(latestDialog().getWindow().getDecorView(), setting.getString(R.string.txt_pick_from_gallery));
        // Choosing the gallery must start an ACTION_PICK for a result; that result is then fed
        // back with the file URI of a 400×300 photo.
        Intent pick = shadowOf(setting).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(setting).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo(400, 300))));
        // The avatar counts as saved once the user's avatar starts with the server's base URL,
        // which happens only after the upload.
        waitFor("avatar saved", () -> MyApp.getInstance2().getUserInfo().getAvatar().startsWith(server.baseUrl()));
        String avatar = MyApp.getInstance2().getUserInfo().getAvatar();
        // With a base URL of length n ending in a slash, substring(n - 1, indexOf('?')) keeps that
        // slash and drops the query, giving the object key the server must hold.
        assertNotNull(server.uploadedObject(avatar.substring(server.baseUrl().length() - 1, avatar.indexOf('?'))));
        ImageView onMyTab = main.findViewById(R.id.imgAvatar);
        // Both the My tab and settings must end up showing the photo's colour at their centre
        // pixel.
        waitFor("avatar shown", () -> showsPhoto(onMyTab) && showsPhoto(setting.findViewById(R.id.imgAvatar)));
    }

    @Test
    public void logOutClearsTheUserAndClosesScreens() throws Exception {
        String mobile = newMobile();
        loginAs(mobile, "pw0001");
        MainActivity main = start(MainActivity.class);
        SettingActivity setting = start(SettingActivity.class);
        click(setting, R.id.btnLogout);
        // Logout clears the user, finishes both screens and opens the login screen from settings.
        waitFor("logout", () -> MyApp.getInstance2().getUserInfo() == null);
        assertTrue(setting.isFinishing());
        assertTrue(main.isFinishing());
        follow(setting, LoginActivity.class);
        // The stored user under "user_info" is reset to an empty string.
        assertEquals("", new SharedPrefs("user_info").getString("user_info"));
    }

    @Test
    public void changePhoneNumber() throws Exception {
        String mobile = newMobile();
        loginAs(mobile, "pw0002");
        SettingActivity setting = start(SettingActivity.class);
        click(setting, R.id.rltPhone);
        ChangePhoneStepOne change = follow(setting, ChangePhoneStepOne.class);
        // Step one shows the current number and needs a code sent to it; a wrong code gets the
        // server's error.
        assertEquals(mobile, text(change, R.id.txtPhone));
        click(change, R.id.btnGetCode);
        waitForToast("验证码已发送到您的手机上，请注意查收！");
        type(change, R.id.edtCode, "000000");
        click(change, R.id.btnSubmit);
        waitForToast("验证码错误");
        type(change, R.id.edtCode, server.lastSmsCode(mobile));
        click(change, R.id.btnSubmit);
        // The right code switches the same screen to step two, where edtPhone becomes visible.
        waitFor("second step", () -> change.findViewById(R.id.edtPhone).isShown());

        String newMobile = newMobile();
        type(change, R.id.edtPhone, newMobile);
        ((CountDownButton) change.findViewById(R.id.btnGetCode)).changeState(CountDownButton.STATE_NORMAL);
        click(change, R.id.btnGetCode);
        waitForToast("验证码已发送到您的手机上，请注意查收！");
        type(change, R.id.edtCode, server.lastSmsCode(newMobile));
        click(change, R.id.btnSubmit);
        waitForToast("手机号更换成功！");
        // The settings screen shows the new number, and the login below proves the account moved
        // to it with its old password.
        assertEquals(newMobile, text(setting, R.id.txtPhone));

        MyApp.getInstance2().setUserInfo(null);
        logIn(loginScreen(), newMobile, "pw0002");
    }

    @Test
    public void expiredSessionLeadsToLogin() throws Exception {
        loginAsNewTeacher();
        // Replacing the token makes the first request MainActivity sends get rejected by the
        // server.
        MyApp.getInstance2().getUserInfo().setToken("expired");
        MainActivity main = start(MainActivity.class);
        waitFor("expiry dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // The user is already cleared while the expiry dialog is showing, before anyone taps it.
        assertNull(MyApp.getInstance2().getUserInfo());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("登录失效，请重新登录！", shadowOf(dialog).getMessage().toString());
        // The dialog's neutral button closes MainActivity and opens the login screen from it.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        assertTrue(main.isFinishing());
        follow(main, LoginActivity.class);
    }

    @Test
    public void requestsSendEmptyFormsAndRepliesKeepTheirTokenRuleWhileLoggedOut() throws Exception {
        loginAsNewTeacher();
        // A form whose one field is left out goes out empty, and the server's answer comes back.
        assertTrue(MyApp.getInstance2().getApi().getCourseClass(null).blockingFirst().contains("\"code\""));

        // Logged out, the listener below gets a successful reply carrying a token, and must still
        // hand its data "ok" to onResponseSuccess rather than reporting an error.
        MyApp.getInstance2().setUserInfo(null);
        String[] got = new String[1];
        new com.renvolio.classcourse.teacher.common.request.ResponseListener() {
            @Override
            public void onResponseSuccess(String data) {
                got[0] = data;
            }

            @Override
            public void onResponseError(int code, String msg) {
                got[0] = "error " + code;
            }
        }.onSuccess("{\"code\":\"0\",\"token\":\"t1\",\"data\":\"ok\"}");
        assertEquals("a reply with a token while no one is logged in", "ok", got[0]);
    }
}
