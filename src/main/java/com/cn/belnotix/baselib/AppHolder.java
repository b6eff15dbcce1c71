/*
 * Holds the Application, a debug flag and an optional cache directory in static fields; init
 * leaves the cache directory null. Until one of the init methods runs, the getters return null or
 * false.
 */
package com.cn.belnotix.baselib;

import android.app.Application;

import java.io.File;

/**
 * app相关的配置，用于携带一些配置，也可用于配置变量获取
 **/
public class AppHolder {
    private static Application application;
    private static boolean debug = false;
    private static File cacheDir;
    public static void init(Application application, boolean debug) {
        initWithCacheDir(application, debug, null);
    }

    public static void initWithCacheDir(Application application, boolean debug, File cacheDir) {
        AppHolder.application = application;
        AppHolder.debug = debug;
        AppHolder.cacheDir = cacheDir;
    }

    public static Application getApplication() {
        return application;
    }


    public static boolean isDebug() {
        return debug;
    }

    public static File getCacheDir() {
        return cacheDir;
    }

}
