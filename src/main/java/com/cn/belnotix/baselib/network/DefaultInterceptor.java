package com.cn.belnotix.baselib.network;

import com.cn.belnotix.baselib.util.FileUtil;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Interceptor used when no other is given: logs the request URL and sends the request unchanged.
 */
public class DefaultInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // The URL is logged before proceed, so it is logged even when the call then throws.
        FileUtil.logDebug("url:" + request.url());
        return chain.proceed(request);
    }
}
