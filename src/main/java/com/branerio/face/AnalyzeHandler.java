package com.branerio.face;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.facefr.so.InvokeSoLib;
import com.facefr.so.struct.OFRect;

/**
 * Looks for a face in each camera frame (NV21 in obj, width and height in arg1 and arg2) and tells
 * the callback of the face, or that a face that was there is lost.
 */
public class AnalyzeHandler extends Handler {
    public interface AnalyzeCallback {
        void onFaceResult(FaceResult faceResult);

        void onFaceLost();
    }

    private final AnalyzeCallback callback;
    private boolean hadFace;

    public AnalyzeHandler(AnalyzeCallback callback) {
        super(Looper.getMainLooper());
        this.callback = callback;
    }

    @Override
    public void handleMessage(Message msg) {
        if (!(msg.obj instanceof byte[])) {
            return;
        }
        int w = msg.arg1;
        int h = msg.arg2;
        byte[] frame = (byte[]) msg.obj;
        int[] luma = new int[w * h];
        for (int i = 0; i < luma.length && i < frame.length; i++) luma[i] = frame[i] & 0xff;
        OFRect rect = new OFRect();
        if (InvokeSoLib.getInstance().getFacePosSyc(luma, w, h, rect) == 0) {
            hadFace = true;
            callback.onFaceResult(new FaceResult(rect.iLeft, rect.iTop, rect.iRight, rect.iBottom));
        } else if (hadFace) {
            hadFace = false;
            callback.onFaceLost();
        }
    }
}
