package com.branerio.face;

public interface GdcaFaceResultListener {
    /** The recorded check: ret 2, a picture from the video (Base64) and the video's path. */
    void onResultVideo(CameraLivingActivity activity, int ret, String bitmapBase64, String path);

    void onResultSuccess(int ret);

    void onResultError(int code, String msg);
}
