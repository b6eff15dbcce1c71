/*
 * Runs Retrofit requests on one shared OkHttp client and delivers each emitted string to an
 * HttpCallback on the Android main thread. getInstance lazily creates the singleton, and
 * getRetrofit caches one Retrofit per base URL. Every one of those Retrofits shares the OkHttp
 * client built by the first getRetrofit call, using that call's interceptor. sendRequest
 * subscribes on the io scheduler and files each Disposable under its tag until the request errors
 * or completes, so cancelRequests(tag) reaches only requests that are still running. A timeout set
 * through setTimeout only takes effect if it is set before the client is first built.
 */
package com.cn.belnotix.baselib.network;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import com.cn.belnotix.baselib.AppHolder;
import com.cn.belnotix.baselib.R;
import com.cn.belnotix.baselib.util.FileUtil;
import com.cn.belnotix.baselib.util.StringUtil;
import com.cn.belnotix.baselib.util.ToastUtil;

import retrofit2.HttpException;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

public class HttpManager {

    private static HttpManager instance;
    /**
     * Built once by getOkHttpClient and then reused by every Retrofit this class creates.
     */
    private OkHttpClient okHttpClient;
    /**
     * Milliseconds, used for the read, write and connect timeouts when the client is built; the
     * default of 12000 is 12 seconds.
     */
    private static long timeout = 12000;
    /**
     * Maps a tag to the disposables of its unfinished requests. removeSubscription removes entries
     * but never the key, so a tag can stay here with an empty list until cancelRequests removes
     * it.
     */
    private static Map<String, List<Disposable>> subscriptions;
    private static Map<String, Retrofit> retrofitMap;

    /**
     * Private, so only getInstance creates an instance; it also initialises the two static maps.
     */
    private HttpManager() {
        subscriptions = new HashMap<>();
        retrofitMap = new HashMap<>();
    }

    /**
     * Uses double-checked locking, so the lock is taken only while no instance exists yet.
     */
    public static HttpManager getInstance() {
        if (instance == null) {
            synchronized (HttpManager.class) {
                if (instance == null) {
                    instance = new HttpManager();
                }
            }
        }
        return instance;
    }

