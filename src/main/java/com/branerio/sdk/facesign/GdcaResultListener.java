/*
 * Generic callbacks: a success message, or an error code and message.
 */
package com.branerio.sdk.facesign;

public interface GdcaResultListener {
    void onResultSuccess(String msg);

    void onResultError(int errorCode, String msg);
}
