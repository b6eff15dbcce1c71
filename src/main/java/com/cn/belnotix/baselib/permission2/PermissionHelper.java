/*
 * Finds which of the asked permissions are not yet held, asks for those in one system request, and
 * sorts the system's answer into one callback per outcome. request starts a round,
 * requestAfterExplanation continues one after an explanation, and the activity's permission result
 * has to be passed to onRequestPermissionsResult, which uses the shared request code and the
 * force-accepting flag.
 */
package com.cn.belnotix.baselib.permission2;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.cn.belnotix.baselib.permission.PermissionCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs runtime permission requests for one activity and reports each outcome through one
 * PermissionCallback method.
 */
public class PermissionHelper {

    /**
     * Every system request from here carries this code, and results with any other code are
     * ignored.
     */
    private static final int REQUEST_PERMISSIONS = 2001;

    private final Activity context;
    private final PermissionCallback callback;
    private boolean forceAccepting;

    private PermissionHelper(Activity context, PermissionCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public static PermissionHelper getInstance(Activity context, PermissionCallback callback) {
        return new PermissionHelper(context, callback);
    }

    /**
     * With force accepting on, permissions declined without "don't ask again" are asked again.
     */
    public PermissionHelper setForceAccepting(boolean forceAccepting) {
        this.forceAccepting = forceAccepting;
        return this;
    }

    /**
     * Takes one permission name or an array of them.
     */
    public void request(Object permissions) {
        // A single name is wrapped in a one-element array, so both forms take the same path.
        String[] names = permissions instanceof String[] ? (String[]) permissions : new String[]{(String) permissions};
        // Below Android 6.0 permissions are granted at install, so nothing is requested.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            callback.onNoPermissionNeeded();
            return;
        }
        String[] declined = declined(names);
        if (declined.length == 0) {
            // Only the last name is reported: for {"A", "B"} with both held, the callback gets
            // "B".
            callback.onPermissionPreGranted(names[names.length - 1]);
            return;
        }
        // The first declined name that needs a rationale ends the round and is the only one
        // reported, and nothing is requested until requestAfterExplanation is called.
        for (String name : declined) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(context, name)) {
                callback.onPermissionNeedExplanation(name);
                return;
            }
        }
        ActivityCompat.requestPermissions(context, declined, REQUEST_PERMISSIONS);
    }

    public void requestAfterExplanation(String permissionName) {
        ActivityCompat.requestPermissions(context, new String[]{permissionName}, REQUEST_PERMISSIONS);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_PERMISSIONS || permissions.length == 0) {
            return;
        }
        List<String> refused = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            // A missing grant entry counts as refused, so a result whose grant array is empty
            // declines every name.
            if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                refused.add(permissions[i]);
            }
        }
        String[] declined = refused.toArray(new String[0]);
        if (declined.length == 0) {
            callback.onPermissionGranted(permissions);
            return;
        }
        for (String name : declined) {
            // A refused permission with no rationale means "don't ask again" was chosen, so the
            // first such name is reported alone and nothing is asked again.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(context, name)) {
                callback.onPermissionReallyDeclined(name);
                return;
            }
        }
        // With force accepting on, all declined names are asked again in one request, and that
        // answer comes back through this method.
        if (forceAccepting) {
            ActivityCompat.requestPermissions(context, declined, REQUEST_PERMISSIONS);
        } else {
            callback.onPermissionDeclined(declined);
        }
    }

    private String[] declined(String[] names) {
        List<String> declined = new ArrayList<>();
        for (String name : names) {
            if (ContextCompat.checkSelfPermission(context, name) != PackageManager.PERMISSION_GRANTED) {
                declined.add(name);
            }
        }
        return declined.toArray(new String[0]);
    }
}
