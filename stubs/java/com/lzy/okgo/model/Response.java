// Stand-in for OkGo 3.x's Response<T>: the converted body, the raw OkHttp response and the failure if any
package com.lzy.okgo.model;

public class Response<T> {
    private final T body;
    private final okhttp3.Response raw;
    private final Throwable exception;

    public Response(T body, okhttp3.Response raw, Throwable exception) { this.body = body; this.raw = raw; this.exception = exception; }

    public boolean isSuccessful() { return exception == null; }

    public int code() { return raw == null ? -1 : raw.code(); }

    public String message() { return raw == null ? null : raw.message(); }

    public T body() { return body; }

    public Throwable getException() { return exception; }
}
