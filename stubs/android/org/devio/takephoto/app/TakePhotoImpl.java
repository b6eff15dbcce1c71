package org.devio.takephoto.app;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import org.devio.takephoto.compress.CompressConfig;
import org.devio.takephoto.model.CropOptions;
import org.devio.takephoto.model.TImage;
import org.devio.takephoto.model.TResult;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for TakePhoto's TakePhotoImpl, written for this project. Capture starts the camera
 * (ACTION_IMAGE_CAPTURE writing to the given file Uri), the gallery starts ACTION_PICK on images;
 * the result is copied to a local file if it is a content Uri, centre-cropped in-process if a crop
 * was asked for, and JPEG-compressed to the configured size into the cache dir's
 * "luban_disk_cache" folder if compression is enabled. All of it runs synchronously in
 * onActivityResult, so no compress dialog is shown (the flag is only recorded). Left out: the crop
 * screen, multiple picks, the photo-album choice options and FileProvider Uris.
 */
public class TakePhotoImpl implements TakePhoto {
    private static final int RC_CAPTURE = 1001;
    private static final int RC_CAPTURE_CROP = 1002;
    private static final int RC_GALLERY = 1003;
    private static final int RC_GALLERY_CROP = 1004;
    private static final int MAX_DECODE_SIDE = 2048;

    private final Activity activity;
    private final TakeResultListener listener;
    private Uri captureUri;
    private Uri cropUri;
    private CropOptions cropOptions;
    private CompressConfig compressConfig;
    private boolean showCompressDialog;

    public TakePhotoImpl(Activity activity, TakeResultListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void onPickFromCapture(Uri outPutUri) {
        cropUri = null;
        cropOptions = null;
        startCapture(outPutUri, RC_CAPTURE);
    }

    @Override
    public void onPickFromCaptureWithCrop(Uri outPutUri, CropOptions options) {
        cropUri = outPutUri;
        cropOptions = options;
        // The camera writes next to the crop target; the crop then writes the target itself.
        File parent = new File(outPutUri.getPath()).getParentFile();
        startCapture(Uri.fromFile(new File(parent, "capture_" + System.currentTimeMillis() + ".jpg")), RC_CAPTURE_CROP);
    }

    @Override
    public void onPickFromGallery() {
        cropUri = null;
        cropOptions = null;
        startGallery(RC_GALLERY);
    }

    @Override
    public void onPickFromGalleryWithCrop(Uri outPutUri, CropOptions options) {
        cropUri = outPutUri;
        cropOptions = options;
        startGallery(RC_GALLERY_CROP);
    }

    @Override
    public void onEnableCompress(CompressConfig config, boolean showCompressDialog) {
        this.compressConfig = config;
        this.showCompressDialog = showCompressDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            captureUri = savedInstanceState.getParcelable("takephoto.captureUri");
            cropUri = savedInstanceState.getParcelable("takephoto.cropUri");
            cropOptions = (CropOptions) savedInstanceState.getSerializable("takephoto.cropOptions");
            compressConfig = (CompressConfig) savedInstanceState.getSerializable("takephoto.compressConfig");
            showCompressDialog = savedInstanceState.getBoolean("takephoto.showCompressDialog");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable("takephoto.captureUri", captureUri);
        outState.putParcelable("takephoto.cropUri", cropUri);
        outState.putSerializable("takephoto.cropOptions", cropOptions);
        outState.putSerializable("takephoto.compressConfig", compressConfig);
        outState.putBoolean("takephoto.showCompressDialog", showCompressDialog);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode < RC_CAPTURE || requestCode > RC_GALLERY_CROP) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            listener.takeCancel();
            return;
        }
        String path = null;
        TImage image;
        try {
            File source;
            if (requestCode == RC_CAPTURE || requestCode == RC_CAPTURE_CROP) {
                source = toLocalFile(captureUri);
                if (!source.isFile() || source.length() == 0) {
                    throw new IOException("拍照失败，没有得到照片");
                }
            } else {
                Uri picked = data == null ? null : data.getData();
                if (picked == null) {
                    throw new IOException("没有选择图片");
                }
                source = toLocalFile(picked);
            }
            path = source.getPath();
            if (requestCode == RC_CAPTURE_CROP || requestCode == RC_GALLERY_CROP) {
                File target = "file".equals(cropUri.getScheme()) ? new File(cropUri.getPath())
                        : new File(activity.getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
                crop(source, target, cropOptions);
                path = target.getPath();
            }
            image = TImage.of(path);
            if (compressConfig != null) {
                // Compression runs on the calling thread, normally the main thread, through the
                // decode and every JPEG encode, so takeSuccess arrives before onActivityResult
                // returns; the library compresses on a worker thread and reports afterwards.
                image.setCompressPath(compress(path, compressConfig));
            }
        } catch (IOException | RuntimeException | OutOfMemoryError e) {
            listener.takeFail(TResult.of(TImage.of(path)), e.getMessage() != null ? e.getMessage() : "图片处理失败");
            return;
        }
        listener.takeSuccess(TResult.of(image));
    }

