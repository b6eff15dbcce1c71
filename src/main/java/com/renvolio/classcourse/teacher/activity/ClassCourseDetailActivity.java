/*
 * Hosts one class course as five tabbed fragments and handles adding resources to it. The
 * ClassCourseInfo arrives as a serializable extra and can be read or replaced through
 * getCourseInfo and setCourseInfo. showAddResDialog offers four ways to add a resource. Three of
 * them open other activities with the course, and the picture option opens a capture-or-gallery
 * menu. Pictures go through the TakePhoto library: camera permission is checked first, the image
 * is compressed, and takeSuccess stores the compressed path on the course before opening
 * AddPicActivity. Permission results go to both the app's camera helper and TakePhoto's
 * PermissionManager, and onDestroy clears temporary image files.
 */
package com.renvolio.classcourse.teacher.activity;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.cn.belnotix.baselib.adapter.FragmentListAdapter;
import com.cn.belnotix.baselib.permission2.PermissionCallback;
import com.cn.belnotix.baselib.util.ToastUtil;
import com.cn.belnotix.baselib.view.DialogHelper;
import com.cn.belnotix.baselib.view.popup.BottomListPopup;
import com.cn.belnotix.baselib.view.popup.ListPopup;
import com.cn.belnotix.baselib.view.adapter.ActionMenuItem;
import com.renvolio.classcourse.teacher.BaseActivity;
import com.renvolio.classcourse.teacher.BaseFragment;
import com.renvolio.classcourse.teacher.R;
import com.renvolio.classcourse.teacher.bean.ClassCourseInfo;
import com.renvolio.classcourse.teacher.common.RequestCameraPermissionHelper;
import com.renvolio.classcourse.teacher.fragment.ClassCourseDetailFragment;
import com.renvolio.classcourse.teacher.fragment.CloudCourseFragment;
import com.renvolio.classcourse.teacher.fragment.MemberFragment;
import com.renvolio.classcourse.teacher.fragment.ResFragment;
import com.renvolio.classcourse.teacher.fragment.WorkFragment;
import com.renvolio.classcourse.teacher.util.CacheManager;
import com.renvolio.classcourse.teacher.util.CommonUtil;
import com.jpeng.jptabbar.JPTabBar;
import com.jpeng.jptabbar.anno.NorIcons;
import com.jpeng.jptabbar.anno.SeleIcons;
import com.jpeng.jptabbar.anno.Titles;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.devio.takephoto.app.TakePhoto;
import org.devio.takephoto.app.TakePhotoImpl;
import org.devio.takephoto.compress.CompressConfig;
import org.devio.takephoto.model.InvokeParam;
import org.devio.takephoto.model.LubanOptions;
import org.devio.takephoto.model.TContextWrap;
import org.devio.takephoto.model.TResult;
import org.devio.takephoto.permission.InvokeListener;
import org.devio.takephoto.permission.PermissionManager;
import org.devio.takephoto.permission.TakePhotoInvocationHandler;

