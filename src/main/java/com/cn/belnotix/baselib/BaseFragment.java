/*
 * Abstract fragment that wraps a subclass's layout in a shared frame with a toolbar, a content
 * area and overlays for network error, empty data and login. onCreateView inflates that frame,
 * binds its views, adds getLayoutId into the content area, then calls initData and initListeners.
 * afterLayout waits for the first layout pass in which the content area has nonzero width.
 * onVisible and onHidden follow the user-visible hint, but only after that pass. Requests go
 * through HttpManager tagged with the class simple name, and that tag is cancelled when the view
 * is destroyed.
 */
package com.cn.belnotix.baselib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cn.belnotix.baselib.network.HttpCallback;
import com.cn.belnotix.baselib.network.HttpManager;
import com.cn.belnotix.baselib.view.DialogHelper;

import java.io.Serializable;

/**
 * 描述 :Fragment 封装
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Frame inflated from activity_base; initViews finds the toolbar, content and overlay fields
     * inside it.
     */
    private View rootView;          // 全局view
    private FrameLayout contentLayout;    // 主体
    private View inflatedContent;
    private View baseView;
    private View netErrorView;      // 网络异常
    private View emptyView;         // 空数据
    private View toolbarInclude;
    private View loginView;
    private Toolbar toolbar;

    private ImageButton leftButton;             // 返回btn
    private ImageButton rightButton;

    private TextView titleText;

    public TextView leftTitleText;
    public TextView rightTitleText;
    private View titleCutLine;

    /**
     * Created lazily by showLoading and then reused; every show* method and hideLoading dismiss it
     * when it exists.
     */
    private DialogHelper loadingDialog; // 加载状态框

    /**
     * Cached in onCreateView; openActivity uses it as the intent context, so that method needs the
     * view to have been created first.
     */
    private AppCompatActivity hostActivity;

    /**
     * Becomes true once afterLayout has run; until then setUserVisibleHint stores the hint but
     * calls neither onVisible nor onHidden.
     */
    private boolean layoutReady = false;
    private boolean needLoad = true;

    private String titleValue;


    /**
     * Description : 初始化数据
     */
    protected abstract void initData();

    /**
     * Description : 初始化监听
     */
    protected abstract void initListeners();

    /**
     * 方法描述 : 初始
     */
    protected abstract void afterLayout();

    /**
     * Description : 创建Fragment
     */
    public static <T extends BaseFragment> T newInstance(Class<T> className, Bundle bundle) {
        // Reflection needs an accessible no-argument constructor; any failure is printed and null
        // is returned, so callers must check the result.
        try {
            T instance = className.newInstance();
            instance.setArguments(bundle);
            return instance;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static <T extends BaseFragment> T newInstance(Class<T> className) {
        return newInstance(className, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        // The cast throws ClassCastException if the host is not an AppCompatActivity.
        hostActivity = (AppCompatActivity) getActivity();
        // Inflated without a parent; initViews must run next because every later step uses the
        // fields it fills.
        rootView = LayoutInflater.from(getContext())
                .inflate(R.layout.activity_base, null);
        initViews();
        if (showToolbar()) {
            toolbar.setVisibility(View.VISIBLE);
        } else {
            toolbar.setVisibility(View.GONE);
        }
        // With layout id 0 nothing is added, but initData and initListeners still run; subclass
        // views are reachable through findViewByIdTyped because they sit under rootView.
        inflateContent(getLayoutId());
        initData();
        initListeners();

        // Listens on the content area, not the root; if initData hides the content area, its width
        // stays 0 and afterLayout is deferred until it is shown and laid out.
        contentLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        // Ignores passes with zero width; afterLayout runs once and then
                        // layoutReady becomes true, and a page already shown gets onVisible.
                        if (contentLayout.getWidth() > 0) {
                            contentLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            afterLayout();
                            layoutReady = true;
                            if (getUserVisibleHint()) {
                                onVisible();
                            }
                        }
                    }
                });

        return rootView;
    }

    private void initViews() {
        toolbarInclude = rootView.findViewById(R.id.includeToolbar);
        toolbar = toolbarInclude.findViewById(R.id.toolBar);
        titleCutLine = toolbarInclude.findViewById(R.id.titleCutLine);
        leftButton = toolbarInclude.findViewById(R.id.imgLeft);
        rightButton = toolbarInclude.findViewById(R.id.imgRight);
        titleText = toolbarInclude.findViewById(R.id.txtTitle);

        rightTitleText = toolbarInclude.findViewById(R.id.txtTitleRight);
        leftTitleText = toolbarInclude.findViewById(R.id.txtTitleLeft);

        contentLayout = rootView.findViewById(R.id.fltContent);
        baseView = rootView.findViewById(R.id.rltBase);

        netErrorView = rootView.findViewById(R.id.viewNetError);
        netErrorView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Tapping the error overlay asks the subclass to reload with isRefresh false; the
                // overlay stays until a show* call changes it.
                onLoadStateChanged(false);
            }
        });
        emptyView = rootView.findViewById(R.id.viewEmpty);
        // Same lookup as rootView.findViewById; the login button's click goes to onLoginClick,
        // which does nothing unless overridden.
        loginView = findViewByIdTyped(R.id.viewLogin);
        loginView.findViewById(R.id.btnLogin).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onLoginClick();
            }
        });
    }

    /**
     * inflate自己的布局
     */
    private View inflateContent(int layoutResID) {
        // Returns the new view, or the content area itself for id 0; onCreateView ignores the
        // result.
        if (layoutResID != 0) {
            inflatedContent = LayoutInflater.from(getContext())
                    .inflate(layoutResID, null);
            contentLayout.addView(inflatedContent);
            return inflatedContent;
        }
        return contentLayout;
    }

    /**
     * Description : 左边按钮图标，点击关闭页面
     */
    public void setLeftIcon(int iconId) {
        setLeftIconRes(iconId);
        leftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // onLeftClick runs before the host activity is finished, so overrides can still
                // use it.
                onLeftClick();
                getActivity().finish();
            }
        });
    }

    public void onLeftClick() {
    }

    /**
     * Description : 是否使用标题头
     */
    public boolean isTitleBarEnabled() {
        return false;
    }

    public <T extends View> T findViewByIdTyped(int viewId) {
        return rootView.findViewById(viewId);
    }

    public void setTitleResId(int titleId) {
        String title = this.getString(titleId);

        setTitleText(title);
    }

    public void setTitleText(String title) {
        titleValue = title;
        titleText.setText(title);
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

    public void setRightIconRes(int iconId) {
        rightButton.setImageResource(iconId);
        setRightVisible(true);
    }

    /**
     * Description : 跳转至指定Activity
     */
    public void openActivity(Class<?> clazz, Bundle bundle, boolean shouldClose) {
        Intent intent = new Intent(hostActivity, clazz);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
        if (shouldClose) {
            // Finishing the host closes the whole activity, not only this fragment.
            hostActivity.finish();
        }
    }

    /**
     * Description : 跳转至指定Activity->普通
     */
    public void openActivityPlain(Class<?> clazz) {
        openActivity(clazz, null, false);
    }

    /**
     * 子类实现 布局ID
     */
    protected abstract int getLayoutId();

    public void launchWithSerializable(Serializable info, Class nextClass) {
        Intent nextIntent = new Intent(getActivity(), nextClass);
        // The extra key is the target class's simple name, which is the key
        // CNBaseActivity.getSerializableExtra reads through getPageName in the started activity.
        nextIntent.putExtra(nextClass.getSimpleName(), info);
        startActivity(nextIntent);
    }

    /**
     * Uses the passed activity as both context and starter; the extra key follows the same
     * simple-name rule and matches CNBaseActivity.getStringExtra.
     */
    public void launchWithStringExtra(String data, Activity activity, Class nextClass) {
        Intent nextIntent = new Intent(activity, nextClass);
        nextIntent.putExtra(nextClass.getSimpleName(), data);
        activity.startActivity(nextIntent);
    }

    public String getPageName() {
        // Runtime subclass name; it serves as the network request tag and as the intent extra key
        // convention.
        return this.getClass().getSimpleName();
    }

    public void onVisible() {

    }

    public void onHidden() {

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The hint is always kept; before the first real layout onVisible waits for afterLayout.
        super.setUserVisibleHint(isVisibleToUser);
        // Example: a hint of true set before the first layout is stored without a callback, and
        // the layout listener later sees it and calls onVisible once. After layout, each call
        // fires onVisible or onHidden directly, even when the value repeats.
        if (layoutReady) {
            if (getUserVisibleHint()) {
                onVisible();
            } else {
                onHidden();
            }
        }
    }

    public void cancelRequests(String tag) {
        if (tag != null) {
            HttpManager.getInstance().cancelRequests(tag);
        }
    }

    /**
     * Passing true hides the error, empty and login overlays through their false branches, which
     * only hide themselves, so these mutual calls stop after one level; false only hides the
     * content area.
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

    /*
     *
             * 显示网络错误*/
    public void showNetError(boolean show) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        // True shows this overlay and hides the other three, and false only hides this one; the
        // same pattern holds for showEmpty and showLogin.
        if (show) {
            netErrorView.setVisibility(View.VISIBLE);
            showContent(false);
            showEmpty(false);
            showLogin(false);
        } else {
            netErrorView.setVisibility(View.GONE);
        }
    }

    /*
     *
             * 显示无数据*/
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
        // Built on first use with getActivity, so the fragment must be attached at that point;
        // later calls reuse the same dialog.
        if (loadingDialog == null) {
            loadingDialog = new DialogHelper(getActivity(), false);
        }
        // Keeps a repeated showLoading from showing the already visible dialog again.
        if (!loadingDialog.isShowing()) {
            loadingDialog.showLoading();
        }
    }

    public void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    public boolean isNeedLoad() {
        return needLoad;
    }

    public void setNeedLoad(boolean needLoad) {
        this.needLoad = needLoad;
    }

    public void sendRequest(io.reactivex.Observable request, HttpCallback callback) {
        // Tagged with getPageName, the same tag onDestroyView passes to cancelRequests; instances
        // of the same class therefore share one tag.
        HttpManager.getInstance().sendRequest(request, getPageName(), callback);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        /**
         * 当关闭当前的Fragment时，关闭当前发出的请求
         */
        cancelRequests(getPageName());
    }

    /**
     * Read only in onCreateView, where false hides the toolbar; overriding has no effect after the
     * view is created.
     */
    public boolean showToolbar() {
        return true;
    }

    /**
     * 登录
     */
    protected void onLoginClick() {
    }

    /**
     * Called with false when the network error overlay is tapped; subclasses reload their data
     * here.
     */
    protected abstract void onLoadStateChanged(boolean isRefresh);

}
