// Stand-in for the OkGo HTTP library: global settings (client, cache mode/time, retries) and request factories.
package com.lzy.okgo;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import okhttp3.OkHttpClient;

public class OkGo {
    private static final OkGo INSTANCE = new OkGo();
    private final Handler delivery = new Handler(Looper.getMainLooper());
    private Application context;
    private OkHttpClient client;
    private CacheMode cacheMode = CacheMode.NO_CACHE;
    private long cacheTime = -1;
    private int retryCount;

    public static OkGo getInstance() { return INSTANCE; }

    public static <T> GetRequest<T> get(String url) { return new GetRequest<T>(url); }

    public static <T> PostRequest<T> post(String url) { return new PostRequest<T>(url); }

    public OkGo init(Application app) { context = app; return this; }

    public OkGo setOkHttpClient(OkHttpClient c) { client = c; return this; }

    public OkGo setCacheMode(CacheMode m) { cacheMode = m; return this; }

    public OkGo setCacheTime(long t) { cacheTime = t; return this; }

    /**
     * Negative counts are stored as given, unlike OkGo, which throws IllegalArgumentException.
     */
    public OkGo setRetryCount(int n) { retryCount = n; return this; }

    public synchronized OkHttpClient getOkHttpClient() {
        if (client == null) client = new OkHttpClient();
        return client;
    }

    public Context getContext() { return context; }

    public CacheMode getCacheMode() { return cacheMode; }

    public long getCacheTime() { return cacheTime; }

    public int getRetryCount() { return retryCount; }

    public Handler getDelivery() { return delivery; }
}
