/*
 * Callback giving the pk7 byte array, or an error code and message.
 */
package com.branerio.sdk.facesign;

public interface GdcaSignPK7ResultListener {

    void onResultSuccess(byte[] pk7);

    void onResultError(int errorCode, String errorMsg);
}
