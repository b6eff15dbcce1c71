/*
 * Abstract activity that sets a shared frame (toolbar, content area, and network error, empty and
 * login overlays) and inflates the subclass's getLayoutId into it. onCreate registers with CNApp,
 * binds the frame's views, then posts content inflation after getDelayMillis. Only when that post
 * runs are contentView set and initData and initListeners called, and afterLayout follows the
 * first layout pass with nonzero width. Intent helpers pass one extra keyed by the target class's
 * simple name, which getSerializableExtra and getStringExtra read back by the receiver's own name.
 * Requests are tagged with that same name and cancelled in onDestroy, and permission results go to
 * an optional PermissionRequester.
 */
package com.cn.belnotix.baselib;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cn.belnotix.baselib.network.HttpCallback;
import com.cn.belnotix.baselib.network.HttpManager;
import com.cn.belnotix.baselib.permission2.PermissionRequester;
import com.cn.belnotix.baselib.view.DialogHelper;

import java.io.Serializable;
import java.lang.reflect.Field;

public abstract class CNBaseActivity extends AppCompatActivity {

    /**
     * Null until the posted inflation runs, and stays null when getLayoutId returns 0.
     */
    public View contentView;
    private View toolbarInclude;
    private Toolbar toolbar;
    private FrameLayout contentLayout;    // 内容布局
    private View baseView;              // 外层布局

    private TextView titleText;
    private TextView rightTitleText;
    private TextView leftTitleText;

    private ImageButton leftButton;      // 左边按钮

    private ImageButton rightButton;       // 右边按钮

    private View netErrorView;      // 网络错误布局
    private View emptyView;         // 无数据布局
    private View loginView;         // 登录布局
    private View titleCutLine;

