/*
 * Scans QR codes with the camera or decodes one from a gallery image, and acts on codes that point
 * to the course download page. The launch extras give a scan type, an optional class id and an
 * action, either bind or look. A code with type 1 either binds a cloud course to the class or
 * opens it; a code with type 2 opens a cloud resource. Camera scanning starts only after the
 * camera permission callback, and restarts whenever the page comes back to the foreground. The
 * gallery picker runs through a TakePhoto helper whose permission checks pass through invoke and
 * onRequestPermissionsResult.
 */
package com.renvolio.classcourse.teacher.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.bingoogolapple.qrcode.core.BarcodeType;
import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.QRCodeDecoder;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.cn.belnotix.baselib.permission2.PermissionCallback;
import com.cn.belnotix.baselib.util.StringUtil;
import com.cn.belnotix.baselib.util.ToastUtil;
import com.renvolio.classcourse.teacher.BaseActivity;
import com.renvolio.classcourse.teacher.R;
import com.renvolio.classcourse.teacher.util.CommonUtil;
import com.renvolio.classcourse.teacher.common.CommonEvent;
import com.renvolio.classcourse.teacher.common.RequestCameraPermissionHelper;
import com.renvolio.classcourse.teacher.common.request.ResponseListener;

import org.devio.takephoto.app.TakePhoto;
import org.devio.takephoto.app.TakePhotoImpl;
import org.devio.takephoto.model.InvokeParam;
import org.devio.takephoto.model.TContextWrap;
import org.devio.takephoto.model.TResult;
import org.devio.takephoto.permission.InvokeListener;
import org.devio.takephoto.permission.PermissionManager;
import org.devio.takephoto.permission.TakePhotoInvocationHandler;
import org.greenrobot.eventbus.EventBus;

/**
 * 扫一扫
 */
public class ScanActivity extends BaseActivity implements View.OnClickListener, QRCodeView.Delegate, PermissionCallback, TakePhoto.TakeResultListener, InvokeListener {
    private ZXingView scanView;
    /**
     * Expected code type from the intent: "1", "2" or "all"; matchesScanType compares scanned
     * codes against it.
     */
    private String scanType;//扫描的类型
    /**
     * Set only by startWithClass; binding a course needs it, so codes scanned after start can only
     * be looked at.
     */
    private String classId;//班级id
    private RequestCameraPermissionHelper permissionHelper;
    private TakePhoto takePhoto;
    /**
     * Pending photo call kept when a permission request is still waiting, so it can be resumed
     * once the user answers.
     */
    private InvokeParam invokeParam;
    /**
     * Action taken on a matching code: "bind" or "look".
     */
    private String extra;

    /**
     * 开启扫码界面
     *
     * @param sourceActivity 源Activity
     * @param type           扫描类型：1-云课程，2-云资源，all-全部
     * @param classId        班级id
     * @param extra          bind-绑定，look-查看详情
     */
    public static void startWithClass(Activity sourceActivity, String type, String classId, String extra) {
        Intent scanIntent = new Intent(sourceActivity, ScanActivity.class);
        scanIntent.putExtra("classId", classId);
        scanIntent.putExtra("type", type);
        scanIntent.putExtra("extra", extra);
        sourceActivity.startActivity(scanIntent);
    }

