package com.branerio.sdk.facesign;

import com.branerio.sdk.facesign.model.CaTaskData;

/**
 * Result of the CA (QR code) login: the signed task.
 */
public interface GdcaCALoginListener {
    void onResultSuccess(CaTaskData.SignInfoBean signInfo);

    void onResultError(int errorCode, String msg);
}
