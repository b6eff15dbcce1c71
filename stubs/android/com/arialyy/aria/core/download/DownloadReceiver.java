package com.arialyy.aria.core.download;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.arialyy.aria.core.scheduler.AbsSchedulerListener;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Aria's DownloadReceiver, written for this project. register() finds the
 * {@code <receiver class>$$DownloadListenerProxy} class generated for the receiver object,
 * creates it and hands it the object; download events then go to every registered proxy on the
 * main thread. An Activity is unregistered by itself when it is destroyed. Left out: download
 * groups, task control (stop/resume/cancel) and the task list queries.
 */
public class DownloadReceiver {
    private static final Map<Object, List<AbsSchedulerListener<DownloadTask, ?>>> PROXIES = new IdentityHashMap<>();
    private static Application watchedApplication;

    private final Object obj;

    public DownloadReceiver(Object obj) {
        this.obj = obj;
    }

    @SuppressWarnings("unchecked")
    public void register() {
        String name = obj.getClass().getName() + "$$DownloadListenerProxy";
        AbsSchedulerListener<DownloadTask, ?> proxy;
        try {
            Class<?> proxyClass = Class.forName(name, true, obj.getClass().getClassLoader());
            proxy = (AbsSchedulerListener<DownloadTask, ?>) proxyClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            Log.w("Aria", "no download listener proxy " + name, e);
            return;
        }
        proxy.setListener(obj);
        synchronized (PROXIES) {
            List<AbsSchedulerListener<DownloadTask, ?>> list = PROXIES.get(obj);
            if (list == null) {
                list = new ArrayList<>();
                PROXIES.put(obj, list);
            }
            list.clear();
            list.add(proxy);
        }
        if (obj instanceof Activity) {
            watchActivities(((Activity) obj).getApplication());
        }
    }

    public void unRegister() {
        synchronized (PROXIES) {
            PROXIES.remove(obj);
        }
    }

    public DownloadTarget load(String url) {
        return new DownloadTarget(url);
    }

    /** The registered proxies, copied so they can be called without the lock. */
    static List<AbsSchedulerListener<DownloadTask, ?>> proxies() {
        List<AbsSchedulerListener<DownloadTask, ?>> all = new ArrayList<>();
        synchronized (PROXIES) {
            for (List<AbsSchedulerListener<DownloadTask, ?>> list : PROXIES.values()) {
                all.addAll(list);
            }
        }
        return all;
    }

    private static synchronized void watchActivities(Application application) {
        if (watchedApplication == application || application == null) {
            return;
        }
        watchedApplication = application;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityDestroyed(Activity activity) {
                new DownloadReceiver(activity).unRegister();
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }
}
