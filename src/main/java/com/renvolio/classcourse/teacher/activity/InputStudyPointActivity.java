/*
 * Study-point input screen with the same flow as the generic input screen, but with a fixed title,
 * empty-input message and event. Its starting text comes from an intent extra keyed by
 * getPageName(). A non-blank trimmed entry is posted as EVENT_INPUT_STUDY_POINT and the screen
 * closes. EditResActivity's onCommonEvent receives that event and updates its study point text.
 */
package com.renvolio.classcourse.teacher.activity;

import android.view.View;
import android.widget.EditText;

import com.cn.belnotix.baselib.util.ToastUtil;
import com.cn.belnotix.baselib.util.StringUtil;
import com.renvolio.classcourse.teacher.BaseActivity;
import com.renvolio.classcourse.teacher.R;
import com.renvolio.classcourse.teacher.util.CommonUtil;
import com.renvolio.classcourse.teacher.common.CommonEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * InputStudyPointActivity
 * <p>
 * 输入学习要点页面
 *
 */
public class InputStudyPointActivity extends BaseActivity implements View.OnClickListener {
    private EditText inputEdit;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_input_study_point;
    }

    @Override
    protected void initData() {
        inputEdit = findViewById(R.id.edtInput);
    }

    @Override
    protected void initListeners() {
        getRightTextView().setOnClickListener(this);
    }

    @Override
    protected void afterLayout() {
        setTitleRes(R.string.txt_study_point);
        initBackButton();
        setRightTextRes(R.string.txt_sure);

        // No extra is required; a missing or blank value just leaves the field empty.
        String content = getIntent().getStringExtra(getPageName());
        if (StringUtil.isNotBlank(content)) {
            inputEdit.setText(content);
            inputEdit.setSelection(content.length());
        }

    }

    @Override
    protected void onLoadStateChanged(boolean isRefresh) {

    }

    private void submit() {
        String text = inputEdit.getText().toString().trim();
        // Blank or whitespace-only input is rejected with a toast and the screen stays open.
        if (StringUtil.isNotBlank(text)) {
            CommonUtil.hideSoftInput(inputEdit);

            EventBus.getDefault().post(new CommonEvent(text, CommonEvent.EVENT_INPUT_STUDY_POINT));
            finish();
        } else {
            ToastUtil.showShortToast("请输入学习要点！");
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.txtTitleRight:
                submit();
                break;
        }
    }

    @Override
    public void onLeftClick() {
        // Hides the soft keyboard when the title bar's left button is pressed.
        CommonUtil.hideSoftInput(inputEdit);
    }
}
