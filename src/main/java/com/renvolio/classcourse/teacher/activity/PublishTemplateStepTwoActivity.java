/*
 * Second step of creating an assignment from a template. It loads the template named by the
 * WorkCondition passed in the intent, fills the title, score, detail, requirement, course and
 * attached files from it, and lets the teacher edit them and pick an end time. The "next step"
 * action runs submitWork, which validates the inputs. If any attached file has no URL yet,
 * submitWork fetches an OSS token and uploadFiles uploads those files one at a time, calling
 * submitWork again once every file has a URL. The completed WorkCondition is then handed to
 * PublishTemplateStepThreeActivity, while fileList, the file adapter and the text views come from
 * BaseAddFileActivity.
 */
package com.renvolio.classcourse.teacher.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.bigkoo.pickerview.TimePickerView;
import com.cn.belnotix.baselib.util.IRecyclerViewUtil;
import com.cn.belnotix.baselib.util.StringUtil;
import com.cn.belnotix.baselib.util.ToastUtil;
import com.cn.belnotix.baselib.view.ClearEditText;
import com.renvolio.classcourse.teacher.R;
import com.renvolio.classcourse.teacher.adapter.FileAdapter;
import com.renvolio.classcourse.teacher.bean.CourseInfo;
import com.renvolio.classcourse.teacher.bean.FileInfo;
import com.renvolio.classcourse.teacher.bean.OSSTokenInfo;
import com.renvolio.classcourse.teacher.bean.TemplateFile;
import com.renvolio.classcourse.teacher.bean.TemplateInfo;
import com.renvolio.classcourse.teacher.bean.TemplateResponseInfo;
import com.renvolio.classcourse.teacher.bean.WorkCondition;
import com.renvolio.classcourse.teacher.util.CommonUtil;
import com.renvolio.classcourse.teacher.common.CommonEvent;
import com.renvolio.classcourse.teacher.common.OSSManager;
import com.renvolio.classcourse.teacher.common.request.ResponseListener;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * 新建作业界面.
 */

