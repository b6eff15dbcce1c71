package com.cn.belnotix.baselib;

import android.content.Context;

import com.bumptech.glide.c.h;
import com.bumptech.glide.k;
import com.bumptech.glide.l;
import com.bumptech.glide.m;

import java.io.File;

/**
 * This builder adds typed wrappers over k, and each one casts the parent's result back to
 * GlideRequestBuilder so chained calls keep this type.
 */
public class GlideRequestBuilder<TranscodeType> extends k<TranscodeType> implements Cloneable {
    @Override
    public k a(com.bumptech.glide.g.d_2 listener) {
        return addListener(listener);
    }

    @Override
    public k a(com.bumptech.glide.g.e_2 options) {
        return apply(options);
    }

    @Override
    public k a(m transition) {
        return transitionOptions(transition);
    }

    @Override
    public k a(File file) {
        return loadFile(file);
    }

    @Override
    public k a(Object model) {
        return load(model);
    }

    @Override
    public k a(String path) {
        return loadString(path);
    }

    @Override
    public k b() {
        return copyBuilder();
    }

    @Override
    public k b(com.bumptech.glide.g.d_2 listener) {
        return setRequestListener(listener);
    }

    @Override
    public Object clone() {
        return copyBuilder();
    }

     /**
      * The constructor is package-private, so builders are only created inside this package, as
      * GlideRequestManager.as does.
      */
     GlideRequestBuilder(com.bumptech.glide.e_2 glide, l requestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    /**
     * When the current options are already a GlideRequestOptions they are changed directly.
     * Otherwise the field b is replaced by a new GlideRequestOptions that copies b and then sets
     * the placeholder, so the settings already on b are kept.
     */
    public GlideRequestBuilder<TranscodeType> placeholder(int placeRessId){
        if (a() instanceof GlideRequestOptions) {
            b = ((GlideRequestOptions) a()).placeholder(placeRessId);
        } else {
            b = new GlideRequestOptions().applyOptions(b).placeholder(placeRessId);
        }
        return this;
    }

    /**
     * This uses the same branch as placeholder: options that are not a GlideRequestOptions are
     * copied into one before the transform is applied.
     */
    public GlideRequestBuilder<TranscodeType> transform(h mTransformation){
        if (a() instanceof GlideRequestOptions) {
            b = ((GlideRequestOptions) a()).transform(mTransformation);
        } else {
            b = new GlideRequestOptions().applyOptions(b).transform(mTransformation);
        }
        return this;
    }

    public GlideRequestBuilder<TranscodeType> apply(com.bumptech.glide.g.e_2 options){
        return (GlideRequestBuilder<TranscodeType>) super.a(options);
    }

    public GlideRequestBuilder<TranscodeType> transitionOptions(m<?,? super TranscodeType> transitionOptions){
        return (GlideRequestBuilder<TranscodeType>) super.a(transitionOptions);
    }

    public GlideRequestBuilder<TranscodeType> addListener(com.bumptech.glide.g.d_2<TranscodeType> mRequestListener){
        return (GlideRequestBuilder<TranscodeType>) super.a(mRequestListener);
    }

    public GlideRequestBuilder<TranscodeType> setRequestListener(com.bumptech.glide.g.d_2<TranscodeType> listener){
        return (GlideRequestBuilder<TranscodeType>) super.b(listener);
    }

    public GlideRequestBuilder<TranscodeType> load(Object model){
        return (GlideRequestBuilder<TranscodeType>) super.a(model);
    }

    public GlideRequestBuilder<TranscodeType> loadString(String path){
        return (GlideRequestBuilder<TranscodeType>) super.a(path);
    }

    public GlideRequestBuilder<TranscodeType> loadFile(File file){
        return (GlideRequestBuilder<TranscodeType>) super.a(file);
    }

    /**
     * clone() and b() both come here, so every copy of a builder goes through the parent's b().
     */
    public GlideRequestBuilder<TranscodeType> copyBuilder(){
        return (GlideRequestBuilder<TranscodeType>) super.b();
    }
}
