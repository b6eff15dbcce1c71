/*
 * Thin wrappers that call Glide.with for each owner type and cast the returned RequestManager to
 * GlideRequestManager. The cast succeeds only when Glide hands back that subtype; otherwise each
 * method throws ClassCastException.
 */
package com.cn.belnotix.baselib;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

public final class GlideUtil {
    public static GlideRequestManager with(Context context) {
        return (GlideRequestManager) com.bumptech.glide.Glide.with(context);
    }

    public static GlideRequestManager with(Activity activity) {
        return (GlideRequestManager) com.bumptech.glide.Glide.with(activity);
    }

    public static GlideRequestManager with(FragmentActivity activity) {
        return (GlideRequestManager) com.bumptech.glide.Glide.with(activity);
    }

    public static GlideRequestManager with(Fragment fragment) {
        return (GlideRequestManager) com.bumptech.glide.Glide.with(fragment);
    }

    /** @deprecated */
    @Deprecated
    public static GlideRequestManager with(android.app.Fragment fragment) {
        return (GlideRequestManager) com.bumptech.glide.Glide.with(fragment);
    }
}
