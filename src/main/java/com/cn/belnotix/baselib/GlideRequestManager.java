/*
 * Makes every request builder this manager hands out a GlideRequestBuilder, and every options
 * object it stores a GlideRequestOptions, so chained calls on either keep the subclass types. as()
 * creates the builder directly. The typed entry points call the parent and cast its result, and
 * those casts hold because the parent creates its builders through as(). setRequestOptions
 * converts plain options before passing them on.
 */
package com.cn.belnotix.baselib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

public class GlideRequestManager extends RequestManager {

    public GlideRequestManager(Glide glide, Lifecycle requestTracker,
                               RequestManagerTreeNode treeNode, Context context) {
        super(glide, requestTracker, treeNode, context);
    }

    /**
     * A new builder is built from the parent fields glide and context plus this manager. Unlike the other
     * entry points, this does not go through a parent factory.
     */
    @Override
    public <ResourceType> GlideRequestBuilder<ResourceType> as(
            final Class<ResourceType> resourceClass) {
        return new GlideRequestBuilder<>(glide, this, resourceClass, context);
    }

    @Override
    public GlideRequestBuilder<Bitmap> asBitmap() {
        return (GlideRequestBuilder<Bitmap>) super.asBitmap();
    }

    @Override
    public GlideRequestBuilder<GifDrawable> asGif() {
        return (GlideRequestBuilder<GifDrawable>) super.asGif();
    }

    @Override
    public GlideRequestBuilder<Drawable> asDrawable() {
        return (GlideRequestBuilder<Drawable>) super.asDrawable();
    }

    @Override
    public GlideRequestBuilder<Drawable> load(String string) {
        return (GlideRequestBuilder<Drawable>) super.load(string);
    }

    @Override
    public GlideRequestBuilder<File> asFile() {
        return (GlideRequestBuilder<File>) super.asFile();
    }

    @Override
    protected void setRequestOptions(RequestOptions requestOptions) {
        // Options already of the subtype are stored as they are. Any other RequestOptions is
        // copied onto a fresh GlideRequestOptions by applyOptions, so its settings survive the
        // change of type.
        if (requestOptions instanceof GlideRequestOptions) {
            super.setRequestOptions(requestOptions);
        } else {
            super.setRequestOptions(new GlideRequestOptions().applyOptions(requestOptions));
        }
    }
}
