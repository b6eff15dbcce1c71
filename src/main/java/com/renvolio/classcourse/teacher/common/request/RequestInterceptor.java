/*
 * Intercepts every request that passes through this OkHttp interceptor. When a user is stored, it
 * stamps the request with that user's token in a jtoken header. It then logs the URL and either
 * the form field names of a POST or the query string of other methods before passing the possibly
 * rebuilt request on down the chain.
 */
package com.renvolio.classcourse.teacher.common.request;

import com.renvolio.classcourse.teacher.MyApp;
import com.renvolio.classcourse.teacher.util.CommonUtil;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 请求头处理
 */
public class RequestInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        CommonUtil.logDebug("url:" + request.url().toString());

        // Only a stored user gets the header; header() replaces any jtoken already on the request
        // rather than adding a second one.
        if (MyApp.getInstance2().getUserInfo() != null) {
            Request.Builder builder = request.newBuilder();
            //请求头中添加token
            builder.header("jtoken", MyApp.getInstance2().getUserInfo().getToken());
            // Rebuilds with the same method and body, so only the headers change.
            request = builder.method(request.method(), request.body()).build();
        }

        if ("POST".equalsIgnoreCase(request.method())) {
            StringBuilder postParams = new StringBuilder();
            // Only form bodies are listed; multipart and other POST bodies log nothing here.
            if (request.body() instanceof FormBody) {
                FormBody body = (FormBody) request.body();
                for (int i = 0; i < body.size(); i++) {
                    // only parameter names are logged, values may hold passwords or codes
                    postParams.append(body.name(i) + ",");
                }
                // Removes the trailing comma; an empty form has none.
                if (postParams.length() > 0) postParams.delete(postParams.length() - 1, postParams.length());
                CommonUtil.logDebug("postParams:" + postParams);
            }
        } else {
            // query() gives null when the URL has no query, which then logs as "getParams:null".
            String getParams = request.url().query();
            CommonUtil.logDebug("getParams:" + getParams);
        }

        // Proceeds with the rebuilt request, so the jtoken header reaches the server.
        return chain.proceed(request);
    }

}
