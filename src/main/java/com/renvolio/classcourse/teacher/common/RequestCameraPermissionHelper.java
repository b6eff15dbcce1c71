/*
 * Asks for the camera and storage permissions for a given activity, with the base requester
 * passing the result to the supplied callback.
 */
package com.renvolio.classcourse.teacher.common;

import android.Manifest;
import android.app.Activity;

import com.cn.belnotix.baselib.permission2.PermissionCallback;
import com.cn.belnotix.baselib.permission2.PermissionRequester;
import com.renvolio.classcourse.teacher.R;

public class RequestCameraPermissionHelper extends PermissionRequester {

    private static final String[] permissionArrays = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Must keep the same length and order as permissionArrays: the first message is for the camera
     * and the second for storage.
     */
    private static final int[] permissionInfo = new int[]{
            R.string.open_camera_permit,
            R.string.open_storage_permit
    };

    public RequestCameraPermissionHelper(Activity activity, PermissionCallback permissionCallback) {
        super(activity, permissionCallback, permissionArrays, permissionInfo);
    }

}