public class PublishTemplateStepTwoActivity extends BaseAddFileActivity implements View.OnClickListener {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_work_formwork;
    }

    @Override
    protected void initData() {
        titleInput = (ClearEditText) findViewById(R.id.edtTxtTitle);
        courseText = (TextView) findViewById(R.id.txtCourse);
        scoreInput = (ClearEditText) findViewById(R.id.edtTxtScore);
        generateLayout = findViewById(R.id.lltGenerate);
        generateSwitch = (Switch) findViewById(R.id.switchGenerate);
        arrowCourse = findViewById(R.id.arrowCourse);
        courseLayout = findViewById(R.id.rltCourse);
        overTimeText = (TextView) findViewById(R.id.txtOverTime);
        overTimeLayout = findViewById(R.id.rltOverTime);
    }

    @Override
    protected void initListeners() {
        setTitleText("新建作业");
        // The right title view starts validation from the start, but its label only becomes "next
        // step" once the template has loaded in fillTemplate.
        getRightTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitWork();
            }
        });
    }

    @Override
    public TextView getDetailView() {
        return (TextView) findViewById(R.id.txtDetail);
    }

    @Override
    public TextView getDemandView() {
        return (TextView) findViewById(R.id.txtDemand);
    }

    @Override
    public TextView getAddFileView() {
        return (TextView) findViewById(R.id.txtAddFile);
    }

    @Override
    public RecyclerView getFileRecyclerView() {
        return (RecyclerView) findViewById(R.id.recyclerViewFile);
    }

    @Override
    protected void afterLayout() {
        // The course comes from the template or the incoming WorkCondition, so the course row is
        // made non-interactive: its arrow is hidden and the row ignores clicks. Both are set
        // before super.afterLayout runs.
        arrowCourse.setVisibility(View.INVISIBLE);
        courseLayout.setClickable(false);
        super.afterLayout();
        workCondition = getSerializableExtra(WorkCondition.class);
        // Without a WorkCondition there is no template key to load, so the screen closes at once.
        if (workCondition == null) {
            finish();
        } else {
            templateInfo = workCondition.getTemplateInfo();

            initBackButton();
            // Content stays hidden until the template request answers; onLoadStateChanged shows
            // loading and then either the content or the network-error state.
            showContent(false);
            onLoadStateChanged(false);
        }
    }

    /**
     * Supplies the key id used to request the template; taken from workCondition in afterLayout.
     */
    private TemplateInfo templateInfo;
    /**
     * Null until the template request succeeds; fillTemplate does nothing while it is null.
     */
    private TemplateResponseInfo templateResponse;
    /**
     * Set only by fillTemplate; submitWork refuses to continue while it is null.
     */
    private CourseInfo course;
    private WorkCondition workCondition;
    private ClearEditText titleInput, scoreInput;
    private TextView courseText;
    private TextView overTimeText;
    private View generateLayout;
    private Switch generateSwitch;
    private TimePickerView timePicker;
    /**
     * The date the picker opens on; after the user confirms a time it matches the end time stored
     * in workCondition.
     */
    private Date overTime;
    private View arrowCourse, courseLayout, overTimeLayout;

    /**
     * 打开结束时间选择器.
     */
    private void showTimePicker() {
        // The picker is built once and reused, so later openings keep the listener, initial date
        // and range set here.
        if (timePicker == null) {
            Calendar selectedDate = Calendar.getInstance();
            // Without a chosen time the picker opens one week ahead, adding 24*60*60*1000*7 =
            // 604,800,000 ms to now. This default is not written to workCondition; only a
            // confirmed selection is, so submitWork still asks for an end time until the user
            // confirms one.
            if (overTime == null) {
                overTime = new Date();
                overTime.setTime(System.currentTimeMillis() + 24 * 60 * 60 * 1000L * 7L);
            }
            selectedDate.setTime(overTime);

            TimePickerView.OnTimeSelectListener listener = new TimePickerView.OnTimeSelectListener() {

                @Override
                public void onTimeSelect(Date date, View v) {
                    overTimeText.setText(CommonUtil.formatDateToHourChinese(date));
                    overTime = date;
                    // submitWork checks the end time in workCondition rather than overTime, so
                    // this write is what satisfies that check.
                    workCondition.setOverTime(overTime);
                }
            };

            // Used as the lower bound of a range with no upper bound, so times before the moment
            // the picker is first built cannot be chosen.
            Calendar startDate = Calendar.getInstance();

            // The type flags show year, month, day and hour and hide minutes and seconds.
            TimePickerView.Builder builder = new TimePickerView.Builder(this, listener)
                    .setDate(selectedDate)
                    .setType(new boolean[]{true, true, true, true, false, false})
                    .setRangDate(startDate, null)
                    .setTitleBgColor(getResources().getColor(R.color.colorPrimary))
                    .setCancelColor(getResources().getColor(R.color.txtColorInPrimary))
                    .setSubmitColor(getResources().getColor(R.color.txtColorInPrimary));

            timePicker = builder.build();
        }
        timePicker.show(true);
    }

    private void fillTemplate() {

        if (templateResponse != null) {
            setRightTextRes(R.string.txt_next_step);
            generateLayout.setVisibility(View.VISIBLE);
            overTimeLayout.setVisibility(View.VISIBLE);

            // A course name already in workCondition takes precedence; otherwise the template's
            // own course id and name are used. Either way course becomes non-null, which
            // submitWork requires.
            if (workCondition.getCourseName() == null) {
                course = new CourseInfo(templateResponse.getCourseId(), templateResponse.getCourseName());
                courseText.setText(course.getName());
            } else {
                course = new CourseInfo(workCondition.getCourseId(), workCondition.getCourseName());
                courseText.setText(workCondition.getCourseName());
            }

            demandText.setText(templateResponse.getRequirement());
            detailText.setText(templateResponse.getDetail());
            // The template's total score goes straight into the score field; submitWork later
            // parses whatever text the field holds.
            scoreInput.setText(templateResponse.getTotalScore());
            titleInput.setText(templateResponse.getName());

            refreshFileList();
        }
    }

    private void refreshFileList() {

        // Template files are appended through addTemplateFile after whatever fileList already
        // holds.
        if (StringUtil.isNotEmpty(templateResponse.getFileList())) {
            if (fileList == null) {
                fileList = new ArrayList<>();
            }

            for (TemplateResponseInfo.TemplateResponseFile file : templateResponse.getFileList()) {
                addTemplateFile(file);
            }

            // The adapter and RecyclerView are set up only on the first pass; later passes just
            // notify the existing adapter that the list changed.
            if (fileAdapter == null) {

                fileAdapter = new FileAdapter(getSelf(), fileList, true);
                fileAdapter.setOnItemClickListener(new com.chad.library.adapter.base.BaseQuickAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(com.chad.library.adapter.base.BaseQuickAdapter adapter, View view, int position) {
                        // The clicked position is stored in selectedFileIndex before the dialog
                        // opens, so the dialog's actions know which file is meant.
                        selectedFileIndex = position;
                        showFileActionDialog();
                    }
                });
                fileRecyclerView.setLayoutManager(new IRecyclerViewUtil.WrapContentNoScrollLinearLayoutManager(PublishTemplateStepTwoActivity.this));
                fileRecyclerView.addItemDecoration(new IRecyclerViewUtil.DividerItemDecoration(getResources().getColor(android.R.color.transparent), 1, 1));
                fileRecyclerView.setAdapter(fileAdapter);
            } else {
                fileAdapter.notifyDataSetChanged();
            }
        }

        // The list is hidden when it holds no files and shown otherwise, whether or not the
        // template supplied any.
        if (!StringUtil.isNotEmpty(fileList)) {
            this.fileRecyclerView.setVisibility(View.GONE);
        } else {
            this.fileRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Wraps a template file in a FileInfo that already carries its URL, so submitWork treats it as
     * uploaded and does not send it to OSS again.
     */
    private void addTemplateFile(TemplateResponseInfo.TemplateResponseFile file) {
        FileInfo fileInfo = new FileInfo();
        fileInfo.setUrl(file.getUrl());
        fileInfo.setPic(file.getPic());
        fileInfo.setName(file.getName());
        fileInfo.setTemplateResponseFile(file);

        if (fileList == null) {
            fileList = new ArrayList<>();
        }
        fileList.add(fileInfo);

        // At most three files may be attached: with 2 files the add button stays visible, with 3
        // or more it is hidden.
        if (fileList.size() >= 3) {
            this.addFileView.setVisibility(View.GONE);
        } else {
            this.addFileView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onLoadStateChanged(boolean isRefresh) {

        showLoading();

        // 请求作业模板详情.
        sendRequest(getRequest().getTemplate(this.templateInfo.getKeyId()), new ResponseListener() {
            @Override
            public void onResponseSuccess(String result) {
                showContent(true);
                templateResponse = new Gson().fromJson(result, TemplateResponseInfo.class);
                fillTemplate();
            }

            @Override
            public void onResponseError(int code, String errorMessage) {
                showNetError(true);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Routes clicks on the rows by view id to the time picker, the requirement and detail
        // editors, and adding a file; other ids are ignored.
        switch (v.getId()) {

            case R.id.rltOverTime:
                // 显示结束时间选单.
                showTimePicker();
                break;
            case R.id.rltDemand:
                openDemandInput();
                break;
            case R.id.rltDetail:
                openDetailInput();
                break;
            case R.id.txtAddFile:
                addFile();
                break;
        }
    }

    private void requestOssToken() {
        // A token is requested for each upload round; on error only the loading indicator is
        // removed and nothing is uploaded.
        sendRequest(getRequest().getOSSToken(), new ResponseListener() {
            @Override
            public void onResponseSuccess(String result) {
                OSSTokenInfo tokenInfo = new Gson().fromJson(result, OSSTokenInfo.class);
                uploadFiles(tokenInfo);
            }

            @Override
            public void onResponseError(int code, String errorMessage) {
                hideLoading();
            }
        });
    }

    /**
     * Uploads one pending file per call and chains the next through the success callback. Example:
     * with two local files, the first call uploads file A and breaks; A's onSuccess sets its URL
     * and calls again, which uploads B; B's onSuccess calls again, finds no file without a URL,
     * leaves isFinished true and calls submitWork. The same token is reused along the chain.
     */
    private void uploadFiles(final OSSTokenInfo tokenInfo) {
        boolean isFinished = true;
        for (final FileInfo file : fileList) {
            // A file counts as pending while its URL is null; files taken from the template
            // already have one.
            if (file.getUrl() == null) {
                isFinished = false;
                new OSSManager(tokenInfo.getAccessKeyId(), tokenInfo.getAccessKeySecret(), tokenInfo.getSecurityToken())
                        .uploadWithMD5Verify(file.getPath(), new OSSManager.OSSUploadProgressListener() {
                            @Override
                            public void onUpload(String filePath, PutObjectRequest putRequest, long currentSize, long totalSize) {

                            }

                            @Override
                            public void onSuccess(String filePath, String objectKey, PutObjectRequest request, PutObjectResult result) {
                                // Storing the built URL on the FileInfo marks the file as done, so
                                // the next pass skips it.
                                String url = CommonUtil.buildOssUrl(objectKey);
                                file.setUrl(url);
                                CommonUtil.logDebug("上传成功：" + url);
                                // 递归上传所有文件.
                                uploadFiles(tokenInfo);
                            }

                            @Override
                            public void onFailure(String filePath) {
                                ToastUtil.showShortToast("网络错误！");
                                hideLoading();
                            }
                        });
                break;
            }
        }

        if (isFinished) {
            submitWork();
        }
    }

    /**
     * 校验作业数据并进入下一步.
     */
    private void submitWork() {

        // Called from the right title view and again after uploads finish, so every check rereads
        // the views and workCondition each time.
        String title = this.titleInput.getText().toString().trim();
        final String score = this.scoreInput.getText().toString().trim();
        final String detail = getDetailView().getText().toString().trim();
        final String demand = this.getDemandView().getText().toString().trim();

        // Checks run in a fixed order and stop at the first failure with a toast: title, detail,
        // requirement, score, course, end time.
        if (!StringUtil.isNotBlank(title)) {
            ToastUtil.showShortToast("请输入标题！");
        } else if (!StringUtil.isNotBlank(detail)) {
            ToastUtil.showShortToast("请输入详情！");
        } else if (!StringUtil.isNotBlank(demand)) {
            ToastUtil.showShortToast("请输入要求！");
        } else {
            double scoreValue = 0;
            // The score must parse as a number above zero: "100" passes, "0" and "-5" fail the
            // comparison, and "abc" or an empty field throws and is caught; both failures show the
            // same toast.
            try {
                scoreValue = Double.parseDouble(score);
                if (scoreValue <= 0) {
                    ToastUtil.showShortToast("请输入分数！");
                    return;
                }
            } catch (Exception e) {
                ToastUtil.showShortToast("请输入分数！");
                return;
            }

            if (this.course == null) {
                ToastUtil.showShortToast("请选择课程！");
            } else {

                // Only a time confirmed in the picker, or one the WorkCondition already carried,
                // satisfies this check.
                if (workCondition.getOverTime() == null) {
                    ToastUtil.showShortToast("请选择结束时间！");
                } else {

                    showLoading();

                    // 未上传的文件先上传.
                    List<TemplateFile> templateFiles = null;
                    // The first file without a URL stops the scan and starts the upload chain; the
                    // loading indicator stays up, and uploadFiles calls this method again once all
                    // files are uploaded.
                    if (StringUtil.isNotEmpty(this.fileList)) {
                        templateFiles = new ArrayList<>();
                        for (FileInfo info : this.fileList) {
                            if (info.getUrl() == null) {
                                requestOssToken();
                                return;
                            } else {
                                templateFiles.add(new TemplateFile(info.getName(), info.getUrl()));
                            }
                        }
                    }

                    // Reached only when every file has a URL. The raw score text, not the parsed
                    // number, and the whole fileList are stored in workCondition before it goes to
                    // step three.
                    hideLoading();
                    workCondition.setWorkDemand(demand);
                    workCondition.setScore(score);
                    workCondition.setFileInfoList(this.fileList);
                    workCondition.setTitle(title);
                    workCondition.setGenerateFormwork(this.generateSwitch.isChecked());
                    workCondition.setWorkDetail(detail);

                    this.launchWithSerializableNow(workCondition, PublishTemplateStepThreeActivity.class);
                }
            }
        }
    }

    @Subscribe
    @Override
    public void onCommonEvent(CommonEvent event) {
        super.onCommonEvent(event);
        // Closes this step when EVENT_ADD_WORK_BY_TEMPLATE arrives; the base class handles the
        // event first.
        switch (event.getEvent()) {
            case CommonEvent.EVENT_ADD_WORK_BY_TEMPLATE:
                PublishTemplateStepTwoActivity.this.finish();
                break;
        }
    }
}
