package com.arialyy.aria.core.download;

/**
 * Stand-in for Aria's DownloadTask, written for this project: one download's url (its key),
 * target path and progress. Left out: speed, state and the entity.
 */
public class DownloadTask {
    private final String url;
    private final String downloadPath;
    volatile long fileSize;
    volatile long currentProgress;

    DownloadTask(String url, String downloadPath) {
        this.url = url;
        this.downloadPath = downloadPath;
    }

    /** Percent done, 0 while the size is unknown. */
    public int getPercent() {
        long size = fileSize;
        return size > 0 ? (int) (currentProgress * 100 / size) : 0;
    }

    public String getKey() {
        return url;
    }

    public String getDownloadPath() {
        return downloadPath;
    }

    public long getFileSize() {
        return fileSize;
    }

    public long getCurrentProgress() {
        return currentProgress;
    }
}
