/*
 * Uploads local files to one object storage bucket through the Alibaba Cloud OSS Android SDK,
 * using STS token credentials supplied at construction. Each upload gets a new object key made of
 * today's date and a random UUID, keeping the local file's extension. Progress, success and
 * failure are passed to an optional listener, and a failure also shows a network-error toast.
 */
package com.renvolio.classcourse.teacher.common;

import android.text.TextUtils;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.cn.belnotix.baselib.util.ToastUtil;
import com.renvolio.classcourse.teacher.MyApp;
import com.renvolio.classcourse.teacher.R;
import com.renvolio.classcourse.teacher.util.CommonUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

public class OSSManager {

    /**
     * Read from the oss.endpoint system property, falling back to the Beijing endpoint when it is
     * unset; an empty property value makes the constructor throw.
     */
    public static final String endpoint = System.getProperty("oss.endpoint", "oss-cn-beijing.aliyuncs.com");
    public static final String bucket = "huiwei-homework";
    private OSSClient oss;
    /**
     * The yyyyMMdd pattern gives an eight-digit day string, so all uploads made on the same day
     * share one key prefix.
     */
    private static SimpleDateFormat sfSimpleYearMonth = new SimpleDateFormat("yyyyMMdd");

    public interface OSSUploadProgressListener {

        public void onUpload(String filePath, PutObjectRequest request, long currentSize, long totalSize);

        /**
         * objectKey is the key the file was stored under, which is the only way a caller learns
         * where the upload went.
         */
        public void onSuccess(String filePath, String objectKey, PutObjectRequest request, PutObjectResult result);

        /**
         * Only the path is passed here; the exception details are printed by the upload callback
         * and never reach the listener.
         */
        public void onFailure(String filePath);
    }

    public OSSManager(String accessKeyId, String accessKeySecret, String securityToken) {
        if (TextUtils.isEmpty(endpoint) || TextUtils.isEmpty(bucket)) {
            throw new IllegalArgumentException("endpoint or bucket not init...");
        }
        OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(accessKeyId, accessKeySecret, securityToken);
        oss = new OSSClient(MyApp.getInstance2().getApplicationContext(), endpoint, credentialProvider);
    }

    /**
     * 异步上传文件到OSS服务器，对象名为日期目录加随机UUID和原文件扩展名
     *
     * @param uploadFilePath 本地文件路径
     * @param listener 上传进度及结果回调，可为空
     */
    public OSSAsyncTask uploadWithMD5Verify(final String uploadFilePath, final OSSUploadProgressListener listener) {
        CommonUtil.logDebug("uploadFilePath:" + uploadFilePath);
        // Removing the dashes leaves 32 hex digits.
        String uuid = UUID.randomUUID().toString().replace("-", "");
        // A file name with no dot gets no suffix, even when a folder name has one.
        int dotIndex = uploadFilePath.lastIndexOf(".");
        // For "/sdcard/pics/photo.jpg" the dot comes after the last slash, giving ".jpg"; for
        // "/data/v1.2/notes" it comes before it, giving "".
        String suffix = dotIndex > uploadFilePath.lastIndexOf("/") ? uploadFilePath.substring(dotIndex) : "";
        // For that jpg file, the key is the day string, a slash, the 32 hex digits and ".jpg".
        final String objName = sfSimpleYearMonth.format(new Date()) + "/" + uuid + suffix;

        PutObjectRequest request = new PutObjectRequest(bucket, objName, uploadFilePath);
        request.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                if (null != listener) {
                    listener.onUpload(uploadFilePath, request, currentSize, totalSize);
                }
            }
        });

        // The caller owns the returned task and can wait on it or cancel it.
        return oss.asyncPutObject(request, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                CommonUtil.logDebug("=========================UploadSuccess========================");
                if (null != listener) {
                    listener.onSuccess(uploadFilePath, objName, request, result);
                }
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                // 请求异常
                if (MyApp.getInstance2().getTopActivity() != null) {
                    // SDK callbacks run on a worker thread, so the toast is posted to the top
                    // activity's UI thread; if no activity is in front, no toast appears.
                    MyApp.getInstance2().getTopActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showShortToast(MyApp.getInstance2().getString(R.string.error_net_work));
                        }
                    });
                }
                CommonUtil.logDebug("=========================UploadFailure========================");
                if (null != listener) {
                    listener.onFailure(uploadFilePath);
                }

                // Either exception can be null, depending on whether the failure was local or came
                // from the service.
                if (clientException != null) {
                    // 本地异常如网络异常等
                    clientException.printStackTrace();
                }
                if (serviceException != null) {
                    // 服务异常
                    serviceException.printStackTrace();
                }
            }
        });
    }
}
