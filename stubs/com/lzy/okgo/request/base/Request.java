// Stand-in for OkGo's request base: headers/params/cache settings, async execution on OkHttp,
// callbacks on the main thread, string bodies cached as files under cacheDir/okgo/.
package com.lzy.okgo.request.base;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import okhttp3.Call;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.ByteString;
import okio.Okio;

@SuppressWarnings("unchecked")
public abstract class Request<T, R extends Request> {
    protected final String url;
    protected final Map<String, String> params = new LinkedHashMap<>();
    private final Map<String, String> headers = new LinkedHashMap<>();
    private String cacheKey;
    private CacheMode cacheMode;

    public Request(String url) { this.url = url; }

    public R cacheKey(String key) { cacheKey = key; return (R) this; }

    public R cacheMode(CacheMode mode) { cacheMode = mode; return (R) this; }

    public R headers(String key, String value) { headers.put(key, value); return (R) this; }

    public R params(String key, String value) { params.put(key, value); return (R) this; }

    /** Builder with url, method and body set; headers are added by execute. */
    protected abstract okhttp3.Request.Builder builder();

    public void execute(final Callback<T> cb) {
        final OkGo g = OkGo.getInstance();
        final CacheMode m = cacheMode != null ? cacheMode : g.getCacheMode();
        // Only string callbacks are cached, as UTF-8 text; OkGo caches responses of any type.
        final boolean str = cb instanceof StringCallback;
        final File f = str && m != null && m != CacheMode.NO_CACHE && m != CacheMode.DEFAULT && g.getContext() != null
                ? new File(g.getContext().getCacheDir(), "okgo/" + ByteString.encodeUtf8(cacheKey != null ? cacheKey : url).md5().hex())
                : null;
        final T cached = (T) readCache(f, g.getCacheTime());
        if (cached != null && m != CacheMode.REQUEST_FAILED_READ_CACHE) {
            boolean done = m == CacheMode.IF_NONE_CACHE_REQUEST;
            deliver(cb, 1, new Response<T>(cached), done);
            if (done) return;
        }
        okhttp3.Request.Builder b = builder();
        // Only this request's own headers go out; OkGo would also add the common headers and
        // params set on OkGo.
        for (Map.Entry<String, String> e : headers.entrySet()) b.header(e.getKey(), e.getValue());
        g.getOkHttpClient().newCall(b.build()).enqueue(new okhttp3.Callback() {
            int tries;

            public void onFailure(Call call, IOException e) {
                if (tries++ < g.getRetryCount()) call.clone().enqueue(this);
                else fail(null);
            }

            public void onResponse(Call call, okhttp3.Response r) {
                String err = null;
                try {
                    if (!r.isSuccessful()) {
                        if (str) err = r.body().string();
                        throw new IOException("HTTP " + r.code() + " " + r.message());
                    }
                    T body = cb.convertResponse(r);
                    if (f != null && body != null) writeCache(f, body.toString());
                    deliver(cb, 0, new Response<T>(body), true);
                } catch (Throwable t) {
                    fail(err);
                } finally {
                    r.close();
                }
            }

            // On an error the body is the error text, or null; OkGo leaves the body null and keeps
            // the cause in getException.
            void fail(String err) {
                if (m == CacheMode.REQUEST_FAILED_READ_CACHE && cached != null)
                    deliver(cb, 1, new Response<T>(cached), true);
                else deliver(cb, 2, new Response<T>((T) err), true);
            }
        });
    }

    // kind: 0 success, 1 cache success, 2 error
    private void deliver(final Callback<T> cb, final int kind, final Response<T> r, final boolean finish) {
        // The stub never calls onStart or the progress callbacks, which OkGo does call.
        OkGo.getInstance().getDelivery().post(new Runnable() {
            public void run() {
                if (kind == 0) cb.onSuccess(r);
                else if (kind == 1) cb.onCacheSuccess(r);
                else cb.onError(r);
                if (finish) cb.onFinish();
            }
        });
    }

    private static String readCache(File f, long cacheTime) {
        if (f == null || !f.exists() || cacheTime >= 0 && System.currentTimeMillis() - f.lastModified() > cacheTime) return null;
        try {
            BufferedSource s = Okio.buffer(Okio.source(f));
            try {
                return s.readUtf8();
            } finally {
                s.close();
            }
        } catch (IOException e) {
            return null;
        }
    }

    private static void writeCache(File f, String s) {
        try {
            f.getParentFile().mkdirs();
            BufferedSink k = Okio.buffer(Okio.sink(f));
            k.writeUtf8(s);
            k.close();
        } catch (IOException ignored) {
        }
    }
}
