/*
 * Shows one cloud course in an embedded WebView, with the page address fetched from the server
 * rather than passed in. afterLayout reads the course ID from the launching intent and closes the
 * page if it is blank. Otherwise onLoadStateChanged requests the URL, and on success initViews
 * sets up the clients and settings before the URL is loaded. The WebView's progress callback
 * drives both the progress bar and the base class loading indicator. The back key and the left
 * icon step back through the page history before leaving.
 */
package com.renvolio.classcourse.teacher.activity;

import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.cn.belnotix.baselib.util.StringUtil;
import com.renvolio.classcourse.teacher.BaseActivity;
import com.renvolio.classcourse.teacher.R;
import com.renvolio.classcourse.teacher.util.CommonUtil;
import com.renvolio.classcourse.teacher.common.request.ResponseListener;

/**
 * 云课程WebView页面
 */
public class CloudCourseWebActivity extends BaseActivity {

    /**
     * 课程WEB地址
     */
    private String courseUrl;
    /**
     * 课程ID
     */
    private String courseId;
    /**
     * 网页控件
     */
    private WebView webView;
    /**
     * 网页加载进度
     */
    private ProgressBar progressBar;
    /**
     * WebSettings
     */
    private WebSettings webSettings;

    @Override
    protected int getLayoutId(){
        return R.layout.activity_web;
    }

    @Override
    protected void initData() {

        // webView stays null until this assignment runs, which is why onPause, onResume and
        // onDestroy check it for null.
        webView = findViewById(R.id.webView);
        progressBar = findViewById(R.id.webVBar);
    }

    @Override
    protected void initListeners() {

        // The left text closes the page at once, while the left icon below goes through
        // onBackPressed, so it first steps back inside the WebView.
        getLeftTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void afterLayout() {

        setLeftIconRes(R.mipmap.ic_back_white);
        setLeftTextRes(R.string.txt_close);
        // A blank or missing ID leaves nothing to request, so the activity finishes instead of
        // showing an empty page.
        courseId = getStringExtra();
        if (StringUtil.isNotBlank(courseId)) {
            onLoadStateChanged(false);
        } else {
            finish();
        }
    }

    @Override
    protected void onLoadStateChanged(final boolean isRefresh){
        showLoading();
        sendRequest(getRequest().getCloudCourseUrl(courseId)
                , new ResponseListener() {
            @Override
            public void onResponseSuccess(String response) {
                // The response body is used directly as the URL; an empty body closes the page,
                // while a request error keeps it open and hands over to showNetError.
                courseUrl = response;
                if (StringUtil.isNotBlank(courseUrl)) {
                    // Clients and settings must be in place before loadUrl, or the first page
                    // would load with JavaScript off and without the progress handling.
                    initViews();
                    webView.loadUrl(courseUrl);
                } else {
                    finish();
                }
            }

            @Override
            public void onResponseError(int code, String msg) {
                showNetError(true);
            }
        });
    }

    private void initViews() {

        progressBar.setMax(100);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                CommonUtil.logDebug("newProgress:" + newProgress);
                super.onProgressChanged(view, newProgress);
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
                // The bar is shown on each update and hidden at 100: for example, 45 leaves it
                // visible at 45 of 100, and 100 hides it and clears the loading indicator.
                if (newProgress >= 100) {
                    hideLoading();
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // This loading indicator is cleared only by the progress callback above, once the
                // followed link reaches 100.
                showLoading();
                CommonUtil.logDebug("url:" + url);
                //这里必须调返回true的方式调用loadUrl方法来加载新的url，不然在内嵌的WebView中加载页面，会触发手机系统的浏览器来加载页面
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // After each finished load, the title bar takes the page's document title.
                super.onPageFinished(view,url);
                //改变Title文本
                setTitleText(view.getTitle());
            }
        });
        //启用js等配置
        webSettings = webView.getSettings();
        initWebSettings();
        // A transparent background lets the activity layout show through until the page paints.
        webView.setBackgroundColor(Color.TRANSPARENT); // 设置背景色
    }

    private void initWebSettings() {

        //设置是否支持JavaScript
        webSettings.setJavaScriptEnabled(true);
        // On API 16 and above, where these setters exist, JavaScript in file URLs cannot read
        // other files or other origins, while plain file access is still enabled further down.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowUniversalAccessFromFileURLs(false);
            webSettings.setAllowFileAccessFromFileURLs(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //https页面可加载http图片等，不加载http脚本和框架
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webSettings.setDomStorageEnabled(true);
        //启用DatabaseStorage API
        webSettings.setDatabaseEnabled(true);
        webSettings.setAppCacheEnabled(false);

        //允许WebView使用File协议
        webSettings.setAllowFileAccess(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            // destroy runs after super.onDestroy and frees the WebView, which is not touched
            // again.
            webView.destroy();
        }
    }

    @Override
    public void onBackPressed() {
        // Back walks the WebView's own history first and leaves the activity only when there is no
        // earlier page.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
