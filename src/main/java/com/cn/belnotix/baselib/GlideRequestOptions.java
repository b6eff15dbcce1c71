/*
 * Request options whose setters return GlideRequestOptions instead of the parent type, so a chain
 * such as centerCrop().placeholder(id).override(w, h) keeps this type to its end. Each override
 * calls the parent and casts the result back. The casts hold because the parent's setters return
 * the same instance or a copy of it. applyOptions lets the manager and builder turn a plain
 * RequestOptions into this type.
 */
package com.cn.belnotix.baselib;

import android.graphics.Bitmap;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestOptions;

/**
 * Glide请求配置，父类方法均转发到返回本类型的配置方法
 */
public final class GlideRequestOptions extends RequestOptions implements Cloneable {

    /**
     * clone() and cloneOptions() give the same result. The copy keeps this runtime class because
     * the parent's clone comes from Object.clone.
     */
    @Override
    public GlideRequestOptions clone() {
        return cloneOptions();
    }

    /**
     * The named methods below hold the real calls to the parent and cast the result back, so
     * chained calls keep returning GlideRequestOptions.
     */
    @Override
    public final GlideRequestOptions sizeMultiplier(float multiplier) {
        return (GlideRequestOptions) super.sizeMultiplier(multiplier);
    }

    @Override
    public final GlideRequestOptions onlyRetrieveFromCache(boolean flag) {
        return (GlideRequestOptions) super.onlyRetrieveFromCache(flag);
    }

    @Override
    public final GlideRequestOptions diskCacheStrategy(DiskCacheStrategy strategy) {
        return (GlideRequestOptions) super.diskCacheStrategy(strategy);
    }

    @Override
    public final GlideRequestOptions priority(Priority priority) {
        return (GlideRequestOptions) super.priority(priority);
    }

    @Override
    public final GlideRequestOptions placeholder(int resourceId) {
        return (GlideRequestOptions) super.placeholder(resourceId);
    }

    @Override
    public final GlideRequestOptions error(int resourceId) {
        return (GlideRequestOptions) super.error(resourceId);
    }

    @Override
    public final GlideRequestOptions skipMemoryCache(boolean skip) {
        return (GlideRequestOptions) super.skipMemoryCache(skip);
    }

    @Override
    public final GlideRequestOptions override(int width, int height) {
        // Sets a fixed target width and height in pixels for the load, instead of taking the size
        // from the target view.
        return (GlideRequestOptions) super.override(width, height);
    }

    /**
     * The Key is set as the signature, which is mixed into the cache keys.
     */
    @Override
    public final GlideRequestOptions signature(Key signature) {
        return (GlideRequestOptions) super.signature(signature);
    }

    public final GlideRequestOptions cloneOptions() {
        return (GlideRequestOptions) super.clone();
    }

    /**
     * The type parameter ties the value to the Option's type, so a mismatched pair fails at
     * compile time.
     */
    @Override
    public final <T> GlideRequestOptions set(Option<T> option, T value) {
        return (GlideRequestOptions) super.set(option, value);
    }

    @Override
    public final GlideRequestOptions decode(Class<?> resourceClass) {
        return (GlideRequestOptions) super.decode(resourceClass);
    }

    @Override
    public final GlideRequestOptions downsample(DownsampleStrategy strategy) {
        return (GlideRequestOptions) super.downsample(strategy);
    }

    @Override
    public final GlideRequestOptions optionalCenterCrop() {
        return (GlideRequestOptions) super.optionalCenterCrop();
    }

    @Override
    public final GlideRequestOptions centerCrop() {
        return (GlideRequestOptions) super.centerCrop();
    }

    @Override
    public final GlideRequestOptions optionalFitCenter() {
        return (GlideRequestOptions) super.optionalFitCenter();
    }

    @Override
    public final GlideRequestOptions optionalCenterInside() {
        return (GlideRequestOptions) super.optionalCenterInside();
    }

    @Override
    public final GlideRequestOptions transform(Transformation<Bitmap> transformation) {
        return (GlideRequestOptions) super.transform(transformation);
    }

    /**
     * Copies every setting of the given options onto this instance and returns it. When called on
     * a new GlideRequestOptions, as in the builder and the manager, it converts plain options to
     * this type.
     */
    public final GlideRequestOptions applyOptions(RequestOptions options) {
        return (GlideRequestOptions) super.apply(options);
    }

    /**
     * After lock, further changes on this instance throw, unless autoClone was set, in which case
     * they go to a copy. This is the parent's rule, passed through unchanged.
     */
    @Override
    public final GlideRequestOptions lock() {
        return (GlideRequestOptions) super.lock();
    }

    @Override
    public final GlideRequestOptions autoClone() {
        return (GlideRequestOptions) super.autoClone();
    }
}
