package com.cn.belnotix.baselib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.d.h;
import com.bumptech.glide.d.m;
import com.bumptech.glide.k;
import com.bumptech.glide.l;

import java.io.File;

/**
 * This request manager returns GlideRequestBuilder from every as and load entry point, so callers
 * get the typed builder methods.
 */
public class GlideRequestManager extends l {

    @Override
    public k a(Class resourceClass) {
        return as(resourceClass);
    }

    @Override
    public k a(String string) {
        return load(string);
    }

    @Override
    public k f() {
        return asBitmap();
    }

    @Override
    public k g() {
        return asGif();
    }

    @Override
    public k h() {
        return asDrawable();
    }

    @Override
    public k i() {
        return asFile();
    }

    public GlideRequestManager(com.bumptech.glide.e_2 glide, h requestTracker,
                               m treeNode, Context context) {
        super(glide, requestTracker, treeNode, context);
    }

    /**
     * A new builder is built from the parent fields a and b plus this manager. Unlike the other
     * entry points, this does not go through a parent factory.
     */
    public <ResourceType> GlideRequestBuilder<ResourceType> as(
            final Class<ResourceType> resourceClass) {
        return new GlideRequestBuilder<>(a, this, resourceClass, b);
    }

    public GlideRequestBuilder<Bitmap> asBitmap() {
        return (GlideRequestBuilder<Bitmap>) super.f();
    }

    public GlideRequestBuilder<com.bumptech.glide.c.d.e.c_2> asGif() {
        return (GlideRequestBuilder<com.bumptech.glide.c.d.e.c_2>) super.g();
    }

    public GlideRequestBuilder<Drawable> asDrawable() {
        return (GlideRequestBuilder<Drawable>) super.h();
    }

    public GlideRequestBuilder<Drawable> load(String string) {
        return (GlideRequestBuilder<Drawable>) super.a(string);
    }

    public GlideRequestBuilder<File> asFile() {
        return (GlideRequestBuilder<File>) super.i();
    }

    /**
     * Options given to the manager are always stored as a GlideRequestOptions. Options of any
     * other type are wrapped by copying, so the builders' instanceof checks find this type.
     */
    @Override
    protected void a(com.bumptech.glide.g.e_2 requestOptions) {
        if (requestOptions instanceof GlideRequestOptions) {
            super.a(requestOptions);
        } else {
            super.a(new GlideRequestOptions().applyOptions(requestOptions));
        }
    }
}