    /**
     * The scalars converter makes responses arrive as String, which sendRequest's onNext relies
     * on, and the RxJava2 adapter lets service methods return Observable. The interceptor is used
     * only if the shared client doesn't exist yet; a later call with another interceptor still
     * gets the first client.
     */
    public Retrofit getRetrofit(String baseUrl, Interceptor interceptor) {
        Retrofit retrofit = retrofitMap.get(baseUrl);
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .client(getOkHttpClient(interceptor))
                    .addConverterFactory(ScalarsConverterFactory.create()).addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .baseUrl(baseUrl)
                    .build();
            retrofitMap.put(baseUrl, retrofit);
        }
        return retrofit;
    }


    public void sendRequest(Observable observable, String tag, HttpCallback callback) {
        // Defaults to showing the network-error toast on failure.
        sendRequest(observable, tag, callback, true);
    }

    /**
     * The observable must emit String values, because onNext casts each one. Because of observeOn,
     * every callback and toast runs on the main thread.
     */
    public void sendRequest(Observable observable, String tag, HttpCallback callback, boolean showErrorToast) {

        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer() {

            private Disposable disposable;

            @Override
            public void onError(Throwable throwable) {
                // Any throwable that isn't an HttpException leaves code 0 and a null message here.
                int errorCode = 0;
                String errorMsg = null;
                if (throwable instanceof HttpException) {
                    HttpException httpException = (HttpException) throwable;
                    errorCode = httpException.code();
                    errorMsg = httpException.message();
                }

                // Shows one generic string resource, not the error message, before the callback
                // runs.
                if (showErrorToast) {
                    ToastUtil.showLongToast(AppHolder.getApplication().getString(R.string.error_net_work));
                }

                // For example, an HttpException with status 404 keeps 404, while an I/O failure
                // arrives with 0 and is reported as 1001.
                if (errorCode == 0) {
                    errorCode = 1001;
                }

                // If the HTTP reason phrase is null or whitespace, the throwable's own message is
                // used instead, and that can still be null.
                if (!StringUtil.isNotBlank(errorMsg)) {
                    errorMsg = throwable.getMessage();
                }

                FileUtil.logDebug("请求失败errorCode:" + errorCode + "|errorMsg:" + errorMsg);
                if (callback != null) {
                    callback.onNetError(errorCode, errorMsg);
                }

                // Removes the finished request so that cancelRequests no longer sees it.
                removeSubscription(tag, disposable);
            }

            @Override
            public void onNext(Object response) {
                handleResponse((String) response);
            }

            @Override
            public void onSubscribe(Disposable d) {
                // Rx calls this before any other event, so disposable is already set when onError
                // or onComplete use it. Untagged requests are never recorded, so they can't be
                // cancelled by tag.
                disposable = d;
                if (tag != null) {
                    List<Disposable> list = subscriptions.get(tag);
                    if (list == null) {
                        list = new ArrayList<>();
                    }
                    list.add(disposable);
                    subscriptions.put(tag, list);
                }
            }

            public void handleResponse(String response) {
                FileUtil.logDebug("请求成功:" + response);
                if (callback != null) {
                    callback.onSuccess(response);
                }
            }

            @Override
            public void onComplete() {
                FileUtil.logDebug("======请求结束======");
                // Runs after the last onNext and clears the request's entry, as onError does.
                removeSubscription(tag, disposable);
            }

        });
    }

    /**
     * Disposing an already terminated stream has no further effect. Only this request's disposable
     * is removed from the tag's list; any others stay.
     */
    private void removeSubscription(String tag, Disposable disposable) {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }

        if (tag != null && subscriptions != null) {
            List<Disposable> disposables = subscriptions.get(tag);
            if (disposables != null) {
                disposables.remove(disposable);
            }
        }

    }

    /**
     * Disposes every live request under the tag, then drops the tag's entry entirely. A null tag,
     * an unknown tag or an empty list does nothing.
     */
    public void cancelRequests(String tag) {
        if (tag != null && subscriptions != null) {
            List<Disposable> disposables = subscriptions.get(tag);
            if (StringUtil.isNotEmpty(disposables)) {
                for (Disposable s : disposables) {
                    if (s != null && !s.isDisposed()) {
                        s.dispose();
                    }
                }
                disposables.clear();
                subscriptions.remove(tag);
            }
        }

    }

    /**
     * On the first call it builds a TLS socket factory from the platform's default trust managers.
     * If any step throws, it builds the same client without a custom socket factory. In both paths
     * a null interceptor is replaced by DefaultInterceptor.
     */
    public OkHttpClient getOkHttpClient(Interceptor interceptor) {
        if (okHttpClient == null) {
            synchronized (OkHttpClient.class) {
                if (okHttpClient == null) {
                    try {
                        // Platform default trust store
                        TrustManagerFactory trustManagerFactory =
                                TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                        trustManagerFactory.init((KeyStore) null);
                        final TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();

                        final SSLContext sslContext = SSLContext.getInstance("SSL");
                        sslContext.init(null, trustManagers, new SecureRandom());
                        final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
                        // Requires the first trust manager to be an X509TrustManager; a
                        // ClassCastException here is caught below and leads to the plain client.
                        OkHttpClient.Builder builder = new OkHttpClient.Builder().readTimeout(timeout, TimeUnit.MILLISECONDS)
                                .writeTimeout(timeout, TimeUnit.MILLISECONDS)
                                .connectTimeout(timeout, TimeUnit.MILLISECONDS)
                                .sslSocketFactory(sslSocketFactory, (X509TrustManager) trustManagers[0]);
                        if (interceptor != null) {
                            builder.addInterceptor(interceptor);
                        } else {
                            builder.addInterceptor(new DefaultInterceptor());
                        }
                        okHttpClient = builder.build();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Reached only when the try block threw before okHttpClient was assigned.
                    if (okHttpClient == null) {
                        OkHttpClient.Builder builder = new OkHttpClient.Builder().readTimeout(timeout, TimeUnit.MILLISECONDS)
                                .writeTimeout(timeout, TimeUnit.MILLISECONDS)
                                .connectTimeout(timeout, TimeUnit.MILLISECONDS);
                        if (interceptor != null) {
                            builder.addInterceptor(interceptor);
                        } else {
                            builder.addInterceptor(new DefaultInterceptor());
                        }
                        okHttpClient = builder.build();
                    }

                }
            }
        }
        return okHttpClient;
    }

    /**
     * Affects only a client built after this call; once okHttpClient exists, changing timeout has
     * no effect.
     */
    public static void setTimeout(long timeout) {
        HttpManager.timeout = timeout;
    }
}
