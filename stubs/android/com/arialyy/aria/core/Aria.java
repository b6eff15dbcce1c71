package com.arialyy.aria.core;

import com.arialyy.aria.core.download.DownloadReceiver;

/**
 * Stand-in for Aria's entry point, written for this project: {@code Aria.download(obj)} gives
 * the receiver through which obj registers for download events and starts downloads. Left out:
 * uploads, groups, FTP and the configuration.
 */
public class Aria {
    private Aria() {
    }

    public static DownloadReceiver download(Object obj) {
        return new DownloadReceiver(obj);
    }
}