    private void startCapture(Uri outPutUri, int requestCode) {
        captureUri = outPutUri;
        File file = new File(outPutUri.getPath());
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outPutUri);
        // Given ClipData, the platform leaves the file Uri as it is instead of registering the
        // file with MediaStore first (which fails where there is no media provider).
        intent.setClipData(ClipData.newRawUri("", outPutUri));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        start(intent, requestCode, "没有找到可用的相机");
    }

    private void startGallery(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        start(intent, requestCode, "没有找到可用的相册");
    }

    private void start(Intent intent, int requestCode, String failMessage) {
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            listener.takeFail(TResult.of(TImage.of(null)), failMessage);
        }
    }

    /** A file Uri as its file; any other Uri is copied to a file in the cache dir. */
    private File toLocalFile(Uri uri) throws IOException {
        if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
            return new File(uri.getPath());
        }
        String extension = null;
        try {
            extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(activity.getContentResolver().getType(uri));
        } catch (RuntimeException e) {
            // no type known: keep the default extension
        }
        File dir = new File(activity.getCacheDir(), "takephoto");
        dir.mkdirs();
        File file = File.createTempFile("pick_", "." + (extension != null ? extension : "jpg"), dir);
        InputStream in = activity.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("无法读取图片：" + uri);
        }
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
        return file;
    }

    /** Centre-crops to the output size (scaling to it) or else to the aspect ratio. */
    private static void crop(File source, File target, CropOptions options) throws IOException {
        int outputX = options != null ? options.getOutputX() : 0;
        int outputY = options != null ? options.getOutputY() : 0;
        boolean exact = outputX > 0 && outputY > 0;
        int aspectX = exact ? outputX : options != null ? options.getAspectX() : 0;
        int aspectY = exact ? outputY : options != null ? options.getAspectY() : 0;
        Bitmap bitmap = decode(source.getPath(), exact ? Math.max(outputX, outputY) : MAX_DECODE_SIDE);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int cropWidth = width;
        int cropHeight = height;
        if (aspectX > 0 && aspectY > 0) {
            if ((long) width * aspectY > (long) height * aspectX) {
                cropWidth = (int) ((long) height * aspectX / aspectY);
            } else {
                cropHeight = (int) ((long) width * aspectY / aspectX);
            }
        }
        Bitmap cropped = Bitmap.createBitmap(bitmap, (width - cropWidth) / 2, (height - cropHeight) / 2,
                Math.max(1, cropWidth), Math.max(1, cropHeight));
        if (exact) {
            cropped = Bitmap.createScaledBitmap(cropped, outputX, outputY, true);
        }
        write(encode(cropped, 90), target);
    }

    /**
     * Re-encodes as JPEG at the highest quality that fits the size limit, scaling down first when
     * pixel compression is on (and further only if even the lowest quality does not fit).
     */
    private String compress(String path, CompressConfig config) throws IOException {
        int maxPixel = config.getMaxPixel();
        Bitmap bitmap = decode(path, config.isEnablePixelCompress() ? maxPixel : MAX_DECODE_SIDE);
        int longSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (config.isEnablePixelCompress() && longSide > maxPixel) {
            bitmap = scale(bitmap, maxPixel / (float) longSide);
        }
        byte[] bytes = encodeWithin(bitmap, config.getMaxSize());
        while (bytes == null && Math.max(bitmap.getWidth(), bitmap.getHeight()) > 100) {
            bitmap = scale(bitmap, 0.75f);
            bytes = encodeWithin(bitmap, config.getMaxSize());
        }
        if (bytes == null) {
            bytes = encode(bitmap, 5);
        }
        File dir = new File(activity.getCacheDir(), "luban_disk_cache");
        dir.mkdirs();
        File file = File.createTempFile("IMG_", ".jpg", dir);
        write(bytes, file);
        return file.getPath();
    }

    /** The JPEG at the highest quality (5..100) of at most maxSize bytes, or null if none fits. */
    private static byte[] encodeWithin(Bitmap bitmap, int maxSize) {
        byte[] best = encode(bitmap, 100);
        if (best.length <= maxSize) {
            return best;
        }
        best = null;
        int low = 5;
        int high = 99;
        while (low <= high) {
            int quality = (low + high) / 2;
            byte[] bytes = encode(bitmap, quality);
            if (bytes.length <= maxSize) {
                best = bytes;
                low = quality + 1;
            } else {
                high = quality - 1;
            }
        }
        return best;
    }

    private static byte[] encode(Bitmap bitmap, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        return out.toByteArray();
    }

    private static Bitmap scale(Bitmap bitmap, float factor) {
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * factor)),
                Math.max(1, Math.round(bitmap.getHeight() * factor)), true);
    }

    /** Decodes with power-of-two subsampling down to no less than minSide, upright per EXIF. */
    private static Bitmap decode(String path, int minSide) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decodeFile(path, options);
        int longSide = Math.max(options.outWidth, options.outHeight);
        options.inSampleSize = 1;
        while (longSide / (options.inSampleSize * 2) >= minSide) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = decodeFile(path, options);
        if (bitmap == null) {
            throw new IOException("无法读取图片：" + path);
        }
        int degrees;
        try {
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degrees = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degrees = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degrees = 270;
                    break;
                default:
                    degrees = 0;
            }
        } catch (IOException e) {
            degrees = 0;
        }
        if (degrees != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        return bitmap;
    }

    /** BitmapFactory.decodeFile through a buffered stream (which needs no file descriptor access). */
    private static Bitmap decodeFile(String path, BitmapFactory.Options options) {
        try {
            InputStream in = new BufferedInputStream(new FileInputStream(path));
            try {
                return BitmapFactory.decodeStream(in, null, options);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
    }

    private static void write(byte[] bytes, File file) throws IOException {
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(bytes);
        } finally {
            out.close();
        }
    }
}
