/*
 * Receives the SignP7 results of signing, or an error code and message.
 */
package com.branerio.sdk.facesign;

import com.branerio.sdk.facesign.model.SignP7;

import java.util.List;

public interface GdcaSignResultListener {
    void onResultSuccess(List<SignP7> signP7s);

    void onResultError(int errorCode, String msg);
}
