/*
 * Receives an identity comparison's verify result text, or an error.
 */
package com.branerio.sdk.facesign.identity;

public interface GdcaIdentityCompareListener {
    void onIdentityCompareSuccess(String verifyResult);

    void onIdentityCompareError(int errorCode, String msg);
}
