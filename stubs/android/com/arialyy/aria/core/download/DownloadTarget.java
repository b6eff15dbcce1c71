package com.arialyy.aria.core.download;

import android.os.Handler;
import android.os.Looper;

import com.arialyy.aria.core.scheduler.AbsSchedulerListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Stand-in for Aria's DownloadTarget, written for this project: start() downloads the url with
 * OkHttp on a background thread into "path.download", renamed to the path when complete, and
 * posts onTaskRunning (at most every 200 ms), then onTaskComplete or onTaskFail, to the
 * registered proxies on the main thread. A url already being downloaded is not started twice.
 * Left out: resuming, multi-thread download, headers and the task database.
 */
public class DownloadTarget {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final Set<String> RUNNING = Collections.synchronizedSet(new HashSet<String>());
    private static final int RUNNING_EVENT = 0;
    private static final int COMPLETE_EVENT = 1;
    private static final int FAIL_EVENT = 2;

    private final String url;
    private String filePath;

    DownloadTarget(String url) {
        this.url = url;
    }

    public DownloadTarget setFilePath(String filePath) {
        this.filePath = filePath;
        return this;
    }

    public void start() {
        if (filePath == null) {
            throw new IllegalStateException("Aria: setFilePath must be called before start");
        }
        if (!RUNNING.add(url)) {
            return;
        }
        final DownloadTask task = new DownloadTask(url, filePath);
        new Thread(new Runnable() {
            @Override
            public void run() {
                download(task);
            }
        }, "aria-download").start();
    }

    private static void download(DownloadTask task) {
        File file = new File(task.getDownloadPath());
        File partFile = new File(file.getPath() + ".download");
        boolean complete = false;
        try {
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            Response response = CLIENT.newCall(new Request.Builder().url(task.getKey()).build()).execute();
            try {
                ResponseBody body = response.body();
                if (!response.isSuccessful() || body == null) {
                    throw new IOException("HTTP " + response.code() + " for " + task.getKey());
                }
                task.fileSize = body.contentLength();
                InputStream in = body.byteStream();
                OutputStream out = new FileOutputStream(partFile);
                try {
                    byte[] buffer = new byte[8192];
                    long lastPost = 0;
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                        task.currentProgress += n;
                        long now = System.currentTimeMillis();
                        if (now - lastPost >= 200) {
                            lastPost = now;
                            post(RUNNING_EVENT, task);
                        }
                    }
                } finally {
                    out.close();
                }
            } finally {
                response.close();
            }
            task.fileSize = task.currentProgress;
            if (file.exists() && !file.delete() || !partFile.renameTo(file)) {
                throw new IOException("cannot write " + file);
            }
            complete = true;
        } catch (IOException | RuntimeException e) {
            partFile.delete();
        } finally {
            RUNNING.remove(task.getKey());
            post(complete ? COMPLETE_EVENT : FAIL_EVENT, task);
        }
    }

    private static void post(final int event, final DownloadTask task) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (AbsSchedulerListener<DownloadTask, ?> proxy : DownloadReceiver.proxies()) {
                    if (event == RUNNING_EVENT) {
                        proxy.onTaskRunning(task);
                    } else if (event == COMPLETE_EVENT) {
                        proxy.onTaskComplete(task);
                    } else {
                        proxy.onTaskFail(task);
                    }
                }
            }
        });
    }
}
