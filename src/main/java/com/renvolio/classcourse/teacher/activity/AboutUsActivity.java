/*
 * Shows an about screen: afterLayout fills a version label with a fixed prefix and the app's
 * version name, and onClick opens one of two fixed web pages in WebActivity, depending on which
 * row was tapped. afterLayout dereferences the label that initData looks up, so it relies on
 * initData having run first.
 */
package com.renvolio.classcourse.teacher.activity;

import android.view.View;
import android.widget.TextView;

import com.renvolio.classcourse.teacher.BaseActivity;
import com.renvolio.classcourse.teacher.R;
import com.renvolio.classcourse.teacher.util.CommonUtil;

public class AboutUsActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about_us;
    }

    @Override
    protected void initData() {

        versionText = findViewById(R.id.txtVersion);
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void afterLayout() {

        initBackButton();
        setTitleRes(R.string.txt_about_us);

        // The prefix text is joined directly to the version name, with a space between them.
        versionText.setText("版本号 "+CommonUtil.getVersionName());
    }

    @Override
    protected void onLoadStateChanged(boolean isRefresh) {

    }

    private TextView versionText;

    @Override
    public void onClick(View v) {

        // Only the two row ids open a page. Any other clicked view matches no case and nothing
        // happens.
        switch (v.getId()){

            case R.id.rltProtocol:
                launchWithStringNow("http://app.example/resourcemanage/privity1.html",WebActivity.class);
                break;

            case R.id.rltPolicy:
                launchWithStringNow("http://app.example/resourcemanage/privity2.html",WebActivity.class);
                break;
        }
    }
}
