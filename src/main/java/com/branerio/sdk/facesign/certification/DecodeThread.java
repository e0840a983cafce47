/*
 * Runs a Looper on its own thread with a FaceDetectHandler built for the camera activity and card
 * type. getHandler blocks until run has created that handler, so it waits forever if the thread is
 * never started.
 */
package com.branerio.sdk.facesign.certification;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;

/**
 * The thread that judges the ID-card camera's frames (FaceDetectHandler).
 */
final class DecodeThread extends Thread {
    private final OcrCameraActivity activity;
    private final int type;
    private final CountDownLatch ready = new CountDownLatch(1);
    private Handler handler;

    DecodeThread(OcrCameraActivity activity, int type) {
        this.activity = activity;
        this.type = type;
    }

    Handler getHandler() {
        try {
            ready.await();
        } catch (InterruptedException e) {
            // Restores the interrupt flag, and the handler returned may then still be null.
            Thread.currentThread().interrupt();
        }
        return handler;
    }

    @Override
    public void run() {
        Looper.prepare();
        handler = new FaceDetectHandler(activity, type);
        ready.countDown();
        Looper.loop();
    }
}
