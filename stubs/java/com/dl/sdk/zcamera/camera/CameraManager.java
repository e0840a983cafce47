package com.dl.sdk.zcamera.camera;

import android.os.Handler;

/**
 * Stand-in for the ID-card camera (com.dl.sdk.zcamera), a device: while previewing it hands each
 * requested frame (an NV21 picture of the preview size, as the camera is given no scene here) to
 * the handler as message what, with its width and height in arg1 and arg2.
 */
public class CameraManager {
    private final int width;
    private final int height;
    private boolean previewing;

    public CameraManager(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void startPreview() {
        previewing = true;
    }

    public void stopPreview() {
        previewing = false;
    }

    public void requestPreviewFrame(Handler handler, int what) {
        if (previewing && handler != null) {
            handler.obtainMessage(what, width, height, new byte[width * height * 3 / 2]).sendToTarget();
        }
    }
}
