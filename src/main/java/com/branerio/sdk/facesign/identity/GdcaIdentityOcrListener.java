/*
 * Receives what OCR read from the ID card, or an error code and message.
 */
package com.branerio.sdk.facesign.identity;

import com.branerio.sdk.facesign.model.IdentityInfo;

public interface GdcaIdentityOcrListener {
    void onIdentityOcrSuccess(IdentityInfo info);

    void onIdentityOcrError(int errorCode, String msg);
}
