// Stand-in for OkGo's response wrapper: the body (on an error, the error text if any).
package com.lzy.okgo.model;

public class Response<T> {
    private final T body;

    public Response(T body) { this.body = body; }

    public T body() { return body; }
}
