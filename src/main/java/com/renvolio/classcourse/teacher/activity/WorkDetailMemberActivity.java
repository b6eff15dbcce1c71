/*
 * Shows one student's homework answer and attached files and lets the teacher enter a score for
 * it. afterLayout reads a WorkMemberInfo from the intent extras, and showAnswer fills the views
 * from it. A tap on the scoring view opens a dialog whose submit button parses the score and hands
 * it to submitScore. submitScore checks the score against the total, sends the mark request and,
 * on success, writes the score back into the shared WorkMemberInfo. It then posts it as an
 * EVENT_SCORE event and closes the screen.
 */
package com.renvolio.classcourse.teacher.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cn.belnotix.baselib.util.StringUtil;
import com.cn.belnotix.baselib.util.ToastUtil;
import com.cn.belnotix.baselib.view.DialogHelper;
import com.renvolio.classcourse.teacher.BaseActivity;
import com.renvolio.classcourse.teacher.R;
import com.renvolio.classcourse.teacher.adapter.FileAdapter;
import com.renvolio.classcourse.teacher.bean.FileInfo;
import com.renvolio.classcourse.teacher.bean.WorkMemberInfo;
import com.renvolio.classcourse.teacher.util.CommonUtil;
import com.renvolio.classcourse.teacher.common.CommonEvent;
import com.renvolio.classcourse.teacher.common.request.ResponseListener;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * @描述：作业各人答案
 */
public class WorkDetailMemberActivity extends BaseActivity implements View.OnClickListener {

    private TextView memberNameText;
    private TextView scoreText;
    private TextView scoreTotalText;
    private TextView contentText;

    /**
     * Set once in afterLayout and then read by showAnswer, submitScore and the scoring dialog,
     * which all assume it is non-null.
     */
    private WorkMemberInfo workMemberInfo;

    private View fileLayout;
    private RecyclerView fileRecycler;
    private FileAdapter fileAdapter;
    private List<FileInfo> fileList;

    /**
     * Built on the first scoring tap and kept, so later taps reuse the same dialog and its views
     * instead of building new ones.
     */
    private DialogHelper scoreDialog;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_work_detail_member;
    }

    @Override
    protected void initData() {
        memberNameText = findViewById(R.id.txtMemberName);
        scoreText = findViewById(R.id.txtScore);
        scoreTotalText = findViewById(R.id.txtScoreTotal);
        contentText = findViewById(R.id.txtContent);

        fileLayout = findViewById(R.id.lltFile);
        fileRecycler = findViewById(R.id.recyclerViewFile);
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void afterLayout() {
        initBackButton();
        // With no WorkMemberInfo in the extras the screen closes at once, so showAnswer and onClick
        // can assume the field is non-null.
        workMemberInfo = getSerializableExtra(WorkMemberInfo.class);
        if (workMemberInfo == null) {
            finish();
        } else {
            setTitleText("批阅作业");
            showAnswer();
        }
    }

    @Override
    protected void onLoadStateChanged(boolean isRefresh) {

    }

    private void showAnswer() {
        contentText.setText(workMemberInfo.getAnswer());
        memberNameText.setText("学生：" + workMemberInfo.getStuName());
        // A null score means the answer is not graded yet, so "未评分" is shown in place of a number.
        if (workMemberInfo.getScore() != null) {
            scoreText.setText("分数：" + workMemberInfo.getScore() + "分");
        } else {
            scoreText.setText("分数：未评分");
        }
        scoreTotalText.setText("总分：" + workMemberInfo.getTotalScore() + "分");
        fileList = workMemberInfo.getFileList();
        // The file section appears only when isNotEmpty reports entries; otherwise it is hidden
        // and no adapter is created.
        if (StringUtil.isNotEmpty(fileList)) {
            fileLayout.setVisibility(View.VISIBLE);
            CommonUtil.setupRecyclerView(this, fileRecycler);
            fileAdapter = new FileAdapter(getSelf(), fileList);
            fileAdapter.setOnItemClickListener(new com.chad.library.adapter.base.BaseQuickAdapter.OnItemClickListener() {

                @Override
                public void onItemClick(com.chad.library.adapter.base.BaseQuickAdapter adapter, View view, int position) {
                    // The click position is used directly as the index into fileList, so row 0
                    // opens the first file.
                    fileList.get(position).openFile();
                }
            });
            fileRecycler.setNestedScrollingEnabled(false);
            fileRecycler.setAdapter(fileAdapter);
        } else {
            fileLayout.setVisibility(View.GONE);
        }
    }

    private void submitScore(final int score) {
        try {
            // The total is a string, so it is parsed before comparing: with total "100", a score
            // of 120 is rejected with a toast and nothing is sent. If the total cannot be parsed,
            // the exception is caught, the check is skipped and the request still goes out.
            if (score > Double.parseDouble(workMemberInfo.getTotalScore())) {
                ToastUtil.showShortToast("分数不能大于总分！");
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        showLoading();
        sendRequest(getRequest().mark(workMemberInfo.getKeyId(), score), new ResponseListener() {

            @Override
            public void onResponseSuccess(String result) {
                hideLoading();

                // The in-memory record is updated before posting, so subscribers receive the new
                // score, e.g. 85 becomes "85".
                workMemberInfo.setScore(String.valueOf(score));
                EventBus.getDefault().post(new CommonEvent(workMemberInfo, CommonEvent.EVENT_SCORE));
                finish();
            }

            @Override
            public void onResponseError(int code, String message) {
                // On failure only the loading view is removed; the dialog was already dismissed
                // and the screen stays open, so the teacher can try again.
                hideLoading();

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txtScoring:
                // Views and listeners are bound only on this first pass; nothing clears the input,
                // so a later show() displays whatever was typed last time.
                if (scoreDialog == null) {
                    scoreDialog = new DialogHelper(getSelf());
                    scoreDialog.showLayout(R.layout.alert_scoring);
                    final EditText scoreInput = (EditText) scoreDialog.getWindow().findViewById(R.id.edtScore);
                    // The view with id txtTitle holds the total-score line, and the one with id
                    // txtContent holds the student name.
                    TextView scoreTotal = (TextView) scoreDialog.getWindow().findViewById(R.id.txtTitle);
                    TextView studentName = (TextView) scoreDialog.getWindow().findViewById(R.id.txtContent);
                    scoreTotal.setText("总分：" + workMemberInfo.getTotalScore() + "分");
                    studentName.setText("学生：" + workMemberInfo.getStuName());

                    scoreDialog.getWindow().findViewById(R.id.txtCancel).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            scoreDialog.dismiss();
                        }
                    });
                    scoreDialog.getWindow().findViewById(R.id.txtSubmit).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            try {
                                // Only whole numbers pass: "85" becomes 85, while "85.5" or an
                                // empty field throws and is caught below with the same toast. The
                                // dialog stays open on bad input and is dismissed only right
                                // before submitScore.
                                final int score = Integer.parseInt(scoreInput.getText().toString().trim());
                                if (score < 0) {
                                    ToastUtil.showShortToast("请正确输入分数！");
                                } else {
                                    scoreDialog.dismiss();
                                    submitScore(score);
                                }
                            } catch (Exception e) {
                                ToastUtil.showShortToast("请正确输入分数！");
                                e.printStackTrace();
                            }
                        }
                    });
                } else {
                    scoreDialog.show();
                }
                break;
        }
    }
}
