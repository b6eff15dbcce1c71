package org.devio.takephoto.compress;

import org.devio.takephoto.model.LubanOptions;

import java.io.Serializable;

/**
 * Stand-in for TakePhoto's CompressConfig, written for this project: the size limit in bytes
 * (from LubanOptions) and whether the image is also scaled down so its longer side is at most
 * {@link #getMaxPixel()} pixels. TakePhotoImpl does the compression. Left out: the non-Luban
 * builder and the option to keep the original file.
 */
public class CompressConfig implements Serializable {
    private final int maxSize;
    /**
     * Fixed here, while TakePhoto's CompressConfig lets callers set it through setMaxPixel.
     */
    private final int maxPixel = 1200;
    private boolean enablePixelCompress = true;

    private CompressConfig(int maxSize) {
        this.maxSize = maxSize;
    }

    public static CompressConfig ofLuban(LubanOptions options) {
        return new CompressConfig(options.getMaxSize());
    }

    public CompressConfig enablePixelCompress(boolean enablePixelCompress) {
        this.enablePixelCompress = enablePixelCompress;
        return this;
    }

    public boolean isEnablePixelCompress() {
        return enablePixelCompress;
    }

    public int getMaxSize() {
        return maxSize;
    }

    public int getMaxPixel() {
        return maxPixel;
    }
}
