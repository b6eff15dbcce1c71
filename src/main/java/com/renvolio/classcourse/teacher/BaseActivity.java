/*
 * Common base for the teacher app's screens. It gives them the shared request API and the stored
 * user from MyApp, a login gate, a status bar text style switch and a reusable bottom list popup.
 * checkLogin relies on getUserInfo, so a missing saved user is what sends a screen to login.
 */
package com.renvolio.classcourse.teacher;

import android.view.View;

import com.cn.belnotix.baselib.CNBaseActivity;
import com.cn.belnotix.baselib.view.popup.BottomListPopup;
import com.cn.belnotix.baselib.view.popup.ListPopup;
import com.cn.belnotix.baselib.view.adapter.ActionMenuItem;
import com.renvolio.classcourse.teacher.activity.LoginActivity;
import com.renvolio.classcourse.teacher.bean.UserInfo;
import com.renvolio.classcourse.teacher.common.request.CommonRequest;

import java.util.List;

public abstract class BaseActivity extends CNBaseActivity {

    /**
     * Cached popup kept across showSelectDialog calls; it stays null until first shown.
     */
    public BottomListPopup selectDialog;//选择对话框

    public CommonRequest getRequest() {
        return MyApp.getInstance2().getApi();
    }

    public void initBackButton() {
        setLeftIcon(R.mipmap.ic_back_white);
    }

    public UserInfo getUserInfo() {
        return MyApp.getInstance2().getUserInfo();
    }

    /**
     * Returns false when no user is stored; when jump is true it also opens LoginActivity and
     * finishes this screen.
     */
    public boolean checkLogin(boolean jump) {
        UserInfo userInfo = getUserInfo();
        boolean isLogin = true;
        if (userInfo == null) {
            isLogin = false;
            if (jump) {
                openActivityAndFinish(LoginActivity.class, false);
            }
        }
        return isLogin;
    }

    /**
     * 设置状态栏字体是否为深色
     */
    public void setLightStatusBar(boolean isLight) {
        View decor = getWindow().getDecorView();
        if (isLight) {
            // setSystemUiVisibility replaces the whole flag set, so each branch also clears any
            // other system UI flags set earlier.
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
    }

    public void showSelectDialog(final List<ActionMenuItem> actions, boolean force, ListPopup.OnItemClickListener listener) {
        // Without force the first popup is reused, so actions or a listener passed in later calls
        // are ignored; pass force to rebuild it.
        if (selectDialog == null || force) {
            selectDialog = new BottomListPopup(BaseActivity.this, actions, listener);
        }
        selectDialog.showBelow(getBaseView());
    }

}
