/*
 * Shows the signed-in user's avatar and nickname, read from the user info held by MyApp, and keeps
 * them current by listening on the default EventBus. The activity registers in afterLayout and
 * unregisters in onDestroy, so change events arrive only between those two calls. Taps on the
 * About Us and Settings rows open those screens.
 */
package com.renvolio.classcourse.teacher.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.belnotix.baselib.util.ImageLoader;
import com.renvolio.classcourse.teacher.BaseActivity;
import com.renvolio.classcourse.teacher.MyApp;
import com.renvolio.classcourse.teacher.R;
import com.renvolio.classcourse.teacher.common.CommonEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MyActivity  extends BaseActivity implements View.OnClickListener{

    private TextView nicknameText;

    private ImageView avatarImage;

    private ImageLoader avatarLoader;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_my;
    }

    @Override
    protected void initData() {
        nicknameText = findViewById(R.id.txtNickname);
        avatarImage = findViewById(R.id.imgAvatar);
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void afterLayout() {
        setTitleRes(R.string.txt_my);
        initBackButton();
        // The loader is created once here and reused by onCommonEvent. Registration with EventBus
        // happens after this line, so no event can reach the handler before the loader exists.
        avatarLoader = new ImageLoader(this);
        // R.mipmap.ic_avatar_default is passed as the default image for the avatar.
        avatarLoader.loadImage(avatarImage, MyApp.getInstance2().getUserInfo().getAvatar(),R.mipmap.ic_avatar_default);
        nicknameText.setText(MyApp.getInstance2().getUserInfo().getNickname());
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onLoadStateChanged(boolean isRefresh) {

    }

    /**
     * The handler ignores the event payload and reads MyApp again, so the sender must update the
     * user info before it posts. With the default EventBus thread mode, the handler runs on the
     * posting thread, and because it touches views, posts must come from the main thread.
     */
    @Subscribe
    public void onCommonEvent(CommonEvent event){
        // Event codes are CommonEvent constants shared with the code that posts them, and they
        // must match there.
        switch (event.getEvent()){
            // 头像已修改
            case CommonEvent.EVENT_CHANGE_AVATAR:
                avatarLoader.loadImage(avatarImage, MyApp.getInstance2().getUserInfo().getAvatar(),R.mipmap.ic_avatar_default);
                break;
            // 昵称已修改
            case CommonEvent.EVENT_NICKNAME_CHANGED:
                nicknameText.setText(MyApp.getInstance2().getUserInfo().getNickname());
                break;
            default:break;
        }
    }

    @Override
    public void onClick(View v) {
        // Any other id is ignored.
        switch (v.getId()){
            case R.id.rltAboutUs:
                openActivityPlain(AboutUsActivity.class);
                break;
            case R.id.rltSetting:
                openActivityPlain(SettingActivity.class);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in afterLayout.
        EventBus.getDefault().unregister(this);
    }
}
