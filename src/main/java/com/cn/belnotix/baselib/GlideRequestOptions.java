package com.cn.belnotix.baselib;

import android.graphics.Bitmap;

import com.bumptech.glide.c.d.a.j;
import com.bumptech.glide.c.h;
import com.bumptech.glide.c.i;
import com.bumptech.glide.c.m;
import com.bumptech.glide.i_2;

/**
 * Glide请求配置，父类方法均转发到返回本类型的配置方法
 */
public final class GlideRequestOptions extends com.bumptech.glide.g.e_2 implements Cloneable {

    /**
     * Each single-letter override of the parent forwards to a named method that casts the parent's
     * result back to this type, so chained calls keep returning GlideRequestOptions.
     */
    @Override
    public com.bumptech.glide.g.e_2 a() {
        return cloneOptions();
    }

    @Override
    public com.bumptech.glide.g.e_2 a(float multiplier) {
        return sizeMultiplier(multiplier);
    }

    @Override
    public com.bumptech.glide.g.e_2 a(int resourceId) {
        return placeholder(resourceId);
    }

    @Override
    public com.bumptech.glide.g.e_2 a(int width, int height) {
        return override(width, height);
    }

    @Override
    public com.bumptech.glide.g.e_2 a(j strategy) {
        return downsample(strategy);
    }

    @Override
    public com.bumptech.glide.g.e_2 a(i option, Object value) {
        return set(option, value);
    }

    @Override
    public com.bumptech.glide.g.e_2 a(m transformation) {
        return transform(transformation);
    }

    @Override
    public com.bumptech.glide.g.e_2 a(com.bumptech.glide.g.e_2 options) {
        return applyOptions(options);
    }

    @Override
    public com.bumptech.glide.g.e_2 a(i_2 priority) {
        return priority(priority);
    }

    @Override
    public com.bumptech.glide.g.e_2 a(boolean flag) {
        return onlyRetrieveFromCache(flag);
    }

    @Override
    public com.bumptech.glide.g.e_2 b(int resourceId) {
        return error(resourceId);
    }

    @Override
    public com.bumptech.glide.g.e_2 b(com.bumptech.glide.c.b.i strategy) {
        return diskCacheStrategy(strategy);
    }

    @Override
    public com.bumptech.glide.g.e_2 b(h transformation) {
        return transform(transformation);
    }

    @Override
    public com.bumptech.glide.g.e_2 b(Class resourceClass) {
        return decode(resourceClass);
    }

    @Override
    public com.bumptech.glide.g.e_2 b(boolean skip) {
        return skipMemoryCache(skip);
    }

    /**
     * Cloning goes through the same parent copy as cloneOptions, and the copy is cast to
     * GlideRequestOptions.
     */
    @Override
    public Object clone() {
        return cloneOptions();
    }

    @Override
    public com.bumptech.glide.g.e_2 d() {
        return optionalCenterCrop();
    }

    @Override
    public com.bumptech.glide.g.e_2 e() {
        return centerCrop();
    }

    @Override
    public com.bumptech.glide.g.e_2 f() {
        return optionalFitCenter();
    }

    @Override
    public com.bumptech.glide.g.e_2 g() {
        return optionalCenterInside();
    }

    @Override
    public com.bumptech.glide.g.e_2 h() {
        return lock();
    }

    @Override
    public com.bumptech.glide.g.e_2 i() {
        return autoClone();
    }

    /**
     * The named methods below hold the real calls to the parent. The overrides above only forward
     * to them, so the overrides must not call these through super in a loop.
     */
    public final GlideRequestOptions sizeMultiplier(float multiplier) {
        // The cast holds only while the parent returns this object or a copy made from it. A
        // parent result of another type would throw ClassCastException here.
        return (GlideRequestOptions) super.a(multiplier);
    }

    public final GlideRequestOptions onlyRetrieveFromCache(boolean flag) {
        return (GlideRequestOptions) super.a(flag);
    }

    public final GlideRequestOptions diskCacheStrategy(com.bumptech.glide.c.b.i strategy) {
        return (GlideRequestOptions) super.b(strategy);
    }

    public final GlideRequestOptions priority(i_2 priority) {
        return (GlideRequestOptions) super.a(priority);
    }

    public final GlideRequestOptions placeholder(int resourceId) {
        return (GlideRequestOptions) super.a(resourceId);
    }

    public final GlideRequestOptions error(int resourceId) {
        return (GlideRequestOptions) super.b(resourceId);
    }

    public final GlideRequestOptions skipMemoryCache(boolean skip) {
        return (GlideRequestOptions) super.b(skip);
    }

    public final GlideRequestOptions override(int width, int height) {
        return (GlideRequestOptions) super.a(width, height);
    }

    /**
     * There are two transform overloads. This one takes h and reaches the parent through b(h); the
     * one taking m<Bitmap> reaches it through a(m).
     */
    public final GlideRequestOptions transform(h transformation) {
        return (GlideRequestOptions) super.b(transformation);
    }

    public final GlideRequestOptions cloneOptions() {
        return (GlideRequestOptions) super.a();
    }

    public final <T> GlideRequestOptions set(i<T> option, T value) {
        return (GlideRequestOptions) super.a(option, value);
    }

    public final GlideRequestOptions decode(Class<?> resourceClass) {
        return (GlideRequestOptions) super.b(resourceClass);
    }

    public final GlideRequestOptions downsample(j strategy) {
        return (GlideRequestOptions) super.a(strategy);
    }

    public final GlideRequestOptions optionalCenterCrop() {
        return (GlideRequestOptions) super.d();
    }

    public final GlideRequestOptions centerCrop() {
        return (GlideRequestOptions) super.e();
    }

    public final GlideRequestOptions optionalFitCenter() {
        return (GlideRequestOptions) super.f();
    }

    public final GlideRequestOptions optionalCenterInside() {
        return (GlideRequestOptions) super.g();
    }

    public final GlideRequestOptions transform(m<Bitmap> transformation) {
        return (GlideRequestOptions) super.a(transformation);
    }

    /**
     * This takes the settings of another options object, which is how a plain parent options
     * object is turned into a GlideRequestOptions.
     */
    public final GlideRequestOptions applyOptions(com.bumptech.glide.g.e_2 options) {
        return (GlideRequestOptions) super.a(options);
    }

    public final GlideRequestOptions lock() {
        return (GlideRequestOptions) super.h();
    }

    public final GlideRequestOptions autoClone() {
        return (GlideRequestOptions) super.i();
    }
}
