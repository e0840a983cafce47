/*
 * Drives the preview-frame loop on the main thread. It owns the DecodeThread whose handler
 * analyses frames, requests frames from CameraManager, and forwards decode outcomes and tips to
 * OcrCameraActivity. A decode-failed message at once requests another frame, and a success ends
 * the loop. quitSynchronously stops the preview and ends the decode thread.
 */
package com.branerio.sdk.facesign.certification;

import android.os.Handler;
import android.os.Message;

import com.dl.sdk.zcamera.camera.CameraManager;
import com.branerio.sdk.facesign.R;

/**
 * 处理识别结果的主线程 Handler
 */
public final class OcrCaptureHandler extends Handler {

    private static final String TAG = OcrCaptureHandler.class.getSimpleName();

    private final OcrCameraActivity activity;
    private final DecodeThread decodeThread;
    private State state;
    private final CameraManager cameraManager;

    public enum State {
        PREVIEW,
        SUCCESS,
        DONE
    }

    public State getState() {
        return state;
    }

    OcrCaptureHandler(OcrCameraActivity activity, CameraManager cameraManager, int type) {
        this.activity = activity;
        decodeThread = new DecodeThread(activity, type);
        decodeThread.start();
        // Starting in SUCCESS lets restartPreview pass its check and request the first frame.
        state = State.SUCCESS;

        // Start ourselves capturing previews and decoding.
        this.cameraManager = cameraManager;
        cameraManager.startPreview();
        restartPreview();
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == R.id.gdca_ocr_decoding) {
            activity.showDecoding();
        } else if (message.what == R.id.gdca_ocr_decode_succeeded) {
            // No new frame is requested here, so frame analysis stops at the first reported
            // success.
            state = State.SUCCESS;
            activity.
                    onDecodeSucceeded((byte[]) message.obj, message.getData().getInt("width"), message.getData().getInt("height"));
        } else if (message.what == R.id.gdca_ocr_face_decode_failed) {
            // We're decoding as fast as possible, so when one decode fails, start another.
            state = State.PREVIEW;
            cameraManager.requestPreviewFrame(decodeThread.getHandler(), R.id.gdca_ocr_decode);
        } else if (message.what == R.id.gdca_ocr_hand) {
            activity.showHandTip();
        } else if (message.what == R.id.gdca_ocr_face_decode_move) {
            activity.showMoveTip();
        }
    }

    public void quitSynchronously() {
        // The state is set to DONE and the camera stopped before the decode thread is told to
        // quit; the join then waits at most 500 ms.
        state = State.DONE;
        cameraManager.stopPreview();
        Message quit = Message.obtain(decodeThread.getHandler(), R.id.gdca_ocr_quit);
        quit.sendToTarget();
        try {
            // Wait at most half a second
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            // continue
        }

        // Be absolutely sure we don't send any queued up messages
        removeMessages(R.id.gdca_ocr_decode_succeeded);
        removeMessages(R.id.gdca_ocr_face_decode_failed);
    }


    /**
     * Requests a frame only from SUCCESS and switches to PREVIEW, so it does not add a second
     * request while one is pending.
     */
    private void restartPreview() {
        if (state == State.SUCCESS) {
            state = State.PREVIEW;
            cameraManager.requestPreviewFrame(decodeThread.getHandler(), R.id.gdca_ocr_decode);
        }
    }
}
