/*
 * Asks for the phone-state and storage permissions for a given activity, with the base requester
 * reporting the outcome to the supplied callback.
 */
package com.renvolio.classcourse.teacher.common;

import android.Manifest;
import android.app.Activity;

import com.cn.belnotix.baselib.permission2.PermissionCallback;
import com.cn.belnotix.baselib.permission2.PermissionRequester;
import com.renvolio.classcourse.teacher.R;

public class RequestBasePermissionHelper extends PermissionRequester {

    private static final String[] permissionArrays = new String[]{
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Matched by position with permissionArrays: each message explains the permission at the same
     * index.
     */
    private static final int[] permissionInfo = new int[]{
            R.string.open_read_phone_state_permit, R.string.open_storage_permit};

    public RequestBasePermissionHelper(Activity activity, PermissionCallback permissionCallback) {
        super(activity, permissionCallback, permissionArrays, permissionInfo);
    }

}
