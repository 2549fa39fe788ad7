// Stand-in for OkGo's response wrapper: body, error cause, cache flag and HTTP code.
package com.lzy.okgo.model;

public class Response<T> {
    private final T body;
    private final Throwable exception;
    private final boolean fromCache;
    private final int code;

    public Response(T body, Throwable exception, boolean fromCache, int code) {
        this.body = body;
        this.exception = exception;
        this.fromCache = fromCache;
        this.code = code;
    }

    public T body() { return body; }

    public Throwable getException() { return exception; }

    public boolean isFromCache() { return fromCache; }

    public int code() { return code; }
}
