/*
 * Stand-in for the ImagePreview library (cc.shinichi.library), written for this project from the
 * app's callers: collects the preview settings and opens ImagePreviewActivity, which shows the image
 * full screen. Zoom, drag-to-close, download and multi-image paging are left out.
 */
package cc.shinichi.library;

import android.content.Context;
import android.content.Intent;

import cc.shinichi.library.view.ImagePreviewActivity;

public class ImagePreview {

    public enum LoadStrategy {
        Default, AlwaysThumb, AlwaysOrigin, NetworkAuto
    }

    private static final ImagePreview instance = new ImagePreview();

    private Context context;
    private int index;
    private String image;
    private LoadStrategy loadStrategy = LoadStrategy.Default;
    private int zoomTransitionDuration;
    private boolean showErrorToast;
    private boolean enableClickClose;
    private boolean enableDragClose;
    private boolean enableUpDragClose;
    private boolean showCloseButton;
    private boolean showDownButton;
    private boolean showIndicator;
    private int errorPlaceHolder;

    public static ImagePreview getInstance() {
        return instance;
    }

    public ImagePreview setContext(Context context) {
        this.context = context;
        return this;
    }

    public ImagePreview setIndex(int index) {
        this.index = index;
        return this;
    }

    public ImagePreview setImage(String image) {
        this.image = image;
        return this;
    }

    public ImagePreview setLoadStrategy(LoadStrategy loadStrategy) {
        this.loadStrategy = loadStrategy;
        return this;
    }

    public ImagePreview setZoomTransitionDuration(int duration) {
        this.zoomTransitionDuration = duration;
        return this;
    }

    public ImagePreview setShowErrorToast(boolean show) {
        this.showErrorToast = show;
        return this;
    }

    public ImagePreview setEnableClickClose(boolean enable) {
        this.enableClickClose = enable;
        return this;
    }

    public ImagePreview setEnableDragClose(boolean enable) {
        this.enableDragClose = enable;
        return this;
    }

    public ImagePreview setEnableUpDragClose(boolean enable) {
        this.enableUpDragClose = enable;
        return this;
    }

    public ImagePreview setShowCloseButton(boolean show) {
        this.showCloseButton = show;
        return this;
    }

    public ImagePreview setShowDownButton(boolean show) {
        this.showDownButton = show;
        return this;
    }

    public ImagePreview setShowIndicator(boolean show) {
        this.showIndicator = show;
        return this;
    }

    public ImagePreview setErrorPlaceHolder(int resId) {
        this.errorPlaceHolder = resId;
        return this;
    }

    public String getImage() {
        return image;
    }

    public int getErrorPlaceHolder() {
        return errorPlaceHolder;
    }

    public boolean isEnableClickClose() {
        return enableClickClose;
    }

    /**
     * This stub opens ImagePreviewActivity with no extras. Only the image, error placeholder and
     * click-close flag ever reach the preview. Index, load strategy, transition duration and the
     * button, indicator and drag settings are stored but change nothing, unlike the library, where
     * the index picks the first image shown.
     */
    public void start() {
        if (context == null) {
            throw new IllegalArgumentException("You must call 'setContext(Context context)' first!");
        }
        Intent intent = new Intent(context, ImagePreviewActivity.class);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
