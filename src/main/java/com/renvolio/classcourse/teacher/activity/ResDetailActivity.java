/*
 * Shows one resource's details: the ResInfo from the intent supplies the ids for a server request,
 * and the response replaces it and is bound to the views. Tapping the view button opens the file,
 * downloading it first through Aria when it cannot be opened, with progress and completion relayed
 * by the download-listener proxy. The activity registers with EventBus in afterLayout and
 * unregisters in onDestroy; an EVENT_EDIT_RES event reloads the details so edits made elsewhere
 * show here.
 */
package com.renvolio.classcourse.teacher.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.download.DownloadTask;
import com.cn.belnotix.baselib.util.ImageLoader;
import com.cn.belnotix.baselib.util.ToastUtil;
import com.renvolio.classcourse.teacher.BaseActivity;
import com.renvolio.classcourse.teacher.R;
import com.renvolio.classcourse.teacher.bean.ResInfo;
import com.renvolio.classcourse.teacher.util.CommonUtil;
import com.renvolio.classcourse.teacher.common.CommonEvent;
import com.renvolio.classcourse.teacher.common.request.ResponseListener;
import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 资源详情界面.
 */

public class ResDetailActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_res_detail;
    }

    @Override
    protected void initData() {
        groupNameText = findViewById(R.id.txtGroupName);
        typeImage = findViewById(R.id.imgType);
        nameText = findViewById(R.id.txtName);
        statusText = findViewById(R.id.txtStatus);
        sizeText = findViewById(R.id.txtSize);
        checkedNumText = findViewById(R.id.txtCheckNum);
        uncheckedNumText = findViewById(R.id.txtUnCheckNum);
        studyPointText = findViewById(R.id.txtStudyPoint);

    }

    @Override
    protected void initListeners() {
        getRightTextView().setOnClickListener(this);
    }

    @Override
    protected void afterLayout() {
        setRightTextRes(R.string.txt_edit);
        // The extra is keyed by this page's name; without it there are no ids to request, so the
        // screen closes before registering with EventBus or Aria.
        resInfo = (ResInfo) this.getIntent().getSerializableExtra(this.getPageName());
        if(resInfo == null){
            finish();
        }else{
            initBackButton();
            setTitleText(resInfo.getName());

            this.imageLoader = new ImageLoader(this);
            EventBus.getDefault().register(this);
            // 刷新页面.
            this.onLoadStateChanged(false);

            // Registers this activity for Aria download callbacks, which arrive at
            // showDownloadProgress and onDownloadComplete.
            Aria.download(this).register();
        }
    }

    @Override
    protected void onLoadStateChanged(boolean isRefresh) {
        showLoading();
        // Uses the current resInfo's ids; since a successful response replaces resInfo, later
        // reloads use the server's copy.
        sendRequest(getRequest().getResDetail(resInfo.getResourceId(), resInfo.getClassId(), this.resInfo.getKeyId()), new ResponseListener() {
            @Override
            public void onResponseSuccess(String result) {
                showContent(true);
                resInfo = new Gson().fromJson(result, ResInfo.class);
                bindViews();
            }

            @Override
            public void onResponseError(int code, String errorMessage) {
                showNetError(true);
            }
        });
    }

    private ResInfo resInfo;
    private TextView groupNameText, nameText, statusText, sizeText, checkedNumText, uncheckedNumText, studyPointText;
    private ImageView typeImage;
    private ImageLoader imageLoader;

    private void bindViews(){
        this.imageLoader.loadImage(typeImage, this.resInfo.getPic(), R.mipmap.ic_default_file_detail);

        this.nameText.setText(this.resInfo.getName());
        this.groupNameText.setText(this.resInfo.getGroupName());
        this.sizeText.setText(this.resInfo.getFriendlysize());
        this.studyPointText.setText(this.resInfo.getStudyPoint());
        // Counts get a "人" suffix, so 12 shows as "12人".
        this.checkedNumText.setText(this.resInfo.getCheckedQty() + "人");
        this.uncheckedNumText.setText(this.resInfo.getUncheckedQty() + "人");
        // Status "1" in any letter case shows published; any other value, including null, shows
        // unpublished.
        this.statusText.setText("1".equalsIgnoreCase(this.resInfo.getStatus()) ? getString(R.string.txt_published) : getString(R.string.txt_un_publish));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLookUp:
                // A null URL means there is nothing to open or download, so the user is told the
                // resource is damaged.
                if(this.resInfo.getUrl() != null) {
                    // A false result means the file could not be opened as it stands, so it is
                    // downloaded to getDownloadPath and opened again in onDownloadComplete; the
                    // loading indicator covers the download.
                    if(!this.resInfo.openFile((BaseActivity) this.getSelf())){
                        showLoading();
                        Aria.download(this)
                                .load(this.resInfo.getUrl())     //读取下载地址
                                .setFilePath(this.resInfo.getDownloadPath()) //设置文件保存的完整路径
                                .start();   //启动下载
                    }
                }else{
                    ToastUtil.showShortToast("该资源已损坏，无法查看！");
                }
                break;
            case R.id.rltChecked:
                // 查看已打学生.
                this.resInfo.setCheckStatus("1");
                this.launchWithSerializable(resInfo, ResMemberListActivity.class);
                break;
            case R.id.rltUnCheck:
                // 查看未打学生.
                this.resInfo.setCheckStatus("0");
                this.launchWithSerializable(resInfo, ResMemberListActivity.class);
                break;
            // The right title view was given this listener in initListeners, so its clicks land
            // here and open the edit screen.
            case R.id.txtTitleRight:
                // 跳转到修改界面.
                this.launchWithSerializable(resInfo, EditResActivity.class);
                break;
        }
    }

    protected void showDownloadProgress(DownloadTask task){
        // Only logs the percentage; the loading indicator shown before the download is the only
        // visible progress.
        CommonUtil.logDebug("下载中:" + task.getPercent());
    }

    protected void onDownloadComplete(DownloadTask task){
        // Hides loading first, then tries to open the downloaded file; a false result and an
        // exception give the same toast.
        hideLoading();
        try {
            if(!this.resInfo.openFile(this)){
                ToastUtil.showShortToast("系统不支持该文件！");
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showShortToast("系统不支持该文件！");
        }
    }

    @Subscribe
    public void onCommonEvent(CommonEvent event) {
        // EVENT_EDIT_RES triggers a full reload with the loading state; other events are ignored.
        switch (event.getEvent()) {
            case CommonEvent.EVENT_EDIT_RES:
                this.onLoadStateChanged(false);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
