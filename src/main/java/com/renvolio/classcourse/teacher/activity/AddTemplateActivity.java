/*
 * A form for creating or editing a homework template: title, score, detail, requirement, course
 * and up to three attached files. A TemplateInfo extra switches it to edit mode, where the
 * template is fetched and the fields and file list are filled in. Saving runs submit. It validates
 * the input; if any file still lacks a URL, it fetches an OSS token and uploads those files one at
 * a time, calling submit again once all have URLs. It then sends dealTemplate, posts an add or
 * update event and finishes. The file list, adapter and detail/requirement views are fields
 * inherited from BaseAddFileActivity.
 */
package com.renvolio.classcourse.teacher.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.chad.library.adapter.base.BaseQuickAdapter;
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
import com.renvolio.classcourse.teacher.util.CommonUtil;
import com.renvolio.classcourse.teacher.common.CommonEvent;
import com.renvolio.classcourse.teacher.common.OSSManager;
import com.renvolio.classcourse.teacher.common.request.CommonRequest;
import com.renvolio.classcourse.teacher.common.request.ResponseListener;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 新增作业模板界面
 */

public class AddTemplateActivity extends BaseAddFileActivity implements View.OnClickListener {
    private TextView courseText;
    private ClearEditText titleEdit;
    private ClearEditText scoreEdit;
    private CourseInfo courseInfo;
    private View generateLayout;
    private Switch generateSwitch;
    /**
     * Non-null means edit mode; its keyId drives the fetch, and the update unless the generate
     * switch forces a new template.
     */
    private TemplateInfo templateInfo;
    /**
     * Full template from the server, set only after the edit-mode fetch succeeds.
     */
    private TemplateResponseInfo templateResponse;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_work_formwork;
    }

    @Override
    protected void initData() {
        titleEdit = findViewById(R.id.edtTxtTitle);
        courseText = findViewById(R.id.txtCourse);
        scoreEdit = findViewById(R.id.edtTxtScore);
        generateLayout = findViewById(R.id.lltGenerate);
        generateSwitch = findViewById(R.id.switchGenerate);
    }

    @Override
    protected void initListeners() {
        getRightTextView().setOnClickListener(this);
    }

    @Override
    public TextView getDetailView() {
        // Resolved with findViewById on every call; submit reads the detail text through this
        // getter.
        return findViewById(R.id.txtDetail);
    }

    @Override
    public TextView getDemandView() {
        return findViewById(R.id.txtDemand);
    }

    @Override
    public TextView getAddFileView() {
        return findViewById(R.id.txtAddFile);
    }

    @Override
    public RecyclerView getFileRecyclerView() {
        return findViewById(R.id.recyclerViewFile);
    }

    @Override
    protected void afterLayout() {
        super.afterLayout();
        initBackButton();
        setRightTextRes(R.string.txt_save);
        templateInfo = getSerializableExtra(TemplateInfo.class);
        // Only edit mode loads from the server. Content is shown first, then onLoadStateChanged
        // switches to loading, since it dereferences templateInfo and must not run for a new
        // template.
        if (templateInfo != null) {
            setTitleText("编辑作业模板");
            showContent(false);
            onLoadStateChanged(false);
        } else {
            setTitleText("新建作业模板");
        }
    }

    private void fillTemplateFields() {
        if (templateInfo != null) {
            // The course comes from the fetched template, so saving without choosing a course
            // again keeps it.
            courseInfo = new CourseInfo(templateResponse.getCourseId(),
                    templateResponse.getCourseName());
            courseText.setText(courseInfo.getName());
            demandText.setText(templateResponse.getRequirement());
            detailText.setText(templateResponse.getDetail());
            scoreEdit.setText(templateResponse.getTotalScore());
            titleEdit.setText(templateResponse.getName());
            showFiles();
        }
    }

    private void showFiles() {
        if (templateResponse.getFileList() != null) {
            // Each server file becomes a FileInfo through addFile, which also updates the add-file
            // button.
            for (TemplateResponseInfo.TemplateResponseFile file : templateResponse.getFileList()) {
                addFile(file);
            }
            // The adapter is created on first use, with taps storing the index and opening the
            // file action dialog. Later calls only refresh it.
            if (fileAdapter == null) {
                fileAdapter = new FileAdapter(getSelf(), fileList, true);
                fileAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                        selectedFileIndex = position;
                        showFileActionDialog();
                    }
                });
                fileRecyclerView.setLayoutManager(new IRecyclerViewUtil.
                        WrapContentNoScrollLinearLayoutManager(this));
                fileRecyclerView.addItemDecoration(new IRecyclerViewUtil.DividerItemDecoration(
                        getResources().getColor(android.R.color.transparent),
                        1, 1));
                fileRecyclerView.setAdapter(fileAdapter);
            } else {
                fileAdapter.notifyDataSetChanged();
            }
        }
    }

    private void addFile(TemplateResponseInfo.TemplateResponseFile file) {
        FileInfo fileInfo = new FileInfo();
        // Copying the server URL marks the file as already uploaded, so uploadFiles and submit
        // skip it.
        fileInfo.setUrl(file.getUrl());
        fileInfo.setPic(file.getPic());
        fileInfo.setName(file.getName());
        fileInfo.setTemplateResponseFile(file);
        if (fileList == null) {
            fileList = new ArrayList<>();
        }
        fileList.add(fileInfo);
        // At three or more files the add button is hidden. With 2 files it stays visible; adding
        // the third hides it.
        if (fileList.size() >= 3) {
            addFileView.setVisibility(View.GONE);
        } else {
            addFileView.setVisibility(View.VISIBLE);
        }
    }


    @Override
    protected void onLoadStateChanged(boolean isRefresh) {
        showLoading();
        sendRequest(getRequest().getTemplate(templateInfo.getKeyId()), new ResponseListener() {
            @Override
            public void onResponseSuccess(String s) {
                // Content is shown before parsing, and the form is then filled from the parsed
                // response.
                showContent(true);
                templateResponse = new Gson().fromJson(s, TemplateResponseInfo.class);
                fillTemplateFields();
            }

            @Override
            public void onResponseError(int i, String s) {
                showNetError(true);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rltCourse:
                openActivityPlain(ChooseCourseActivity.class);
                break;
            case R.id.rltDetail:
                openDetailInput();
                break;
            case R.id.rltDemand:
                openDemandInput();
                break;
            case R.id.txtAddFile:
                // This calls the no-argument addFile from the base class, not the server-file
                // overload above.
                addFile();
                break;
            case R.id.txtTitleRight:
                submit();
                break;
        }
    }

    private void fetchOssToken() {
        sendRequest(getRequest().getOSSToken(), new ResponseListener() {
            @Override
            public void onResponseSuccess(String s) {
                OSSTokenInfo ossTokenInfo = new Gson().fromJson(s, OSSTokenInfo.class);
                uploadFiles(ossTokenInfo);
            }

            @Override
            public void onResponseError(int i, String s) {
                // submit already showed loading, so a token failure must clear it; nothing else is
                // retried.
                hideLoading();
            }
        });
    }

    /**
     * Uploads one file at a time. It finds the first file with no URL, uploads it and returns;
     * onSuccess stores the URL and calls this again. With files A (has URL), B and C (none): B
     * uploads, then C, then the loop finds nothing and submit runs.
     */
    private void uploadFiles(final OSSTokenInfo ossTokenInfo) {
        for (final FileInfo fileInfo : fileList) {
            if (fileInfo.getUrl() == null) {
                OSSManager ossManager = new OSSManager(ossTokenInfo.getAccessKeyId(),
                        ossTokenInfo.getAccessKeySecret(), ossTokenInfo.getSecurityToken());
                ossManager.uploadWithMD5Verify(fileInfo.getPath(), new OSSManager.OSSUploadProgressListener() {
                    @Override
                    public void onUpload(String bucket, PutObjectRequest request, long currentSize, long totalSize) {
                    }

                    @Override
                    public void onSuccess(String bucket, String path, PutObjectRequest request, PutObjectResult result) {
                        String url = CommonUtil.buildOssUrl(path);
                        fileInfo.setUrl(url);
                        CommonUtil.logDebug("上传成功：" + url);
                        // Re-entry resumes with the next file lacking a URL; earlier files are
                        // skipped because their URLs are now set.
                        uploadFiles(ossTokenInfo);
                    }

                    @Override
                    public void onFailure(String error) {
                        // A failure stops the chain. Files uploaded so far keep their URLs, so the
                        // next save uploads only the rest.
                        ToastUtil.showShortToast("网络错误！");
                        hideLoading();
                    }
                });
                return;
            }
        }
        submit();
    }

    private void submit() {
        final String title = titleEdit.getText().toString().trim();
        String scoreString = scoreEdit.getText().toString().trim();
        final String detail = getDetailView().getText().toString().trim();
        final String demand = getDemandView().getText().toString().trim();
        // Checks run in this order: title, detail, requirement, score, course. Only the first
        // failure is reported.
        if (!StringUtil.isNotBlank(title)) {
            ToastUtil.showShortToast("请输入标题！");
            return;
        }
        if (!StringUtil.isNotBlank(detail)) {
            ToastUtil.showShortToast("请输入作业详情！");
            return;
        }
        if (!StringUtil.isNotBlank(demand)) {
            ToastUtil.showShortToast("请输入作业要求！");
            return;
        }
        int score;
        try {
            // The score must parse as an int and be positive. "5" passes, "0" is rejected by the
            // check, and "3.5" or an empty field throw and are rejected in the catch.
            score = Integer.parseInt(scoreString);
            CommonUtil.logDebug("scoreInt:" + score);
            if (score <= 0) {
                ToastUtil.showShortToast("请正确输入正整数的分数！");
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showShortToast("请正确输入正整数的分数！");
            return;
        }

        if (courseInfo == null) {
            ToastUtil.showShortToast("请选择课程！");
            return;
        }
        // Loading starts before the file check, so it covers the token fetch and uploads; submit
        // is entered again afterwards and calls showLoading a second time.
        showLoading();
        List<TemplateFile> upFiles = null;
        if (StringUtil.isNotEmpty(fileList)) {
            upFiles = new ArrayList<>();
            for (FileInfo file : fileList) {
                if (file.getUrl() == null) {
                    // Any file without a URL hands control to the upload chain, and this call ends
                    // here; uploadFiles calls submit again when every file has a URL.
                    fetchOssToken();
                    return;
                } else {
                    upFiles.add(new TemplateFile(file.getName(), file.getUrl()));
                }
            }
        }

        final String templateId;
        // With the generate section visible and its switch on, the id is cleared, so even in edit
        // mode a new template is created rather than the opened one updated.
        if (generateLayout.getVisibility() == View.VISIBLE && generateSwitch.isChecked()) {
            templateId = null;
        } else {
            templateId = templateInfo != null ? templateInfo.getKeyId() : null;
        }
        sendRequest(getRequest().dealTemplate(
                templateId,
                getUserInfo().getKeyId(),
                title,
                String.valueOf(score),
                detail,
                demand,
                courseInfo.getKeyId(),
                upFiles != null ? new Gson().toJson(upFiles) : null
        ), new ResponseListener() {
            @Override
            public void onResponseSuccess(String s) {
                TemplateInfo templateInfo = new Gson().fromJson(s, TemplateInfo.class);
                // The event type follows templateId: a null id posts EVENT_ADD_TEMPLATE with the
                // created template, otherwise EVENT_UPDATE_TEMPLATE.
                EventBus.getDefault().post(new CommonEvent(templateInfo,
                        (templateId == null ? CommonEvent.EVENT_ADD_TEMPLATE : CommonEvent.EVENT_UPDATE_TEMPLATE)));
                ToastUtil.showShortToast(templateId == null ? "模板创建成功！" : "模板修改成功！");
                hideLoading();
                finish();
            }

            @Override
            public void onResponseError(int i, String s) {
                hideLoading();
            }
        });
    }

    @Subscribe
    @Override
    public void onCommonEvent(CommonEvent commonEvent) {
        // Base-class event handling runs first; this screen then handles only the course choice,
        // replacing courseInfo and its label.
        super.onCommonEvent(commonEvent);
        switch (commonEvent.getEvent()) {
            case CommonEvent.EVENT_CHOOSE_COURSE:
                courseInfo = (CourseInfo) commonEvent.getData();
                courseText.setText(courseInfo.getName());
                break;
        }
    }

}
