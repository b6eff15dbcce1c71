/*
 * Shows the signed-in user's avatar, nickname and phone, and lets the user change each of them,
 * change the password or log out. Profile values are read from and written to the user object held
 * by MyApp. After a successful request the screen updates its view, updates that object, passes it
 * back to setUserInfo and posts an event so other screens can follow. The activity registers on
 * the default EventBus in afterLayout to pick up phone changes made elsewhere, and unregisters in
 * onDestroy. Avatar photos come from BasePhotoActivity's capture or gallery flows and arrive in
 * onPhotoTaken for upload.
 */
package com.renvolio.classcourse.teacher.activity;

import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.belnotix.baselib.util.ImageLoader;
import com.cn.belnotix.baselib.util.StringUtil;
import com.cn.belnotix.baselib.util.TextViewUtil;
import com.cn.belnotix.baselib.util.ToastUtil;
import com.cn.belnotix.baselib.view.DialogHelper;
import com.cn.belnotix.baselib.view.popup.BottomListPopup;
import com.cn.belnotix.baselib.view.popup.ListPopup;
import com.cn.belnotix.baselib.view.adapter.ActionMenuItem;
import com.renvolio.classcourse.teacher.MyApp;
import com.renvolio.classcourse.teacher.R;
import com.renvolio.classcourse.teacher.util.CommonUtil;
import com.renvolio.classcourse.teacher.common.CommonEvent;
import com.renvolio.classcourse.teacher.common.request.ResponseListener;

import java.util.ArrayList;
import java.util.List;

import org.devio.takephoto.model.TResult;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 设置
 */
public class SettingActivity extends BasePhotoActivity implements View.OnClickListener {

    private ImageView avatarView;
    private TextView nicknameView, phoneView;
    /**
     * Built on first use in showPhotoMenu and reused after that.
     */
    private BottomListPopup photoDialog;
    private Button logoutButton;
    private ImageLoader imageLoader;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    protected void initData() {
        avatarView = findViewById(R.id.imgAvatar);
        nicknameView = findViewById(R.id.txtNickname);
        phoneView = findViewById(R.id.txtPhone);
        logoutButton = findViewById(R.id.btnLogout);
    }

    @Override
    protected void initListeners() {
        avatarView.setOnClickListener(this);
    }

    @Override
    protected void afterLayout() {
        initBackButton();
        setTitleRes(R.string.txt_setting);

        imageLoader = new ImageLoader(this);
        imageLoader.loadImage(avatarView, MyApp.getInstance2().getUserInfo().getAvatar(), R.mipmap.ic_avatar_default);
        phoneView.setText(MyApp.getInstance2().getUserInfo().getMobile());
        TextViewUtil.setText(nicknameView, MyApp.getInstance2().getUserInfo().getNickname());
        // Registered here and released in onDestroy, so onCommonEvent only runs while the screen
        // exists.
        EventBus.getDefault().register(this);

        // The logout button shows only when checkLogin(false) reports a login.
        logoutButton.setVisibility(checkLogin(false) ? View.VISIBLE : View.GONE);
    }

    /**
     * Nothing to reload, because every value shown comes from MyApp's user object.
     */
    @Override
    protected void onLoadStateChanged(boolean isRefresh) {
    }

