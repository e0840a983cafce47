/*
 * Callback giving a list of hash strings, or an error code and message.
 */
package com.branerio.sdk.facesign;

import java.util.List;

public interface GdcaSignHashResultListener {

    void onResultSuccess(List<String> hashList);

    void onResultError(int errorCode, String errorMsg);
}
