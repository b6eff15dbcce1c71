package org.devio.takephoto.model;

/**
 * Stand-in for TakePhoto's TResult, written for this project: the result of one take, holding a
 * single image. Left out: the multi-image list.
 */
public class TResult {
    private final TImage image;

    private TResult(TImage image) {
        this.image = image;
    }

    public static TResult of(TImage image) {
        return new TResult(image);
    }

    public TImage getImage() {
        return image;
    }
}
