/*
 * One shared instance keeps the listener given to the latest checkFace call and forwards failures,
 * status codes and video results to it. Any of these is dropped when no check has yet been
 * started.
 */
package com.branerio.face;

import android.content.Context;

/**
 * Starts the liveness check and hands its results to the listener of the check started last.
 */
public class FaceSdkManager {
    private static final FaceSdkManager instance = new FaceSdkManager();
    private GdcaFaceResultListener listener;

    public static FaceSdkManager getInstance() {
        return instance;
    }

    public void checkFace(Context context, GdcaFaceResultListener listener) {
        // Set before the permission screen starts, so results from the new check reach this
        // listener; a later call replaces it.
        this.listener = listener;
        FacePermisionActivity.start(context);
    }

    public void sendFailure(int code, String msg) {
        if (listener != null) listener.onResultError(code, msg);
    }

    public void sendStatus(int ret) {
        if (listener != null) listener.onResultSuccess(ret);
    }

    public void sendResult(CameraLivingActivity activity, int ret, String base64, String videoPath) {
        if (listener != null) listener.onResultVideo(activity, ret, base64, videoPath);
    }
}
