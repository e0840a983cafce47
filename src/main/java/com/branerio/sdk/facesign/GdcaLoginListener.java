/*
 * Login success arrives with a result code, failure with a message.
 */
package com.branerio.sdk.facesign;

/**
 * Result of SdkManager.checkLogin.
 */
public interface GdcaLoginListener {
    void onLoginSuccess(int resultCode);

    void onLoginError(int errorCode, String errorMessage);
}
