/*
 * Drives a runtime permission request through PermissionHelper and reports the outcome to a
 * PermissionCallback. checkPermissions starts the request, and the owning Activity must forward
 * onRequestPermissionsResult and onActivityResult. The helper answers through the on... methods
 * here. A permission denied for good leads to a dialog listing the explanation strings from that
 * permission onward; its button opens the app settings, and returning from there restarts the
 * check.
 */
package com.cn.belnotix.baselib.permission2;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.cn.belnotix.baselib.AppHolder;
import com.cn.belnotix.baselib.R;
import com.cn.belnotix.baselib.util.FileUtil;
import com.cn.belnotix.baselib.view.DialogHelper;

/**
 * 权限管理类
 */

public class PermissionRequester implements com.cn.belnotix.baselib.permission.PermissionCallback {

    private Activity context;
    private PermissionHelper permissionHelper;
    private PermissionCallback permissionCallback;
    private String[] permissionArrays;//请求权限的权限
    private int[] permissionInfo;//权限说明
    private DialogHelper alertWidgetPermission;
    private String alertMessage;

    public PermissionRequester(Activity context, PermissionCallback permissionCallback, String[] permissionArrays, int[] permissionInfo) {
        this.context = context;
        this.permissionCallback = permissionCallback;
        this.permissionArrays = permissionArrays;
        this.permissionInfo = permissionInfo;
        // The helper gets this object as its callback, so its results arrive in the methods below.
        permissionHelper = PermissionHelper.getInstance(context, this);
    }

    public void checkPermissions() {
        permissionHelper.setForceAccepting(true).request(permissionArrays);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 从应用设置页返回后重新检查权限
        if (requestCode == 3003) {
            checkPermissions();
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Must be called from the Activity's own handler, or the helper never learns the user's
        // answer.
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onPermissionGranted(String[] permissionName) {
        // Only the last names are compared: if the last granted name equals the last requested
        // one, the whole set counts as allowed. For example, with [A, B] requested and [A]
        // granted, A differs from B, so the request runs again.
        if (permissionName[permissionName.length - 1].equals(permissionArrays[permissionArrays.length - 1])) {
            if (permissionCallback != null) {
                permissionCallback.onPermissionsAllowed(permissionName);
            }
        } else {
            checkPermissions();
        }
    }

    @Override
    public void onPermissionDeclined(String[] permissionName) {

    }

    @Override
    public void onPermissionPreGranted(String permissionsName) {
        // Reports the full requested array, not just the single name given.
        if (permissionCallback != null) {
            permissionCallback.onPermissionsAllowed(permissionArrays);
        }
    }

    @Override
    public void onPermissionNeedExplanation(String permissionName) {
        permissionHelper.requestAfterExplanation(permissionName);
    }

    @Override
    public void onPermissionReallyDeclined(String permissionName) {
        StringBuilder stringBuffer=new StringBuilder();
        boolean start = false;
        // Collects explanation texts from the declined permission to the end of the array. With
        // arrays [A, B, C], info [r0, r1, r2] and B declined, index 0 adds nothing, index 1 adds
        // r1 and a newline, and index 2 adds r2 and a newline, giving "r1\nr2\n". An index with no
        // info entry adds only a newline once text exists.
        for (int i = 0; i < permissionArrays.length; i++) {
            if (permissionArrays[i].equals(permissionName) ||start==true){
                if (i<permissionInfo.length){
                    stringBuffer.append(AppHolder.getApplication().getString(permissionInfo[i]));
                    start=true;
                }
            }
            if (!"".equals(stringBuffer.toString())){
                stringBuffer.append("\n");
            }
        }
        if (context!=null){
            showRequestPermissionAlert(stringBuffer.toString());
        }
    }

    @Override
    public void onNoPermissionNeeded() {
        if (permissionCallback != null) {
            permissionCallback.onPermissionsAllowed(permissionArrays);
        }
    }

    private void showRequestPermissionAlert(final String message) {
        // The dialog is built only once and then reused. Each time, the new message is set on it
        // and kept for the cancel listener.
        if (alertWidgetPermission==null){
            alertWidgetPermission=new DialogHelper(context);
            alertWidgetPermission.setCancelable(false);
            alertWidgetPermission.setTitle(context.getString(R.string.txt_hint_permissions_need));
            alertWidgetPermission.setNeutralButton(context.getString(R.string.txt_to_open), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    toAppSetting();
                }
            });
            alertWidgetPermission.setNegativeButton(context.getString(R.string.txt_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (permissionCallback != null) {
                        permissionCallback.showMessage(alertMessage);
                    }
                }
            });
        }
        alertMessage = message;
        alertWidgetPermission.setMessage(message);
        alertWidgetPermission.show();
    }
    private void toAppSetting(){
        if (context!=null){
            // Request code 3003 is the one onActivityResult checks, so coming back from the
            // settings screen runs checkPermissions again.
            context.startActivityForResult(FileUtil.getAppSettingsIntent(),
                    3003);
        }
    }
}
