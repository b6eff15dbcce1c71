/*
 * Shows a web page whose URL arrives as an intent string extra keyed by getPageName(), and
 * finishes at once if that URL is blank. The page loads in a WebView that keeps every link
 * navigation inside itself. A progress bar tracks loading, and each finished page's document title
 * becomes the toolbar title. The left button and the system back key step back through web history
 * before closing, while the left text closes the page directly. Pause, resume and destroy are
 * passed on to the WebView.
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

public class WebActivity extends BaseActivity {
    private WebView webView;
    private ProgressBar progressBar;
    private String url;
    private WebSettings webSettings;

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
        // The left text always closes the page, while the left button goes through onBackPressed
        // and so steps back through web history first.
        getLeftTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void afterLayout() {
        setLeftIconRes(R.mipmap.ic_back_white);
        setLeftTextRes(R.string.txt_close);
        // The extra's key is whatever getPageName() returns, so the launcher must store the URL
        // under that same key.
        url = getIntent().getStringExtra(getPageName());

        if (StringUtil.isNotBlank(url)) {
            // Clients and settings are installed before loadUrl, so the first page already reports
            // progress and its title.
            initViews();
            webView.loadUrl(url);
        } else {
            finish();
        }
    }

    @Override
    protected void onLoadStateChanged(boolean isRefresh) {

    }

    private void initViews() {
        // A maximum of 100 matches the 0–100 range that WebChromeClient reports.
        progressBar.setMax(100);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The bar is made visible on every update and hidden at 100, so it reappears for
                // each new navigation.
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
                if (newProgress >= 100) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Each link is loaded back into this same WebView, and returning true marks the
                // navigation as handled, so no external browser opens.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                setTitleText(view.getTitle());
            }
        });

        // The settings object is cached in the field before initWebSettings runs, because that
        // method works only through the field.
        webSettings = webView.getSettings();
        initWebSettings();
        // A transparent background lets the layout behind show until the page paints.
        webView.setBackgroundColor(Color.TRANSPARENT);
    }

    private void initWebSettings() {
        webSettings.setJavaScriptEnabled(true);
        // The two file-URL access setters exist only from Jelly Bean on, so older versions skip
        // them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowUniversalAccessFromFileURLs(false);
            webSettings.setAllowFileAccessFromFileURLs(false);
        }
        // Compatibility mode lets an https page load http images and media, but no http scripts
        // or frames, from Lollipop on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        // DOM storage and the database API are enabled for pages that keep data on the client.
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setAllowFileAccess(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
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
        if (webView != null)
            webView.destroy();
    }

    @Override
    public void onBackPressed() {
        // Back pops one history entry at a time and reaches the default close only once the
        // WebView has no history left.
        if (webView.canGoBack()) {
            webView.goBack();
        } else
            super.onBackPressed();
    }
}
