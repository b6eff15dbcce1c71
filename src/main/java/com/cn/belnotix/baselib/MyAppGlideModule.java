package com.cn.belnotix.baselib;

import android.content.Context;
import android.os.Environment;

import com.bumptech.glide.j;
import com.cn.belnotix.baselib.util.FileUtil;

import java.io.File;
import java.io.InputStream;

/**
 * 自定义配置的GlideModule
 */
public final class MyAppGlideModule extends com.bumptech.glide.e.a_2 {

    @Override
    public void a(Context context, com.bumptech.glide.f_2 builder) {
        builder.a(new com.bumptech.glide.c.b.b.a_2.a_3() {
            @Override
            public com.bumptech.glide.c.b.b.a_2 a() {
                FileUtil.logDebug("====调用了MyAppGlideModule====");
                // Uses the cache directory from AppHolder when one is set, or else the directory
                // chosen by getDiskCacheDir, with a limit of 1024 * 1024 * 1024 bytes (1 GiB).
                return com.bumptech.glide.c.b.b.e_2.a(
                        AppHolder.getCacheDir() == null ? getDiskCacheDir(AppHolder.getApplication()) : AppHolder.getCacheDir(),
                        1024 * 1024 * 1024);
            }
        });
    }

    @Override
    public void a(Context context, com.bumptech.glide.e_2 glide, j registry) {
        super.a(context, glide, registry);
        registry.b(com.bumptech.glide.c.c.g.class, InputStream.class,
                new com.bumptech.glide.integration.okhttp3.c_2.a_2(cc.shinichi.library.b.b.a.c_2.a()));
    }

    public static File getDiskCacheDir(Context context) {
        // Falls back to internal cache only when external storage is both unmounted and removable;
        // otherwise the external cache is used, which can be null.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && Environment.isExternalStorageRemovable()) {
            return context.getCacheDir();
        } else {
            return context.getExternalCacheDir();
        }
    }
}
