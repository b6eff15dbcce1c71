package com.cn.belnotix.baselib;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

/**
 * This builder adds typed wrappers over RequestBuilder, and each one casts the parent's result back to
 * GlideRequestBuilder so chained calls keep this type.
 */
public class GlideRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {
    @Override
    public GlideRequestBuilder<TranscodeType> clone() {
        return copyBuilder();
    }

     /**
      * The constructor is package-private, so builders are only created inside this package, as
      * GlideRequestManager.as does.
      */
     GlideRequestBuilder(Glide glide, RequestManager requestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    /**
     * When the current options are already a GlideRequestOptions they are changed directly.
     * Otherwise the field requestOptions is replaced by a new GlideRequestOptions that copies it
     * and then sets the placeholder, so the settings already on it are kept.
     */
    public GlideRequestBuilder<TranscodeType> placeholder(int resourceId){
        if (getMutableOptions() instanceof GlideRequestOptions) {
            requestOptions = ((GlideRequestOptions) getMutableOptions()).placeholder(resourceId);
        } else {
            requestOptions = new GlideRequestOptions().applyOptions(requestOptions).placeholder(resourceId);
        }
        return this;
    }

    /**
     * This uses the same branch as placeholder: options that are not a GlideRequestOptions are
     * copied into one before the signature is set.
     */
    public GlideRequestBuilder<TranscodeType> signature(Key signature){
        if (getMutableOptions() instanceof GlideRequestOptions) {
            requestOptions = ((GlideRequestOptions) getMutableOptions()).signature(signature);
        } else {
            requestOptions = new GlideRequestOptions().applyOptions(requestOptions).signature(signature);
        }
        return this;
    }

    @Override
    public GlideRequestBuilder<TranscodeType> apply(RequestOptions options){
        return (GlideRequestBuilder<TranscodeType>) super.apply(options);
    }

    public GlideRequestBuilder<TranscodeType> transitionOptions(TransitionOptions<?,? super TranscodeType> transitionOptions){
        return (GlideRequestBuilder<TranscodeType>) super.transition(transitionOptions);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> addListener(RequestListener<TranscodeType> listener){
        return (GlideRequestBuilder<TranscodeType>) super.addListener(listener);
    }

    public GlideRequestBuilder<TranscodeType> setRequestListener(RequestListener<TranscodeType> listener){
        return (GlideRequestBuilder<TranscodeType>) super.listener(listener);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> load(Object model){
        return (GlideRequestBuilder<TranscodeType>) super.load(model);
    }

    public GlideRequestBuilder<TranscodeType> loadString(String path){
        return (GlideRequestBuilder<TranscodeType>) super.load(path);
    }

    public GlideRequestBuilder<TranscodeType> loadFile(File file){
        return (GlideRequestBuilder<TranscodeType>) super.load(file);
    }

    /**
     * clone() comes here, so every copy of a builder goes through the parent's clone().
     */
    public GlideRequestBuilder<TranscodeType> copyBuilder(){
        return (GlideRequestBuilder<TranscodeType>) super.clone();
    }
}
