package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.google.zxing.DecodeHintType;

import java.util.Map;

/**
 * Stand-in for BGAQRCode's QRCodeView, written for this project. The camera is a device, so this
 * view opens none: it draws a dark preview area with a square scan box (and a scan line while
 * spotting), and records the state the calls put it in (camera open, spotting, box shown, barcode
 * type and hints). What the camera sees comes from the host (onCodeSeen). Left out:
 * camera preview and live decoding, the flashlight, the barcode-style box and the XML attributes.
 */
public abstract class QRCodeView extends RelativeLayout {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Delegate delegate;
    private boolean cameraOpen;
    private boolean spotting;
    private boolean showRect;
    private BarcodeType barcodeType = BarcodeType.HIGH_FREQUENCY;
    private Map<DecodeHintType, Object> hintMap;

    public QRCodeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QRCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(Color.BLACK);
        setWillNotDraw(false);
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Type and hints are only stored here and never used for decoding, unlike the library, where
     * they set what its decoder looks for.
     */
    public void setType(BarcodeType barcodeType, Map<DecodeHintType, Object> hintMap) {
        this.barcodeType = barcodeType;
        this.hintMap = hintMap;
    }

    public void startCamera() {
        cameraOpen = true;
        invalidate();
    }

    public void stopCamera() {
        stopSpot();
        showRect = false;
        cameraOpen = false;
        invalidate();
    }

    public void startSpot() {
        startCamera();
        spotting = true;
        invalidate();
    }

    public void stopSpot() {
        spotting = false;
        invalidate();
    }

    public void startSpotAndShowRect() {
        startSpot();
        showRect = true;
        invalidate();
    }

    /** The box is always QR style here; this only redraws it. */
    public void changeToScanQRCodeStyle() {
        invalidate();
    }

    /** The host's camera sees a QR code holding this text: the delegate gets it while spotting. */
    public void onCodeSeen(String text) {
        if (spotting && delegate != null) {
            // A hit ends spotting; the delegate starts it again to read another code.
            spotting = false;
            delegate.onScanQRCodeSuccess(text);
        }
    }

    public void onDestroy() {
        stopCamera();
        delegate = null;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        float density = getResources().getDisplayMetrics().density;
        int side = (int) (Math.min(width, height) * 0.65f);
        int left = (width - side) / 2;
        int top = (height - side) / 2;
        if (showRect) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(0x88FFFFFF);
            paint.setStrokeWidth(density);
            canvas.drawRect(left, top, left + side, top + side, paint);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xFF00C853);
            float corner = 20 * density;
            float thick = 3 * density;
            for (int i = 0; i < 4; i++) {
                float x = (i % 2 == 0) ? left : left + side - corner;
                float y = (i < 2) ? top : top + side - thick;
                canvas.drawRect(x, y, x + corner, y + thick, paint);
                float vx = (i % 2 == 0) ? left : left + side - thick;
                float vy = (i < 2) ? top : top + side - corner;
                canvas.drawRect(vx, vy, vx + thick, vy + corner, paint);
            }
            if (spotting) {
                canvas.drawRect(left + corner, top + side / 2f - density, left + side - corner, top + side / 2f + density, paint);
            }
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        paint.setTextSize(14 * density);
        paint.setTextAlign(Paint.Align.CENTER);
        String state = !cameraOpen ? "相机未开启" : spotting ? "将二维码放入框内，即可自动扫描" : "相机已开启";
        canvas.drawText(state, width / 2f, top + side + 32 * density, paint);
    }

    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onCameraAmbientBrightnessChanged(boolean isDark);

        void onScanQRCodeOpenCameraError();
    }
}
