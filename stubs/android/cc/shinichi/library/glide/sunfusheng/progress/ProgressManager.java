/*
 * Stand-in for ImagePreview's progress manager (cc.shinichi.library), written for this project from
 * the app's callers: hands out the one OkHttpClient that Glide loads images with. Progress
 * reporting is left out.
 */
package cc.shinichi.library.glide.sunfusheng.progress;

import okhttp3.OkHttpClient;

public class ProgressManager {

    private static OkHttpClient okHttpClient;

    public static synchronized OkHttpClient getOkHttpClient() {
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient.Builder().build();
        }
        return okHttpClient;
    }
}
