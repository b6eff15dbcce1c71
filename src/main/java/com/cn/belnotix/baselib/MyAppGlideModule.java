/*
 * Glide module that puts the disk cache in AppHolder's cache directory, or in a storage-dependent
 * app cache directory when none was given. The cache is capped at 1024*1024*1024 bytes (1 GiB),
 * and URL loading goes through the OkHttp client taken from the image library's ProgressManager.
 */
package com.cn.belnotix.baselib;

import android.content.Context;
import android.os.Environment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.engine.cache.DiskCache;
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.AppGlideModule;
import com.cn.belnotix.baselib.util.FileUtil;

import java.io.File;
import java.io.InputStream;

/**
 * 自定义配置的GlideModule
 */
public final class MyAppGlideModule extends AppGlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        builder.setDiskCache(new DiskCache.Factory() {
            @Override
            public DiskCache build() {
                // This factory runs when Glide builds its disk cache, so AppHolder is read then
                // and must already have been set by CNApp.onCreate.
                FileUtil.logDebug("====调用了MyAppGlideModule====");
                return DiskLruCacheWrapper.create(
                        AppHolder.getCacheDir() == null ? getDiskCacheDir(AppHolder.getApplication()) : AppHolder.getCacheDir(),
                        1024 * 1024 * 1024);
            }
        });
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        super.registerComponents(context, glide, registry);
        registry.replace(GlideUrl.class, InputStream.class,
                new OkHttpUrlLoader.Factory(cc.shinichi.library.glide.sunfusheng.progress.ProgressManager.getOkHttpClient()));
    }

    public static File getDiskCacheDir(Context context) {
        // The internal cache is used only when external storage is both unmounted and removable;
        // otherwise the external cache directory is returned.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && Environment.isExternalStorageRemovable()) {
            return context.getCacheDir();
        } else {
            return context.getExternalCacheDir();
        }
    }
}
