/*
 * Loads images into ImageViews through the request manager that GlideUtil returns for the host
 * this loader was built with. The short loadImage overloads pass defaults to the full one. The
 * full overload sets the scale type, a placeholder and a cross-fade, adds an optional cache
 * signature and listener, and then starts the load.
 */
package com.cn.belnotix.baselib.util;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;

import com.cn.belnotix.baselib.GlideRequestBuilder;
import com.cn.belnotix.baselib.GlideRequestManager;
import com.cn.belnotix.baselib.GlideUtil;
import com.cn.belnotix.baselib.R;

public class ImageLoader {

    private Activity activity;
    private Fragment fragment;
    private android.support.v4.app.Fragment supportFragment;
    private Context context;
    private FragmentActivity fragmentActivity;

    /**
     * Each constructor stores one host, and getRequestManager picks the Glide manager for it.
     */
    public ImageLoader(FragmentActivity supportActivity) {
        this.fragmentActivity = supportActivity;
    }

    public ImageLoader(android.support.v4.app.Fragment supportFragment) {
        this.supportFragment = supportFragment;
    }

    public ImageLoader(Context context) {
        this.context = context;
    }

    public void loadImage(ImageView imageView, String imageUrl) {
        loadImage(imageView, imageUrl, 0, null, null, null);
    }

    public void loadImage(ImageView imageView, String imageUrl, int placeholder) {
        loadImage(imageView, imageUrl, placeholder, null, null, null);
    }

    /**
     * A null imageView does nothing, and a null scaleType means CENTER_CROP. A placeholder of 0
     * selects R.drawable.ic_placeholder; pass null for signature and listener to skip them.
     */
    public void loadImage(ImageView imageView, String imageUrl, int placeholder, ImageView.ScaleType scaleType, String signature,
                          com.bumptech.glide.request.RequestListener listener) {
        if (imageView != null) {
            if (scaleType == null) {
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else {
                imageView.setScaleType(scaleType);
            }

            GlideRequestManager requestManager = getRequestManager();
            if (requestManager != null) {
                // Cross-fades from the placeholder to the loaded image.
                GlideRequestBuilder<Drawable> requestBuilder = requestManager.load(imageUrl).transitionOptions(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade());
                if (placeholder != 0) {
                    requestBuilder.placeholder(placeholder);
                } else {
                    requestBuilder.placeholder(R.drawable.ic_placeholder);
                }


                // A non-null signature string is set as the request's signature key.
                if (signature != null) {
                    // The signature becomes part of Glide's cache key, so changing it for the same
                    // URL forces a fresh load instead of a cached result.
                    requestBuilder.signature(new com.bumptech.glide.signature.ObjectKey(signature));
                }

                if (listener != null) {
                    requestBuilder.addListener(listener);
                }

                // Starts the load, and Glide replaces any earlier request on this view.
                requestBuilder.into(imageView);
            }
        }

    }

    /**
     * Checks the hosts in a fixed order and returns the manager for the first one that is set. It
     * returns null if the constructor got null, in which case loadImage only sets the scale type.
     */
    private GlideRequestManager getRequestManager() {
        if (activity != null) {
            return GlideUtil.with(activity);
        }

        if (fragmentActivity != null) {
            return GlideUtil.with(fragmentActivity);
        }

        if (fragment != null) {
            return GlideUtil.with(fragment);
        }

        if (supportFragment != null) {
            return GlideUtil.with(supportFragment);
        }

        if (context != null) {
            return GlideUtil.with(context);
        }

        return null;
    }
}