public class ClassCourseDetailActivity extends BaseActivity implements View.OnClickListener, PermissionCallback,
        TakePhoto.TakeResultListener, InvokeListener {
    /**
     * JPTabBar reads these through its annotation; titles, selectedIcons, normalIcons and the
     * fragments added in afterLayout must stay in the same order, one entry per tab.
     */
    @Titles
    private static final String[] tabTitles = {"资源", "云课程", "作业", "成员", "详情"};
    @SeleIcons
    private static final int[] selectedIcons = {R.mipmap.ic_res_c, R.mipmap.ic_cloud_course_c, R.mipmap.ic_homework_c,
            R.mipmap.ic_member_c, R.mipmap.ic_detail_c};
    @NorIcons
    private static final int[] normalIcons = {R.mipmap.ic_res_n, R.mipmap.ic_cloud_course_n, R.mipmap.ic_homework_n,
            R.mipmap.ic_member_n, R.mipmap.ic_detail_n};
    private ViewPager viewPager;
    private JPTabBar tabBar;
    private List<BaseFragment> fragments;
    private DialogHelper addResDialog;
    private InvokeParam invokeParam;
    private TakePhoto takePhoto;
    private BottomListPopup pickImageDialog;
    private RequestCameraPermissionHelper permissionHelper;
    /**
     * Last compressed image from capture or gallery; onDestroy uses its path to decide whether to
     * clear the compression cache directory.
     */
    private File capturedFile;
    private ClassCourseInfo courseInfo;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_class_course;
    }

    @Override
    protected void initData() {
        viewPager = findViewById(R.id.viewPager);
        tabBar = findViewById(R.id.tabBar);
    }

    @Override
    protected void initListeners() {
        getRightButton().setOnClickListener(this);
    }

    @Override
    protected void afterLayout() {
        // A missing course extra closes the screen before any fragment is created.
        courseInfo = getSerializableExtra(ClassCourseInfo.class);
        if (courseInfo == null) {
            finish();
        } else {
            // Registered as the activity's permission requester so that a granted camera
            // permission comes back to onPermissionsAllowed.
            permissionHelper = new RequestCameraPermissionHelper(this, this);
            setPermissionRequester(permissionHelper);
            fragments = new ArrayList<>();
            fragments.add(BaseFragment.newInstance(ResFragment.class));
            fragments.add(BaseFragment.newInstance(CloudCourseFragment.class));
            fragments.add(BaseFragment.newInstance(WorkFragment.class));
            fragments.add(BaseFragment.newInstance(MemberFragment.class));
            fragments.add(BaseFragment.newInstance(ClassCourseDetailFragment.class));
            // The order fragments are added in is the tab order, index 0 (resources) through index
            // 4 (details), matching tabTitles.
            viewPager.setAdapter(new FragmentListAdapter(getSupportFragmentManager(), fragments));
            tabBar.setContainer(viewPager);
            tabBar.setUseScrollAnimate(true);
            // A limit of 4 with five pages keeps every fragment alive while the user switches
            // tabs, so none is rebuilt.
            viewPager.setOffscreenPageLimit(4);
            tabBar.setUseFilter(true);
            viewPager.setCurrentItem(0);
        }
    }

    @Override
    public boolean showToolbar() {
        return false;
    }

    public ClassCourseInfo getCourseInfo() {
        return courseInfo;
    }

    /**
     * Replaces the course held here; later dialog actions and takeSuccess use the replaced object.
     */
    public void setCourseInfo(ClassCourseInfo courseInfo) {
        this.courseInfo = courseInfo;
    }

    @Override
    protected void onLoadStateChanged(boolean isRefresh) {

    }

    /**
     * A new dialog is built on each call, and onClick in this activity handles all five of its
     * buttons.
     */
    public void showAddResDialog() {
        addResDialog = new DialogHelper(this);
        addResDialog.setCanceledOnTouchOutside(true);
        addResDialog.setCancelable(true);
        addResDialog.showLayout(R.layout.alert_add_res);
        addResDialog.getWindow().findViewById(R.id.lltAddPic).setOnClickListener(this);
        addResDialog.getWindow().findViewById(R.id.lltAddPC).setOnClickListener(this);
        addResDialog.getWindow().findViewById(R.id.lltAddRes).setOnClickListener(this);
        addResDialog.getWindow().findViewById(R.id.lltAddCloudRes).setOnClickListener(this);
        addResDialog.getWindow().findViewById(R.id.txtCancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // For the cloud and library options the next activity is started before the dialog is
            // dismissed; the other options dismiss first.
            case R.id.lltAddCloudRes:
                launchWithSerializable(courseInfo, AddCloudResStepOneActivity.class);
                addResDialog.dismiss();
                break;
            case R.id.lltAddPC:
                addResDialog.dismiss();
                openActivityPlain(PCUploadActivity.class);
                break;
            case R.id.lltAddPic:
                addResDialog.dismiss();
                showPickImageDialog();
                break;
            case R.id.lltAddRes:
                launchWithSerializable(courseInfo, AddResStepOneActivity.class);
                addResDialog.dismiss();
                break;
            case R.id.txtCancel:
                addResDialog.dismiss();
                break;
        }
    }

    private void showPickImageDialog() {
        if (pickImageDialog == null) {
            List<ActionMenuItem> list = new ArrayList<>();
            list.add(new ActionMenuItem(getString(R.string.txt_take_capture), R.string.txt_take_capture));
            list.add(new ActionMenuItem(getString(R.string.txt_pick_from_gallery), R.string.txt_pick_from_gallery));
            pickImageDialog = new BottomListPopup(this, list, new ListPopup.OnItemClickListener() {
                @Override
                public void onItemClick(int position, ActionMenuItem menuItem) {
                    // Each menu item's value holds its string resource id, so parsing it back to
                    // an int lets the switch use R.string constants as item keys.
                    switch (Integer.parseInt(menuItem.getValue())) {
                        case R.string.txt_take_capture:
                            // Capture waits for camera permission; the camera is opened only in
                            // onPermissionsAllowed once permission is granted.
                            permissionHelper.checkPermissions();
                            break;
                        case R.string.txt_pick_from_gallery:
                            // Compression is configured before each pick, so gallery images are
                            // compressed too.
                            configureCompress(getTakePhoto());
                            getTakePhoto().onPickFromGallery();
                            break;
                    }
                }
            });
        }
        // The popup is built on the first call and reused after that.
        pickImageDialog.showBelow(getBaseView());
    }

    @Override
    public void takeSuccess(TResult result) {
        // The file and the course both use the compressed path, so AddPicActivity receives the
        // compressed image rather than the original.
        capturedFile = new File(result.getImage().getCompressPath());
        courseInfo.setFileUploadPath(result.getImage().getCompressPath());
        launchWithSerializable(courseInfo, AddPicActivity.class);
    }

    @Override
    public void takeFail(TResult result, final String msg) {
        // Posts the toast through runOnUiThread, so it shows whichever thread reports the failure.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showShortToast(msg);
            }
        });
        CommonUtil.logDebug("失败：" + msg);
    }

    @Override
    public void takeCancel() {
        CommonUtil.logDebug("取消");
    }

    public TakePhoto getTakePhoto() {
        if (takePhoto == null) {
            // Binding TakePhotoImpl through TakePhotoInvocationHandler routes TakePhoto calls
            // through invoke below for a permission check first.
            takePhoto = (TakePhoto) TakePhotoInvocationHandler.of(this).bind(new TakePhotoImpl(this, this));
        }
        return takePhoto;
    }

    @Override
    public PermissionManager.TPermissionType invoke(InvokeParam invokeParam) {
        PermissionManager.TPermissionType type = PermissionManager.checkPermission(TContextWrap.of(this),
                invokeParam.getMethod());
        // Only a WAIT result is kept, so onRequestPermissionsResult can resume the pending
        // TakePhoto call once the user answers.
        if (PermissionManager.TPermissionType.WAIT.equals(type)) {
            this.invokeParam = invokeParam;
        }
        return type;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Camera and gallery results come back here and are handed to TakePhoto, which reports
            // through takeSuccess, takeFail or takeCancel; an exception from it becomes a toast
            // instead of ending the activity.
            getTakePhoto().onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            ToastUtil.showShortToast(R.string.error_ctrl_system);
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The super call keeps the base activity's handling; TakePhoto's pending request is then
        // resolved with the saved invokeParam.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager.TPermissionType type = PermissionManager.onRequestPermissionsResult(requestCode, permissions,
                grantResults);
        PermissionManager.handlePermissionsResult(this, type, invokeParam, this);
    }

    @Override
    public void onPermissionsAllowed(String[] permissions) {
        for (String permission : permissions) {
            // Only a granted camera permission starts capture, and the photo is written to
            // CacheManager's temporary image file.
            if (Manifest.permission.CAMERA.equalsIgnoreCase(permission)) {
                configureCompress(getTakePhoto());
                getTakePhoto().onPickFromCapture(Uri.fromFile(CacheManager.getInstance().getTmpImageFile()));
            }
        }
    }

    @Override
    public void showMessage(String message) {
    }

    private void configureCompress(TakePhoto takePhoto) {
        CompressConfig config;
        // 200 * 1024 = 204800, the maximum size handed to Luban compression.
        int maxSize = 200 * 1024;
        config = CompressConfig.ofLuban(new LubanOptions.Builder()
                .setMaxSize(maxSize)
                .create());
        //是否启用像素压缩
        config.enablePixelCompress(false);
        takePhoto.onEnableCompress(config, true);//设置为需要压缩
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The temp directory holds camera captures written from onPermissionsAllowed and is
        // cleared each time the screen is destroyed.
        CacheManager.getInstance().clearTmpDir();
        // The parent directory is removed only when the compressed file sits in Luban's disk
        // cache, so a file outside that cache is left in place.
        if (capturedFile != null && capturedFile.getAbsolutePath().contains("luban_disk_cache")) {
            CacheManager.getInstance().clearDirectory(capturedFile.getParentFile());
        }
    }
}
