/*
 * Builds OkHttp clients with timeouts given in seconds and automatic retry on connection failure,
 * plus plain requests for a URL.
 */
package com.syrinor.onlinehospital.util

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.Request

object SocketUtil {

    fun initOkClient(readTime: Long, writeTime: Long, connectTime: Long): OkHttpClient {
        return OkHttpClient.Builder()
            .readTimeout(readTime, TimeUnit.SECONDS)
            .writeTimeout(writeTime, TimeUnit.SECONDS)
            .connectTimeout(connectTime, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .build()

    }

    /**
     * Without a method call the builder produces a GET request; an invalid URL makes url() throw.
     */
    fun initRequest(url: String): Request {
        return Request.Builder()
            .url(url)
            .build()
    }
}
