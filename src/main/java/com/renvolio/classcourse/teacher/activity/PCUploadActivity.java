/*
 * Fetches a URL string from the server and shows it as plain text. afterLayout starts the first
 * load through onLoadStateChanged, which moves the screen between its loading, content and
 * network-error states.
 */
package com.renvolio.classcourse.teacher.activity;

import android.widget.TextView;

import com.renvolio.classcourse.teacher.BaseActivity;
import com.renvolio.classcourse.teacher.R;
import com.renvolio.classcourse.teacher.common.request.ResponseListener;

public class PCUploadActivity extends BaseActivity {

    private TextView urlText;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pc_upload;
    }

    @Override
    protected void initData() {
        urlText = findViewById(R.id.txtUrl);
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void afterLayout() {
        initBackButton();
        setTitleRes(R.string.txt_pc_upload);
        onLoadStateChanged(false);
    }

    /**
     * The isRefresh flag is ignored. Every call fetches the server URL again, which also serves
     * as the retry after a network error.
     */
    @Override
    protected void onLoadStateChanged(boolean isRefresh) {
        showLoading();
        sendRequest(getRequest().getServerUrl(), new ResponseListener(){
            @Override
            public void onResponseSuccess(String response) {
                // The response body goes into the text view as it is, with no parsing.
                showContent(true);
                urlText.setText(response);
            }

            @Override
            public void onResponseError(int errorCode, String errorMsg) {
                // The error code and message are dropped; only the generic network-error state is
                // shown.
                showNetError(true);
            }
        });
    }
}
