/*
 * Receives a request's result: the raw response text, or an error code and message.
 */
package com.cn.belnotix.baselib.network;

public interface HttpCallback {

    void onSuccess(String data);

    void onNetError(int errorCode, String errorMsg);

}