    /**
     * Built on the first showLoading and reused; every show* method and hideLoading dismiss it
     * when present.
     */
    private DialogHelper loadingDialog; // 加载的状态框
    private PermissionRequester permissionRequester;
    /**
     * Becomes true after afterLayout runs and is exposed through isLayoutReady for callers that
     * need measured views.
     */
    private boolean layoutReady = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pushed onto CNApp's activity stack here and removed again in onDestroy.
        CNApp.getInstance().addActivity(this);
        setContentView(R.layout.activity_base);
        initViews();
        if (showToolbar()) {
            toolbar.setVisibility(View.VISIBLE);
        } else {
            toolbar.setVisibility(View.GONE);
        }
        // Posted even with the default delay of 0, so inflation, initData and initListeners happen
        // after onCreate returns; code in a subclass's onCreate cannot see contentView yet.
        contentLayout.postDelayed(new Runnable() {

            @Override
            public void run() {
                inflateContent(getLayoutId());
            }
        }, getDelayMillis());
    }
    private void initViews() {
        toolbarInclude = findViewById(R.id.includeToolbar);
        toolbar = toolbarInclude.findViewById(R.id.toolBar);
        titleCutLine = toolbarInclude.findViewById(R.id.titleCutLine);
        leftButton = toolbarInclude.findViewById(R.id.imgLeft);
        rightButton = toolbarInclude.findViewById(R.id.imgRight);
        titleText = toolbarInclude.findViewById(R.id.txtTitle);
        rightTitleText = toolbarInclude.findViewById(R.id.txtTitleRight);
        leftTitleText = toolbarInclude.findViewById(R.id.txtTitleLeft);

        contentLayout = findViewById(R.id.fltContent);
        baseView = findViewById(R.id.rltBase);

        netErrorView = findViewById(R.id.viewNetError);
        netErrorView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Hides the error overlay before asking the subclass to reload; the subclass
                // decides what to show next.
                showNetError(false);
                onLoadStateChanged(false);
            }
        });
        emptyView = findViewById(R.id.viewEmpty);
        loginView = findViewById(R.id.viewLogin);
        loginView.findViewById(R.id.btnLogin).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onLoginClick();
            }
        });
    }

    /**
     * 填充主体
     */
    private void inflateContent(int layoutResID) {
        // With id 0 nothing is inflated, and initData, initListeners and afterLayout are never
        // called.
        if (layoutResID != 0) {
            contentView=LayoutInflater.from(this).inflate(layoutResID, null);
            contentLayout.addView(contentView);
            initData();
            initListeners();
            // 布局完成后回调 afterLayout
            contentLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {

                        @Override
                        public void onGlobalLayout() {
                            // Passes with zero width are ignored, so a hidden content area delays
                            // afterLayout until it is shown; the listener removes itself so
                            // afterLayout runs once.
                            if (contentLayout.getWidth() > 0) {
                                contentLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                afterLayout();
                                layoutReady = true;
                            }
                        }
                    });
        }
    }

    /**
     * Description : 延迟加载时间
     */
    protected long getDelayMillis() {
        // Override this to defer inflating content; the value is the postDelayed delay in
        // milliseconds.
        return 0;
    }

    /**
     * Description : 标题
     */
    public void setTitleRes(int titleId) {
        String title = this.getString(titleId);
        setTitleText(title);
    }


    public void setTitleText(String text) {
        titleText.setText(text);
    }

    public void setLeftIcon(int iconId) {
        setLeftIconRes(iconId);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onLeftClick runs before finish, so overrides can still act on this activity.
                onLeftClick();
                finish();
            }
        });
    }

    public void onLeftClick() {

    }

    public ImageButton getLeftButton() {
        return leftButton;
    }

    public void setLeftVisible(boolean leftVisible) {
        if (leftVisible) {
            leftButton.setVisibility(View.VISIBLE);
        } else {
            leftButton.setVisibility(View.GONE);
        }
    }
    public void setLeftIconRes(int iconId) {
        leftButton.setImageResource(iconId);
        setLeftVisible(true);
    }

    public ImageButton getRightButton() {
        return rightButton;
    }


    public void setRightVisible(boolean rightVisible) {
        if (rightVisible) {
            rightButton.setVisibility(View.VISIBLE);
        } else {
            rightButton.setVisibility(View.GONE);
        }
    }


    public void setRightTextRes(int textId) {
        setRightText(getString(textId));
    }

    public void setRightText(String text) {
        rightTitleText.setText(text);
        setRightTextVisible(true);
    }

    public TextView getRightTextView() {
        return rightTitleText;
    }

    public void setRightTextVisible(boolean rightVisible) {
        if (rightVisible) {
            rightTitleText.setVisibility(View.VISIBLE);
        } else {
            rightTitleText.setVisibility(View.GONE);
        }
    }

    public void setLeftTextRes(int textId) {
        setLeftText(getString(textId));
    }

    public void setLeftText(String text) {
        leftTitleText.setText(text);
        setLeftTextVisible(true);
    }

    public TextView getLeftTextView() {
        return leftTitleText;
    }

    public void setLeftTextVisible(boolean leftTextVisible) {
        if (leftTextVisible) {
            leftTitleText.setVisibility(View.VISIBLE);
        } else {
            leftTitleText.setVisibility(View.GONE);
        }
    }

    public void setRightIconRes(int iconId) {
        rightButton.setImageResource(iconId);
        setRightVisible(true);
    }

    public View getBaseView(){
        return baseView;
    }

    /**
     * 子类实现 布局ID
     */
    protected abstract int getLayoutId();


    protected abstract void initData();

    protected abstract void initListeners();

    public int getStatusBarHeight() {
        int statusBarHeight = 0;
        try {
            // Looks up the platform's internal dimen id for the status bar height by reflection;
            // any failure is printed and 0 is returned.
            Class<?> dimenClass = Class.forName("com.android.internal.R$dimen");
            Object dimens = dimenClass.newInstance();
            Field field = dimenClass.getField("status_bar_height");
            // The field's value is the resource id, and parsing its string form gives the int
            // passed to getDimensionPixelSize.
            int resourceId = Integer.parseInt(field.get(dimens).toString());
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusBarHeight;
    }

    public void setStatusBarColor(int colorId) {
        try {
            // Does nothing below API 21; FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set for the
            // window to paint the status bar color, and colorId is a color resource id.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                getWindow().setStatusBarColor(getResources().getColor(colorId));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The key is getPageName, this runtime class's simple name, which matches what the launchWith*
     * helpers write for that class; clazz only fixes T. Returns null when the extra is missing,
     * and a wrong T fails where the caller uses the result.
     */
    @SuppressWarnings("unchecked")
    public <T extends Serializable> T getSerializableExtra(Class<T> clazz) {
        return (T)getIntent().getSerializableExtra(getPageName());
    }

    public String getStringExtra() {
        return getIntent().getStringExtra(getPageName());
    }

    /**
     * Starts nextClass from the passed activity, not necessarily this one.
     */
    public void launchWithStringExtra(String data, Activity activity, Class nextClass) {
        Intent nextIntent = new Intent(activity, nextClass);
        nextIntent.putExtra(nextClass.getSimpleName(), data);
        activity.startActivity(nextIntent);
    }

    public void launchWithSerializable(Serializable serializable, Class nextClass) {
        Intent nextIntent = new Intent(this, nextClass);
        nextIntent.putExtra(nextClass.getSimpleName(), serializable);
        startActivity(nextIntent);
    }

    public void launchWithSerializableNow(Serializable serializable, Class nextClass) {
        Intent nextIntent = new Intent(this, nextClass);
        nextIntent.putExtra(nextClass.getSimpleName(), serializable);
        startActivity(nextIntent);
    }

    public void launchWithString(String data, Class nextClass) {
        Intent nextIntent = new Intent(this, nextClass);
        nextIntent.putExtra(nextClass.getSimpleName(), data);
        startActivity(nextIntent);
    }

    public void launchWithStringNow(String data, Class nextClass) {
        Intent nextIntent = new Intent(this, nextClass);
        nextIntent.putExtra(nextClass.getSimpleName(), data);
        startActivity(nextIntent);
    }

    public CNBaseActivity getSelf() {
        return this;
    }

    /**
     * 跳转Activity
     *
     * @param clazz
     * @param bundle      跳转传递参数
     * @param shouldClose 跳转后是否关闭当前Activity
     */
    public void openActivity(Class<?> clazz, Bundle bundle, boolean shouldClose) {
        Intent intent = new Intent(this, clazz);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
        // finish runs after startActivity, so the new activity has already been requested when
        // this one closes.
        if (shouldClose) {
            finish();
        }
    }

    /**
     * 跳转Activity 不关
     */
    public void openActivityPlain(Class<?> clazz) {
        openActivity(clazz, null, false);
    }

    /**
     * 跳转Activity
     *
     * @param clazz
     * @param shouldClose 跳转后是否关闭当前Activity
     */
    public void openActivityAndFinish(Class<?> clazz, boolean shouldClose) {
        openActivity(clazz, null, shouldClose);
    }

    public String getPageName() {
        return this.getClass().getSimpleName();
    }


    /**
     * A null tag is ignored; onDestroy passes getPageName.
     */
    public void cancelRequests(String tag) {
        if (tag != null) {
            HttpManager.getInstance().cancelRequests(tag);
        }
    }

    /**
     * 方法描述 : 初始
     */
    protected abstract void afterLayout();
    /**
     * True shows the content and hides the three overlays through their false branches, which only
     * hide themselves, so these mutual calls stop after one level; false only hides the content
     * area.
     */
    public void showContent(boolean show) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        if (show) {
            contentLayout.setVisibility(View.VISIBLE);
            showNetError(false);
            showEmpty(false);
            showLogin(false);
        } else {
            contentLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Description : 网络错误
     */

    public void showNetError(boolean show) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        if (show) {
            netErrorView.setVisibility(View.VISIBLE);
            showContent(false);
            showEmpty(false);
            showLogin(false);
        } else {
            netErrorView.setVisibility(View.GONE);
        }
    }

    /**
     * Description : 显示空数据
     */

    public void showEmpty(boolean show) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        if (show) {
            emptyView.setVisibility(View.VISIBLE);
            showContent(false);
            showNetError(false);
            showLogin(false);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /*
     *
             * 显示登录*/
    public void showLogin(boolean show) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        if (show) {
            loginView.setVisibility(View.VISIBLE);
            showContent(false);
            showNetError(false);
            showEmpty(false);
        } else {
            loginView.setVisibility(View.GONE);
        }
    }
    public void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new DialogHelper(this, false);
        }
        // Marked not cancelable on every call, including when the dialog is reused.
        loadingDialog.setCancelable(false);
        if (!loadingDialog.isShowing()) {
            loadingDialog.showLoading();
        }
    }

    public void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    public boolean isLayoutReady(){
        return layoutReady;
    }

    /**
     * Both result callbacks below forward to this requester only while it is non-null.
     */
    public void setPermissionRequester(PermissionRequester permissionRequester) {
        this.permissionRequester = permissionRequester;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (permissionRequester != null) {
            permissionRequester.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode,permissions,grantResults);
        if (permissionRequester != null) {
            permissionRequester.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public void sendRequest(io.reactivex.Observable request, HttpCallback callback) {
        HttpManager.getInstance().sendRequest(request, getPageName(), callback);
    }

    /**
     * Because super is not called, the framework's view and fragment state is not written to
     * outState.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // 不保存实例状态
    }

    @Override
    protected void onDestroy() {
        // Cancels requests tagged with this page's simple name, which another live instance of the
        // same class shares, then removes the activity from CNApp's stack.
        super.onDestroy();
        cancelRequests(getPageName());
        CNApp.getInstance().removeActivity(this);
    }

    /**
     * Read once in onCreate, where false hides the toolbar.
     */
    public boolean showToolbar() {
        return true;
    }

    /**
     * Called with false after the network error overlay is tapped and hidden.
     */
    protected abstract void onLoadStateChanged(boolean isRefresh);

    /**
     * 登录
     */
    protected void onLoginClick(){};

}
