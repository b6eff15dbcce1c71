package com.cn.belnotix.baselib.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.cn.belnotix.baselib.AppHolder;
import com.cn.belnotix.baselib.R;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class FileUtil {

    /**
     * Logs only when AppHolder.isDebug() is true: a separator line and then the message, both at
     * verbose level under tag "CN".
     */
    public static void logDebug(String msg) {
        if (AppHolder.isDebug()) {
            Log.v("CN", "========================");
            Log.v("CN", msg);
        }
    }

    /**
     * Shows the single image at index 0, always loading the original, with a 300 ms zoom
     * transition. The preview closes by tap or drag in either direction, shows no close or
     * download button, and uses R.mipmap.load_failed when loading fails.
     */
    public static void previewImage(Activity activity, String url) {
        cc.shinichi.library.ImagePreview.getInstance().setContext(activity)
                .setIndex(0)
                .setImage(url)
                .setLoadStrategy(cc.shinichi.library.ImagePreview.LoadStrategy.AlwaysOrigin)
                .setZoomTransitionDuration(300)
                .setShowErrorToast(false)
                .setEnableClickClose(true)
                .setEnableDragClose(true).setEnableUpDragClose(true).setShowCloseButton(false).setShowDownButton(false).setShowIndicator(true)
                .setErrorPlaceHolder(R.mipmap.load_failed)
                .start();
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start the viewer. startActivity throws if
     * no installed app handles the MIME type.
     */
    public static void openFile(Context context, String filePath) {
        Intent intent = new Intent();
        File file = new File(filePath);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), getMimeType(filePath));
        logDebug("getMimeType(filePath):" + getMimeType(filePath));
        context.startActivity(intent);
    }

    /**
     * Returns null when the file doesn't exist or any step throws. For example, key "avatar" and
     * path ".../a.jpg" give a form part named avatar, with file name a.jpg and type image/jpeg.
     */
    public static MultipartBody.Part createFilePart(String key, String filePath) {
        MultipartBody.Part filePart = null;
        try {
            File file = new File(filePath);
            if (file.exists()) {
                String mimeType = getMimeType(filePath);
                logDebug("mimeType:" + mimeType);
                RequestBody requestBody = RequestBody.create(MediaType.parse(mimeType), file);
                filePart = MultipartBody.Part.createFormData(key, file.getName(), requestBody);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return filePart;
    }

    public static String getMimeType(String filePath) {
        String mimeType = "*/*";
        try {
            String fileExt = MimeTypeMap.getFileExtensionFromUrl(filePath);
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExt);

            if (mimeType == null) {
                mimeType = "*/*";
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return mimeType;
    }

    /**
     * Returns an empty string if the package lookup throws.
     */
    public static String getVersionName() {
        String versionName = "";
        try {
            PackageInfo pinfo = AppHolder.getApplication().getPackageManager().getPackageInfo(AppHolder.getApplication().getPackageName()
                    , 0);
            versionName = pinfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Opens the system's details screen for this app's own package.
     */
    public static Intent getAppSettingsIntent() {
        Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        i.setData(Uri.fromParts("package", AppHolder.getApplication().getPackageName(), null));
        return i;
    }

}
