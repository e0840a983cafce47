package com.webank.wbcloudfaceverify2.tools;

import android.content.Context;
import android.os.Bundle;

import com.webank.wbcloudfaceverify2.ui.FaceVerifyStatus;

import java.io.Serializable;

/**
 * Stand-in for the cloud face-verification SDK (com.webank.wbcloudfaceverify2), a device with a
 * licence: the licence in the input data cannot be checked here, so the SDK's login refuses, as a
 * licence check that cannot be passed.
 */
public class WbCloudFaceVerifySdk {
    private static final WbCloudFaceVerifySdk instance = new WbCloudFaceVerifySdk();

    public interface FaceVerifyLoginListener {
        void onLoginSuccess();

        void onLoginFailed(String errorCode, String errorMsg);
    }

    public interface FaceVerifyResultForSecureListener {
        void onFinish(int resultCode, boolean livenessSuccessful, String errorCode, String errorMsg, String sign, Bundle extra);
    }

    public static class InputData implements Serializable {
        public final String name;
        public final String idType;
        public final String idNo;
        public final String orderNo;
        public final String appId;
        public final String sign;
        public final String licence;

        public InputData(String name, String idType, String idNo, String orderNo, String ip, String gps, String appId,
                         String version, String nonce, String userId, String sign, boolean isRecordVideo,
                         FaceVerifyStatus.Mode mode, String licence) {
            this.name = name;
            this.idType = idType;
            this.idNo = idNo;
            this.orderNo = orderNo;
            this.appId = appId;
            this.sign = sign;
            this.licence = licence;
        }
    }

    public static WbCloudFaceVerifySdk getInstance() {
        return instance;
    }

    public void init(Context context, Bundle data, FaceVerifyLoginListener listener) {
        listener.onLoginFailed("-20000", "licence not accepted");
    }

    public void startActivityForSecurity(FaceVerifyResultForSecureListener listener) {
        // Calls back at once with a failed result and a null sign and extra, and opens no screen;
        // the real SDK starts its face-verification activity and reports only once that ends.
        listener.onFinish(-20000, false, "-20000", "not logged in", null, null);
    }
}
