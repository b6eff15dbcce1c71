package org.devio.takephoto.model;

import java.io.Serializable;

/**
 * Stand-in for TakePhoto's TImage, written for this project: the path of the taken (and, if
 * asked, cropped) image and the path of its compressed copy, which is the same path when no
 * compression was enabled. Left out: the from-type and the compressed flag.
 */
public class TImage implements Serializable {
    private final String originalPath;
    private String compressPath;

    private TImage(String originalPath) {
        this.originalPath = originalPath;
        this.compressPath = originalPath;
    }

    public static TImage of(String originalPath) {
        return new TImage(originalPath);
    }

    public String getOriginalPath() {
        return originalPath;
    }

    public String getCompressPath() {
        return compressPath;
    }

    public void setCompressPath(String compressPath) {
        this.compressPath = compressPath;
    }
}
