/*
 * Adapts LivenessDetector's VerifyCallback to a GdcaResultListener, through a singleton entry
 * point. onError, onFail and onCancel all become onResultError with the code and message
 * unchanged, and onSuccess forwards the result string. onStart and onDismiss are ignored, and a
 * null listener drops every result.
 */
package com.branerio.sdk.facesign.liveness;

import android.content.Context;

import com.branerio.sdk.facesign.GdcaResultListener;

public class LivenessManager {

    private static volatile LivenessManager instance;

    public static LivenessManager getInstance() {
        if (instance == null) {
            synchronized (LivenessManager.class) {
                if (instance == null) {
                    instance = new LivenessManager();
                }
            }
        }
        return instance;
    }

    /**
     * 启动活体检测
     */
    public void startLiveness(final Context context, String validType, String zpImg, String name, String certId, final GdcaResultListener listener) {
        // validType, zpImg, name and certId pass straight through; on success the listener
        // receives the request id that LivenessDetector builds for the check.
        LivenessDetector.getInstance().startLiveness(context, validType, zpImg, name, certId, new LivenessDetector.VerifyCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onDismiss() {

            }

            @Override
            public void onError(int errorCode, String msg) {
                if (listener != null) {
                    listener.onResultError(errorCode, msg);
                }
            }

            @Override
            public void onFail(int errorCode, String msg) {
                if (listener != null) {
                    listener.onResultError(errorCode, msg);
                }
            }

            @Override
            public void onSuccess(String result) {
                if (listener != null) {
                    listener.onResultSuccess(result);
                }
            }

            @Override
            public void onCancel(int errorCode, String msg) {
                // Cancellation reaches the caller as an ordinary error, set apart only by the
                // USER_CANCEL_CODE code that LivenessDetector passes.
                if (listener != null) {
                    listener.onResultError(errorCode, msg);
                }
            }

        });
    }
}
