/*
 * Profile tab that shows the signed-in user's avatar and nickname from MyApp's cached user info.
 * Its rows open the about, settings and template screens. The values are drawn once in afterLayout
 * and redrawn from the same cache when avatar or nickname change events arrive. Events are
 * received between registration in afterLayout and unregistration in onDestroy.
 */
package com.renvolio.classcourse.teacher.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.belnotix.baselib.util.ImageLoader;
import com.renvolio.classcourse.teacher.BaseFragment;
import com.renvolio.classcourse.teacher.MyApp;
import com.renvolio.classcourse.teacher.R;
import com.renvolio.classcourse.teacher.activity.AboutUsActivity;
import com.renvolio.classcourse.teacher.activity.SettingActivity;
import com.renvolio.classcourse.teacher.activity.TemplateListActivity;
import com.renvolio.classcourse.teacher.common.CommonEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MyFragment extends BaseFragment implements View.OnClickListener {

    private TextView nicknameView;
    private ImageView avatarView;

    /**
     * Created in afterLayout with this fragment, and used afterwards by the event handler to
     * reload the avatar.
     */
    private ImageLoader imageLoader;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_my;
    }

    @Override
    protected void initData() {
        nicknameView = findViewByIdTyped(R.id.txtNickname);
        avatarView = findViewByIdTyped(R.id.imgAvatar);
    }

    @Override
    protected void initListeners() {
        findViewByIdTyped(R.id.rltAboutUs).setOnClickListener(this);
        findViewByIdTyped(R.id.rltSetting).setOnClickListener(this);
        findViewByIdTyped(R.id.rltWorkFormwork).setOnClickListener(this);
    }

    @Override
    protected void afterLayout() {
        setTitleResId(R.string.txt_my);
        imageLoader = new ImageLoader(this);
        // With no cached user, the avatar and nickname keep their layout defaults.
        if (MyApp.getInstance2().getUserInfo() != null) {
            imageLoader.loadImage(avatarView, MyApp.getInstance2().getUserInfo().getAvatar(), R.mipmap.ic_avatar_default);
            nicknameView.setText(MyApp.getInstance2().getUserInfo().getNickname());
        }
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onLoadStateChanged(boolean isRefresh) {

    }

    @Subscribe
    public void onCommonEvent(CommonEvent event) {
        switch (event.getEvent()) {
            // Reloads from the cache, so the cache must be updated before the event is posted.
            case CommonEvent.EVENT_CHANGE_AVATAR:
                imageLoader.loadImage(avatarView, MyApp.getInstance2().getUserInfo().getAvatar(), R.mipmap.ic_avatar_default);
                break;
            case CommonEvent.EVENT_NICKNAME_CHANGED:
                nicknameView.setText(MyApp.getInstance2().getUserInfo().getNickname());
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rltAboutUs:
                openActivityPlain(AboutUsActivity.class);
                break;
            case R.id.rltSetting:
                openActivityPlain(SettingActivity.class);
                break;
            case R.id.rltWorkFormwork:
                openActivityPlain(TemplateListActivity.class);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
