/*
 * Application subclass that publishes itself through a static instance and works out once whether
 * the app is debuggable. It hands that flag to AppHolder and keeps a stack of live activities.
 * CNBaseActivity pushes itself in onCreate and removes itself in onDestroy, so the top entry is
 * the most recently created activity still alive.
 */
package com.cn.belnotix.baselib;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.support.multidex.MultiDexApplication;

import java.util.Stack;

/**
 * 描述 : 应用
 */
public class CNApp extends MultiDexApplication {
    private static CNApp instance;
    /**
     * Null means not yet computed; isDebuggable reports false until onCreate fills it.
     */
    private Boolean debuggable = null;
    private Stack<Activity> activities;

    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;

        initDebuggable(this);
        AppHolder.init(this, isDebuggable());
    }

    public static CNApp getInstance() {
        return instance;
    }

    public boolean isDebuggable() {
        return debuggable == null ? false : debuggable;
    }

    private void initDebuggable(Context context) {
        if (debuggable == null) {
            debuggable = (context.getApplicationInfo() != null && (context.getApplicationInfo().flags
                    & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }
    }

    public Stack<Activity> getActivities() {
        if (activities == null) {
            activities = new Stack<Activity>();
        }
        return activities;
    }

    public Activity getTopActivity() {
        if (activities != null && activities.size() > 0) {
            return activities.get(activities.size() - 1);
        }
        return null;
    }

    public void addActivity(Activity activity) {
        if (activities == null) {
            activities = new Stack<Activity>();
        }
        if (activity != null) {
            activities.add(activity);
        }
    }

    public void removeActivity(Activity activity) {
        if (activities != null) {
            if (activity != null) {
                // Removes only the first matching entry; a null or untracked activity is ignored.
                activities.remove(activity);
            }
        }
    }
}
