package com.c.a;

import android.app.Application;

import java.util.Map;

import okhttp3.OkHttpClient;

/**
 * Stand-in for the HTTP library's global set-up (com.c.a, obfuscated names kept): it keeps the
 * OkHttpClient and the common headers that requests are made with; requests go through OkHttp.
 */
public class b_2 {
    private static final b_2 instance = new b_2();
    private OkHttpClient client;
    private final com.c.a.j.a headers = new com.c.a.j.a();

    public static b_2 a() {
        return instance;
    }

    public b_2 a(Application application) {
        return this;
    }

    public b_2 a(OkHttpClient client) {
        this.client = client;
        return this;
    }

    public b_2 a(com.c.a.b.b cacheMode) {
        return this;
    }

    /** The cache time; nothing is cached. */
    public b_2 a(long cacheTime) {
        return this;
    }

    /** The retry count; OkHttp retries connections itself. */
    public b_2 a(int retryCount) {
        return this;
    }

    public b_2 a(com.c.a.j.a commonHeaders) {
        headers.putAll(commonHeaders);
        return this;
    }

    public OkHttpClient getOkHttpClient() {
        return client;
    }

    public Map<String, String> getCommonHeaders() {
        return headers;
    }
}