    /**
     * 开启扫码界面
     *
     * @param sourceActivity 源Activity
     * @param type           扫描类型：1-云课程，2-云资源，all-全部
     * @param extra          bind-绑定，look-查看详情
     */
    public static void start(Activity sourceActivity, String type, String extra) {
        Intent scanIntent = new Intent(sourceActivity, ScanActivity.class);
        scanIntent.putExtra("type", type);
        scanIntent.putExtra("extra", extra);
        sourceActivity.startActivity(scanIntent);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The photo helper gets the saved state before the base activity's onCreate runs.
        getTakePhoto().onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        getTakePhoto().onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    /**
     * Created lazily and wrapped by TakePhotoInvocationHandler with this activity as the listener,
     * so each photo call is checked through invoke before it runs.
     */
    public TakePhoto getTakePhoto() {
        if (takePhoto == null) {
            takePhoto = (TakePhoto) TakePhotoInvocationHandler.of(this).bind(new TakePhotoImpl(this, this));
        }
        return takePhoto;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_scan;
    }

    @Override
    protected void initData() {
        scanView = findViewById(R.id.zxingview);
        // The right-hand title text becomes the album button handled in onClick.
        getRightTextView().setOnClickListener(this);
    }

    @Override
    protected void initListeners() {
        scanView.setDelegate(this);
    }

    @Override
    protected void afterLayout() {
        classId = getIntent().getStringExtra("classId");
        scanType = getIntent().getStringExtra("type");
        extra = getIntent().getStringExtra("extra");
        initBackButton();
        setTitleRes(R.string.txt_scan);
        setRightTextRes(R.string.txt_album);

        // Permission checking starts here; scanning begins only when onPermissionsAllowed is
        // called, and a refusal ends in showMessage.
        permissionHelper = new RequestCameraPermissionHelper(this, this);
        setPermissionRequester(permissionHelper);
        permissionHelper.checkPermissions();
    }

    @Override
    protected void onLoadStateChanged(boolean isRefresh) {

    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        CommonUtil.logDebug("扫描结果为：" + result);
        // A code that was not acted on restarts detection so the user can try again; a handled
        // code leaves the scanner stopped.
        if (!handleScanResult(result)) {
            scanView.startSpot();
        }
    }

    @Override
    public void onCameraAmbientBrightnessChanged(boolean isDark) {

    }

    @Override
    public void onScanQRCodeOpenCameraError() {

    }

    /**
     * 是否匹配当前的扫一扫类型
     *
     * @param matchType 匹配的类型
     */
    private boolean matchesScanType(String matchType) {
        // A null scanType matches nothing. For example, with scanType "2" a type 1 code gives
        // false, while with "all" both types give true.
        return matchType.equals(scanType) || "all".equals(scanType);
    }

    /**
     * 处理扫描结果
     *
     * @return 返回是否处理成功
     */
    private boolean handleScanResult(String result) {
        // Returns true only once an action has started, whether that is a bind request or opening
        // a detail page; every other path shows the invalid-code toast and returns false.
        CommonUtil.logDebug("result:" + result);
        try {
            // Only codes containing the expected download-page marker are read. Anything else
            // falls through to the toast at the bottom.
            if (result.contains("www.course-app.example:8081/wx/#/downLoadAppPage?")) {
                String param = CommonUtil.getQueryParam(result, "type");
                // If getQueryParam gives null for the type, switching on it throws
                // NullPointerException, which the catch below turns into the invalid-code toast.
                switch (param) {
                    case "1":
                        String uniqueId = CommonUtil.getQueryParam(result, "uniqueId");
                        if (matchesScanType(param)) {
                            // Binding needs a uniqueId, a class id and the bind action. For
                            // example, type 1 with extra "look" and no class id opens the course
                            // page instead.
                            if (uniqueId != null && classId != null && "bind".equals(extra)) {
                                bindCloudCourse(uniqueId);
                                return true;
                            } else if (uniqueId != null && "look".equals(extra)) {
                                launchWithStringNow(uniqueId, CloudCourseWebActivity.class);
                                finish();
                                return true;
                            }
                        }
                        ToastUtil.showShortToast("二维码无效！");
                        return false;
                    case "2":
                        if (matchesScanType(param)) {
                            String courseId = CommonUtil.getQueryParam(result, "courseId");
                            String resourceId = CommonUtil.getQueryParam(result, "resourceId");
                            // Resource codes support only the look action and need both a course
                            // id and a resource id.
                            if (courseId != null && resourceId != null && "look".equals(extra)) {
                                CloudResWebActivity.start(getSelf(), courseId, resourceId);
                                finish();
                                return true;
                            }
                        }
                        ToastUtil.showShortToast("二维码无效！");
                        return false;
                    // Unknown types leave the switch and reach the shared invalid-code toast.
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        ToastUtil.showShortToast("二维码无效！");
        return false;
    }

    /**
     * 绑定云课程
     */
    private void bindCloudCourse(String uniqueId) {
        showLoading();
        sendRequest(getRequest().bindCloudCourseClass(uniqueId, classId),
                new ResponseListener() {
                    @Override
                    public void onResponseSuccess(String data) {
                        CommonUtil.logDebug("data:" + data);
                        hideLoading();
                        ToastUtil.showShortToast("绑定成功！");
                        // Other screens learn of the new binding through the event before this
                        // page closes.
                        EventBus.getDefault().post(new CommonEvent(CommonEvent.EVENT_BIND_CLOUD_CLASS_COURSE));
                        finish();
                    }

                    @Override
                    public void onResponseError(int code, String message) {
                        hideLoading();
                        // The bind failed, so the scanner reads the next code.
                        scanView.startSpot();
                    }
                });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Scanning restarts here only after layout setup has run. The first start comes from
        // onPermissionsAllowed, not from onStart.
        if (isLayoutReady()) {
            startScanning();
        }
    }

    private void startScanning() {
        if (scanView != null) {
            try {
                CommonUtil.logDebug("开始扫描");
                scanView.startSpotAndShowRect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            // The camera is released whenever the page leaves the foreground; onStart starts it
            // again.
            scanView.stopCamera();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            scanView.onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txtTitleRight:
                // Opens the gallery through the wrapped helper, so the permission check in invoke
                // runs first.
                getTakePhoto().onPickFromGallery();
                break;
        }
    }

    @Override
    public void takeSuccess(TResult result) {
        try {
            // The picked image's original path is decoded synchronously. A null or blank result,
            // or any exception, ends with the decode-failed toast.
            String content = QRCodeDecoder.syncDecodeQRCode(result.getImage().getOriginalPath());
            CommonUtil.logDebug("content:" + content);
            CommonUtil.logDebug("图片路径:" + result.getImage().getOriginalPath());
            if (StringUtil.isNotBlank(content)) {
                // The result is ignored because there is no live scan to restart for a picked
                // image.
                handleScanResult(content);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        ToastUtil.showShortToast("解析失败！");
    }

    @Override
    public void takeFail(TResult result, String msg) {
        ToastUtil.showShortToast(msg);
    }

    @Override
    public void takeCancel() {
        CommonUtil.logDebug(getString(R.string.msg_operation_canceled));
    }

    @Override
    public PermissionManager.TPermissionType invoke(InvokeParam invokeParam) {
        PermissionManager.TPermissionType type = PermissionManager.checkPermission(TContextWrap.of(this), invokeParam.getMethod());
        // Only a WAIT result is remembered, since that call has to be resumed in
        // onRequestPermissionsResult.
        if (PermissionManager.TPermissionType.WAIT.equals(type)) {
            this.invokeParam = invokeParam;
        }
        return type;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        getTakePhoto().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The base class handles the result first, then the photo library resumes or drops the
        // pending gallery call kept in invokeParam.
        PermissionManager.TPermissionType type = PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager.handlePermissionsResult(this, type, invokeParam, this);
    }

    @Override
    public void onPermissionsAllowed(String[] permissions) {
        // The view is switched to QR style and set to read only two-dimensional codes before
        // scanning begins.
        scanView.changeToScanQRCodeStyle();
        scanView.setType(BarcodeType.TWO_DIMENSION, null);
        startScanning();
    }

    @Override
    public void showMessage(String message) {
        // The message is not shown; the page simply closes, so no scan can run without the camera
        // permission.
        finish();
    }
}
