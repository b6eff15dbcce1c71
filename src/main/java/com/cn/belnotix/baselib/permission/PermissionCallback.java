/*
 * Declares callbacks for the outcomes of a permission check; methods about a single permission
 * take one name, and batch results take an array.
 */
package com.cn.belnotix.baselib.permission;

public interface PermissionCallback {

    void onNoPermissionNeeded();

    void onPermissionPreGranted(String permissionsName);

    void onPermissionGranted(String[] permissionsName);

    void onPermissionDeclined(String[] permissionsName);

    void onPermissionReallyDeclined(String permissionName);

    void onPermissionNeedExplanation(String permissionName);
}
