/*
 * Shows a web page inside the app, with a page-load progress bar and a scan shortcut in the title
 * bar. When the fragment first becomes visible it asks the server for a URL, then sets up the
 * WebView clients and settings in initViews and loads that URL. The chrome client moves the
 * progress bar and hides the loading view at 100%. The view client keeps every link navigation
 * inside the same WebView. isTitleBarEnabled steps back through the WebView's history while there
 * is history to go back to.
 */
package com.renvolio.classcourse.teacher.fragment;

import android.os.Build;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.cn.belnotix.baselib.permission2.PermissionCallback;
import com.renvolio.classcourse.teacher.BaseFragment;
import com.renvolio.classcourse.teacher.R;
import com.renvolio.classcourse.teacher.activity.ScanActivity;
import com.renvolio.classcourse.teacher.common.RequestCameraPermissionHelper;
import com.renvolio.classcourse.teacher.common.request.ResponseListener;

/**
 * @描述：WEB
 */
public class WebFragment extends BaseFragment {

    private WebView webView;
    private ProgressBar progressBar;
    private WebSettings webSettings;

    /**
     * Holds the response body from getResUrl as-is, and that body is loaded directly as the page
     * address.
     */
    private String url;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_web;
    }

    @Override
    protected void initData() {
        webView = findViewByIdTyped(R.id.webView);
        progressBar = findViewByIdTyped(R.id.webVBar);
    }

    @Override
    protected void initListeners() {
        getLeftButton().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The scan screen starts only after the camera permission is granted, with the
                // arguments "all" and "look".
                runWithPermission(new RequestCameraPermissionHelper(getActivity(), new PermissionCallback() {

                    @Override
                    public void onPermissionsAllowed(String[] permissions) {
                        ScanActivity.start(getActivity(), "all", "look");
                    }

                    @Override
                    public void showMessage(String message) {
                    }
                }));
            }
        });
    }

    @Override
    protected void afterLayout() {
        setTitleText("课程系统");
        setLeftIconRes(R.mipmap.ic_scan);
    }

    @Override
    public void onVisible() {
        // The flag is cleared before loading, so the URL fetch runs only when the flag was set.
        if (isNeedLoad()) {
            setNeedLoad(false);
            onLoadStateChanged(false);
        }
    }

    @Override
    protected void onLoadStateChanged(final boolean isRefresh) {
        // The loading view is not hidden when the URL arrives; it stays until the chrome client
        // reports 100% progress.
        showLoading();
        sendRequest(getRequest().getResUrl(), new ResponseListener() {

            @Override
            public void onResponseSuccess(String result) {
                url = result;
                // Clients and settings are installed before loadUrl, so the first load already
                // reports progress and uses the settings below.
                initViews();

                webView.loadUrl(url);
            }

            @Override
            public void onResponseError(int code, String message) {
                showNetError(true);
            }
        });
    }

    private void initViews() {
        progressBar.setMax(100);
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                progressBar.setVisibility(View.VISIBLE);
                // The bar's maximum is 100, so a progress of 40 fills 40% of it.
                progressBar.setProgress(newProgress);

                // At 100% the loading view and the progress bar both go away; they come back when
                // the next navigation reports progress.
                if (newProgress >= 100) {
                    hideLoading();
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true after loading the URL here keeps each link inside this WebView;
                // the loading view shows again until progress reaches 100.
                showLoading();
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
        webSettings = webView.getSettings();
        configWebSettings();

        // Color 0 is fully transparent, so the fragment's own background shows through behind the
        // page.
        webView.setBackgroundColor(0);
    }

    private void configWebSettings() {
        webSettings.setJavaScriptEnabled(true);
        // Both file-URL access settings exist only from API 16, and mixed-content mode only from
        // API 21, hence the version checks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowUniversalAccessFromFileURLs(false);
            webSettings.setAllowFileAccessFromFileURLs(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // DOM storage and the database are enabled, while the app cache and file access are
        // disabled.
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setAppCacheEnabled(false);

        webSettings.setAllowFileAccess(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // webView is assigned in initData, so the null check keeps pause and resume from failing
        // if they run before that.
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }

    /**
     * When the WebView has history, this goes back one page and returns true; with no history it
     * returns false and changes nothing.
     */
    @Override
    public boolean isTitleBarEnabled() {
        // 接收点击事件
        if (webView.canGoBack()) {
            webView.goBack();

            // 点击事件已消耗
            return true;
        } else {
            return false;
        }
    }
}
