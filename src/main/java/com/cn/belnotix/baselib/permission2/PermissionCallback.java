/*
 * Receives messages for the user and the permissions reported as allowed.
 */
package com.cn.belnotix.baselib.permission2;

/**
 * 权限回调类
 */

public interface PermissionCallback {

    void showMessage(String message);

    void onPermissionsAllowed(String[] permissionName);
}