    private void showNicknameDialog() {
        DialogHelper dialogHelper = new DialogHelper(this);
        dialogHelper.setTitle("修改姓名");
        final EditText editText = new EditText(this);
        editText.setText(MyApp.getInstance2().getUserInfo().getNickname());
        editText.setSingleLine();
        // getDimension already returns pixels, so the size is set in px to avoid scaling it a
        // second time.
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.txtSizeNormal));
        // Puts the cursor after the current name.
        editText.setSelection(editText.getText().length());
        editText.setTextColor(getResources().getColor(R.color.txtColorDark));
        dialogHelper.setView(editText);
        dialogHelper.setDefaultButtons(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // The trimmed name must not be blank. A blank name shows a toast and sends no
                // request.
                String nickname = editText.getText().toString().trim();
                if (StringUtil.isNotBlank(nickname)) {
                    saveNickname(nickname);
                } else {
                    ToastUtil.showShortToast(R.string.error_empty_personal_name);
                }
            }
        });
        dialogHelper.show();
    }

    /**
     * On success the view, the stored user and any listeners all get the new name. On error only
     * the loading view is hidden, so the old name stays everywhere.
     */
    private void saveNickname(final String nickname) {
        showLoading();
        sendRequest(getRequest().saveNickname(nickname), new ResponseListener() {
            @Override
            public void onResponseSuccess(String response) {
                nicknameView.setText(nickname);
                MyApp.getInstance2().getUserInfo().setNickname(nickname);
                MyApp.getInstance2().setUserInfo(MyApp.getInstance2().getUserInfo());
                EventBus.getDefault().post(new CommonEvent(nickname, CommonEvent.EVENT_NICKNAME_CHANGED));
                hideLoading();
            }

            @Override
            public void onResponseError(int errorCode, String response) {
                hideLoading();
            }
        });
    }

    @Subscribe
    public void onCommonEvent(CommonEvent commonEvent) {
        switch (commonEvent.getEvent()) {
            case CommonEvent.EVENT_PHONE_CHANGED:
                phoneView.setText(MyApp.getInstance2().getUserInfo().getMobile());
                break;
            default:
                break;
        }
    }

    protected void showPhotoMenu() {
        if (photoDialog == null) {
            // Each item is built with its own string resource id as its value. The click parses
            // getValue() back to an int and matches it against those same ids, so each label stays
            // tied to its action through one resource.
            List<ActionMenuItem> menuItems = new ArrayList<>();
            menuItems.add(new ActionMenuItem(getString(R.string.txt_take_capture), R.string.txt_take_capture));
            menuItems.add(new ActionMenuItem(getString(R.string.txt_pick_from_gallery), R.string.txt_pick_from_gallery));
            photoDialog = new BottomListPopup(this, menuItems, new ListPopup.OnItemClickListener() {
                @Override
                public void onItemClick(int position, ActionMenuItem item) {
                    switch (Integer.parseInt(item.getValue())) {
                        case R.string.txt_take_capture:
                            captureCropPhoto();
                            break;
                        case R.string.txt_pick_from_gallery:
                            pickFromGalleryCrop();
                            break;
                    }
                }
            });
        }

        // Shown below the activity's base view each time.
        photoDialog.showBelow(getBaseView());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnLogout:
                logout();
                break;
            case R.id.imgAvatar:
                showPhotoMenu();
                break;
            case R.id.rltNickname:
                showNicknameDialog();
                break;
            case R.id.rltPhone:
                openActivityPlain(ChangePhoneStepOne.class);
                break;
            case R.id.rltPwd:
                openActivityPlain(ModifyPwdActivity.class);
                break;
            default:
                break;
        }
    }

    /**
     * If the logout request fails, only the loading view is hidden and the user stays signed in.
     */
    private void logout() {
        showLoading();
        sendRequest(getRequest().logout(),
                new ResponseListener() {
                    @Override
                    public void onResponseSuccess(String response) {
                        hideLoading();
                        // The user is cleared before opening the login screen, so it does not
                        // start with stale credentials. The other screens are closed after that.
                        MyApp.getInstance2().setUserInfo(null);
                        openActivityAndFinish(LoginActivity.class, true);
                        MyApp.getInstance2().finishActivitiesExceptLogin();
                    }

                    @Override
                    public void onResponseError(int errorCode, String response) {
                        hideLoading();
                    }
                });
    }

    @Override
    public void onPhotoTaken(TResult result) {
        showLoading();
        sendRequest(getRequest().uploadAvatar(CommonUtil.createFilePart("file", result.getImage().getCompressPath())), new ResponseListener() {
            @Override
            public void onResponseSuccess(String response) {
                hideLoading();
                MyApp.getInstance2().getUserInfo().setAvatar(response);
                MyApp.getInstance2().setUserInfo(MyApp.getInstance2().getUserInfo());
                imageLoader.loadImage(avatarView, MyApp.getInstance2().getUserInfo().getAvatar());
                EventBus.getDefault().post(new CommonEvent(CommonEvent.EVENT_CHANGE_AVATAR));
            }

            @Override
            public void onResponseError(int errorCode, String response) {
                hideLoading();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
