/*
 * Drives a photo library for subclasses: one lazily built TakePhoto, reached through getTakePhoto,
 * performs capture, gallery pick and crop, and this activity forwards it the saved state, activity
 * results and permission results. Each library call first passes through invoke, which checks the
 * permissions the call needs. A call left waiting is kept in invokeParam and handed back to the
 * library when the permission result arrives.
 */
package com.renvolio.classcourse.teacher.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.cn.belnotix.baselib.util.ToastUtil;
import com.renvolio.classcourse.teacher.BaseActivity;
import com.renvolio.classcourse.teacher.util.CacheManager;

import org.devio.takephoto.app.TakePhoto;
import org.devio.takephoto.app.TakePhotoImpl;
import org.devio.takephoto.compress.CompressConfig;
import org.devio.takephoto.model.CropOptions;
import org.devio.takephoto.model.InvokeParam;
import org.devio.takephoto.model.LubanOptions;
import org.devio.takephoto.model.TContextWrap;
import org.devio.takephoto.model.TResult;
import org.devio.takephoto.permission.InvokeListener;
import org.devio.takephoto.permission.PermissionManager;
import org.devio.takephoto.permission.TakePhotoInvocationHandler;

/**
 * Base for screens that take a photo with the camera or pick one from the gallery, plain or
 * cropped to a square; the compressed result arrives in onPhotoTaken.
 */
public abstract class BasePhotoActivity extends BaseActivity implements TakePhoto.TakeResultListener, InvokeListener {

    private TakePhoto takePhoto;
    /**
     * The call held back while permissions are asked; each later waiting call replaces it.
     */
    private InvokeParam invokeParam;

    public abstract void onPhotoTaken(TResult result);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the library restore state it saved before the activity was recreated.
        getTakePhoto().onCreate(savedInstanceState);
    }

    public void capturePhoto() {
        // The camera writes into a temporary file supplied by the cache manager.
        getTakePhoto().onPickFromCapture(getTmpImageUri());
    }

    public void pickFromGallery() {
        getTakePhoto().onPickFromGallery();
    }

    public void captureCropPhoto() {
        getTakePhoto().onPickFromCaptureWithCrop(getTmpImageUri(), getCropOptions());
    }

    public void pickFromGalleryCrop() {
        getTakePhoto().onPickFromGalleryWithCrop(getTmpImageUri(), getCropOptions());
    }

    private Uri getTmpImageUri() {
        return Uri.fromFile(CacheManager.getInstance().getTmpImageFile());
    }

    private CropOptions getCropOptions() {
        // Square 1:1 crop using the library's own crop screen.
        return new CropOptions.Builder().setAspectX(1).setAspectY(1).setWithOwnCrop(true).create();
    }

    /**
     * Built once with compression to at most 200 KB, and wrapped so each call is checked for
     * permission first.
     */
    public TakePhoto getTakePhoto() {
        if (takePhoto == null) {
            // Binding through the invocation handler makes each call on the returned object go
            // through invoke first.
            takePhoto = (TakePhoto) TakePhotoInvocationHandler.of(this).bind(new TakePhotoImpl(this, this));
            // 200 * 1024 gives a limit of 204800 bytes, and pixel compression is turned off in
            // this config.
            CompressConfig config = CompressConfig.ofLuban(new LubanOptions.Builder().setMaxSize(200 * 1024).create());
            config.enablePixelCompress(false);
            takePhoto.onEnableCompress(config, true);
        }
        return takePhoto;
    }

    @Override
    public PermissionManager.TPermissionType invoke(InvokeParam invokeParam) {
        PermissionManager.TPermissionType type = PermissionManager.checkPermission(TContextWrap.of(this), invokeParam.getMethod());
        // Only a waiting result is stored; granted or denied results leave nothing to resume.
        if (PermissionManager.TPermissionType.WAIT.equals(type)) {
            this.invokeParam = invokeParam;
        }
        return type;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager.TPermissionType type = PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Given the stored call, the library can carry on with the operation once permission is
        // granted.
        PermissionManager.handlePermissionsResult(this, type, invokeParam, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Camera and gallery answers come back as activity results and must reach the library
        // before takeSuccess or takeFail can follow.
        getTakePhoto().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void takeSuccess(TResult result) {
        onPhotoTaken(result);
    }

    @Override
    public void takeFail(TResult result, String msg) {
        // The library's failure message is shown as it is, while a cancel stays silent.
        ToastUtil.showShortToast(msg);
    }

    @Override
    public void takeCancel() {
    }
}
