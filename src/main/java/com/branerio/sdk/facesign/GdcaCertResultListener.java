/*
 * Receives a fetched certificate model, or an error code and message.
 */
package com.branerio.sdk.facesign;

import com.branerio.sdk.facesign.model.GdcaCertModel;

public interface GdcaCertResultListener {
    void onResultSuccess(GdcaCertModel certModel);

    void onResultError(int errorCode, String msg);
}
