/*
 * Shows a web page whose address is fetched from the server before anything loads. When a
 * non-blank URL arrives, initViews attaches the WebView clients and settings and the page is
 * opened; a blank response closes the screen. Links open inside the same WebView, the loading view
 * and progress bar follow page progress, and the title bar takes each finished page's title. The
 * left icon steps back through web history via onBackPressed, while the left text closes the
 * screen at once.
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
import com.renvolio.classcourse.teacher.common.request.ResponseListener;
import com.renvolio.classcourse.teacher.util.CommonUtil;

public class ClassSystemWebActivity extends BaseActivity {
    private WebView webView;
    private ProgressBar progressBar;
    private WebSettings webSettings;
    private String url;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_web;
    }

    @Override
    protected void initData() {
        webView = findViewById(R.id.webView);
        progressBar = findViewById(R.id.webVBar);
    }

    @Override
    protected void initListeners() {
        // The close text ends the activity even when there is web history to go back through.
        getLeftTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back icon first goes back one page in the WebView history and leaves the
                // screen only when there is none.
                onBackPressed();
            }
        });
    }

    @Override
    protected void afterLayout() {
        setLeftIconRes(R.mipmap.ic_back_white);
        setLeftTextRes(R.string.txt_close);
        onLoadStateChanged(false);
    }

    @Override
    protected void onLoadStateChanged(boolean isRefresh) {
        showLoading();
        sendRequest(getRequest().getResUrl(), new ResponseListener() {
            @Override
            public void onResponseSuccess(String response) {
                // The response body itself is used as the URL.
                url = response;
                if (!StringUtil.isNotBlank(url)) {
                    finish();
                } else {
                    // Clients and settings are applied before loadUrl so the first page already
                    // runs with JavaScript and the progress callbacks.
                    initViews();
                    webView.loadUrl(url);
                }
            }

            @Override
            public void onResponseError(int errorCode, String message) {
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
                // At 100 the page has finished loading, so the loading view and the bar are both
                // hidden; below that the bar stays visible.
                if (newProgress >= 100) {
                    hideLoading();
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps every link inside this WebView;
                // showLoading covers the screen until progress reaches 100.
                showLoading();
                CommonUtil.logDebug("url:" + url);
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The title bar shows the loaded page's own title.
                setTitleText(view.getTitle());
            }
        });
        webSettings = webView.getSettings();
        configureWebSettings();
        webView.setBackgroundColor(Color.TRANSPARENT);
    }

    private void configureWebSettings() {
        // 支持javascript
        webSettings.setJavaScriptEnabled(true);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            // Pages loaded from file URLs may not read other files or cross-origin content, and
            // setAllowFileAccess(false) below also turns off file access for the WebView.
            webSettings.setAllowUniversalAccessFromFileURLs(false);
            webSettings.setAllowFileAccessFromFileURLs(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // An https page may load http images and media, but no http scripts or frames.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        webSettings.setDomStorageEnabled(true);// 开启 DOM storage API
        webSettings.setDatabaseEnabled(true);
        webSettings.setAppCacheEnabled(false);
        webSettings.setAllowFileAccess(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses and resumes the WebView together with the activity.
        if (webView != null)
            webView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null)
            webView.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destroys the WebView after super.onDestroy so its resources are released with the
        // activity.
        if (webView != null)
            webView.destroy();
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else
            super.onBackPressed();
    }
}
