/*
 * Runs on a decode thread, checks camera preview frames for a face inside the ID-card box and
 * reports to the activity's main-thread handler. Each gdca_ocr_decode message carries one YUV
 * frame; decodeFrame converts and scales it, asks InvokeSoLib for a face rectangle when mode is 0,
 * and passes the outcome to processDetectResult. Three in-box hits in a row report success with
 * the frame, and any other frame sends decode-failed so the main handler requests the next one.
 * successCount and lostCount carry over from frame to frame.
 */
package com.branerio.sdk.facesign.certification;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.facefr.bean.CheckOfRect;
import com.facefr.so.InvokeSoLib;
import com.facefr.so.struct.OFRect;
import com.branerio.sdk.facesign.R;
import com.branerio.sdk.gdca_ocr_face.util.FaceTracker;
import com.branerio.sdk.gdca_ocr_face.util.ImageUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * 识别人脸的子线程 Handler
 */
final class FaceDetectHandler extends Handler {

    private final OcrCameraActivity activity;
    /**
     * Set false by the quit message, so frames still queued after it are ignored.
     */
    private boolean running = true;

    private FaceTracker faceDetector = new FaceTracker();
    private Bitmap previewBitmap = null;

    /**
     * Consecutive in-box hits; a frame with result >= 0 but no in-box face resets it, while a
     * negative result leaves it unchanged.
     */
    private int successCount;
    private int lostCount = 0;
    private int mode;

    FaceDetectHandler(OcrCameraActivity activity, int type) {
        this.activity = activity;
        this.mode = type;
        // Only mode 0 loads the two raw resources into the native library, and only while IsInit
        // reports false; other modes never run face detection.
        if (type == 0 && InvokeSoLib.getInstance() != null && !InvokeSoLib.getInstance().IsInit()) {
            try {
                InputStream sInput = activity.getResources().openRawResource(R.raw.jy_dt50model);
                int available_count = sInput.available();
                byte[] bytes = new byte[available_count];
                sInput.read(bytes);
                InputStream pInput = activity.getResources().openRawResource(R.raw.jy_point50model);
                int point_count = pInput.available();
                byte[] pointBytes = new byte[point_count];
                pInput.read(pointBytes);
                InvokeSoLib.getInstance().Init(bytes, pointBytes);
                sInput.close();
                pInput.close();
            } catch (IOException e1) {
            }
        }

    }

    @Override
    public void handleMessage(Message message) {
        if (!running) {
            return;
        }
        if (message.what == R.id.gdca_ocr_decode) {
            decodeFrame((byte[]) message.obj, message.arg1, message.arg2);
        } else if (message.what == R.id.gdca_ocr_quit) {
            running = false;
            // Stops the looper of the thread handling this message, which ends the decode thread's
            // message loop.
            Looper.myLooper().quit();
        }
    }

    /**
     * 视频流检查人脸
     */
    private void decodeFrame(final byte[] data, int width, int height) {
        // Stays -1 unless detection runs, so frames in other modes, or frames without a bitmap,
        // always count as misses.
        int result = -1;
        boolean faceResult = false;
        try {
            previewBitmap = ImageUtils.yuvToBitmap(data, width, height);
            previewBitmap = ImageUtils.scaleBitmap(previewBitmap, 640, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mode == 0 && previewBitmap != null) {
            faceDetector.setBitmap(previewBitmap);
            OFRect ofRect = new OFRect();
            boolean isFacePosInIdCard = false;
            try {
                if (InvokeSoLib.getInstance() != null) {
                    //检测人脸
                    result = InvokeSoLib.getInstance().getFacePosSyc(faceDetector.getImageData(), faceDetector.getWidth(), faceDetector.getHeight(), ofRect);
                    if (result == 0) {
                        //判断人脸是否在框中
                        CheckOfRect checkOfRect = new CheckOfRect(faceDetector.getWidth(), faceDetector.getHeight());
                        // The face rectangle must lie fully inside the bounds CheckOfRect computes
                        // for this image size; any edge past them fails the frame.
                        if (ofRect.iTop < checkOfRect.getIdTop() ||
                                ofRect.iRight > checkOfRect.getIdRight() ||
                                ofRect.iLeft < checkOfRect.getIdleft() ||
                                ofRect.iBottom > checkOfRect.getIdBottom()) {
                            isFacePosInIdCard = false;
                        } else {
                            isFacePosInIdCard = true;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            faceResult = isFacePosInIdCard;
        }

        // Every frame not reported as the result sends decode-failed, which requests the next
        // frame; once lostCount reaches 40 the hand tip is sent before it.
        if (!processDetectResult(result, faceResult, data, width, height)) {
            if (activity.getHandler() != null) {
                if (lostCount >= 40) {
                    activity.getHandler().sendEmptyMessage(R.id.gdca_ocr_hand);
                }
                activity.getHandler().sendEmptyMessage(R.id.gdca_ocr_face_decode_failed);
            }
        }
    }

    public boolean processDetectResult(int result, boolean faceResult, byte[] data, int width, int height) {
        if (result >= 0) {//成功 或者 人脸坐标在框内
            // Worked sequence: hit one sends the decoding tip and returns false, hit two sends
            // nothing and returns false, so more frames are requested; hit three sends the frame
            // with its width and height and returns true, which stops the frame requests.
            if (result == 0 && faceResult && activity.getHandler() != null) {
                lostCount = 0;
                successCount += 1;
                if (successCount == 1) {
                    activity.getHandler().sendEmptyMessage(R.id.gdca_ocr_decoding);
                } else if (successCount == 3) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("width", width);
                    bundle.putInt("height", height);
                    Message message = Message.obtain(activity.getHandler(), R.id.gdca_ocr_decode_succeeded, data);
                    message.setData(bundle);
                    message.sendToTarget();
                    return true;
                }
            } else {
                // A frame with a detection result but no in-box face, after at least one hit,
                // shows the move tip before the streak restarts at zero.
                if (successCount > 0) {
                    if (activity.getHandler() != null) {
                        activity.getHandler().sendEmptyMessage(R.id.gdca_ocr_face_decode_move);
                    }
                }
                successCount = 0;
            }
        }
        // A hit resets lostCount and then counts here, leaving it at 1; from the start, 40 frames
        // in a row without a hit reach 40.
        lostCount += 1;
        return false;
    }

}
