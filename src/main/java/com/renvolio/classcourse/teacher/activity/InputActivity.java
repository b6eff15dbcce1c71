/*
 * Generic single-line input screen set up entirely by intent extras: a title (without it the
 * screen closes at once), a hint that is also the empty-input toast, an event id, and optional
 * starting text. Confirming posts the trimmed text over the EventBus as a CommonEvent with that
 * event id and closes the screen. The caller therefore receives the value as an event, not as an
 * activity result.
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
 * InputActivity
 * <p>
 * 输入页面
 *
 */
public class InputActivity extends BaseActivity implements View.OnClickListener {
    private EditText inputEdit;

    private String hint;
    private int eventId;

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
        String title = getIntent().getStringExtra("title");
        if (title == null) {
            finish();
            return;
        }

        setTitleText(title);
        hint = getIntent().getStringExtra("hint");
        inputEdit.setHint(hint);
        // Defaults to -1 when the extra is missing, and the event is still posted with that id.
        eventId = getIntent().getIntExtra("event_id", -1);

        initBackButton();
        setRightTextRes(R.string.txt_sure);

        String content = getIntent().getStringExtra("content");
        if (StringUtil.isNotBlank(content)) {
            inputEdit.setText(content);
            // Puts the cursor at the end of the prefilled text.
            inputEdit.setSelection(content.length());
        }

    }

    @Override
    protected void onLoadStateChanged(boolean isRefresh) {

    }

    private void submit() {
        String text = inputEdit.getText().toString().trim();
        if (StringUtil.isNotBlank(text)) {
            CommonUtil.hideSoftInput(inputEdit);

            EventBus.getDefault().post(new CommonEvent(text, eventId));
            finish();
        } else {
            // The hint doubles as the error message for blank or whitespace-only input, and the
            // screen stays open.
            ToastUtil.showShortToast(hint);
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
