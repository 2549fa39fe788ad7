// Stand-in for OkGo's logging interceptor: logs requests/responses to java.util.logging at the chosen level.
package com.lzy.okgo.interceptor;

import java.io.IOException;
import java.util.logging.Logger;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;

public class HttpLoggingInterceptor implements Interceptor {
    public enum Level { NONE, BASIC, HEADERS, BODY }

    private final Logger logger;
    private Level printLevel = Level.NONE;
    private java.util.logging.Level colorLevel = java.util.logging.Level.INFO;

    public HttpLoggingInterceptor(String tag) { logger = Logger.getLogger(tag); }

    public void setPrintLevel(Level level) { printLevel = level; }

    public void setColorLevel(java.util.logging.Level level) { colorLevel = level; }

    public Response intercept(Chain chain) throws IOException {
        Request req = chain.request();
        if (printLevel == Level.NONE) return chain.proceed(req);
        boolean headers = printLevel != Level.BASIC;
        // Request bodies are never logged here, unlike OkGo's interceptor at BODY level.
        logger.log(colorLevel, "--> " + req.method() + " " + req.url() + (headers ? "\n" + req.headers() : ""));
        Response res;
        try {
            res = chain.proceed(req);
        } catch (IOException e) {
            logger.log(colorLevel, "<-- HTTP FAILED: " + e);
            throw e;
        }
        StringBuilder sb = new StringBuilder("<-- ").append(res.code()).append(' ').append(res.message()).append(' ').append(res.request().url());
        if (headers) sb.append('\n').append(res.headers());
        MediaType t = res.body() == null ? null : res.body().contentType();
        // only text-like bodies: a downloaded file is not printed
        if (printLevel == Level.BODY && t != null && ("text".equals(t.type()) || t.subtype().matches(".*(json|xml|html|form).*")))
            sb.append('\n').append(res.peekBody(256 * 1024).string());
        logger.log(colorLevel, sb.toString());
        return res;
    }
}
