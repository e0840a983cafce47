package org.wysaid.view;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * Stand-in for the GL camera view (org.wysaid), a device: while resumed it hands a preview frame
 * (an NV21 picture of the recording size, as the camera is given no scene here) to the analyse
 * handler every 200 ms, as message 0 with width and height in arg1 and arg2.
 */
public class CameraGLSurfaceView extends SurfaceView {
    public interface OnCreateCallback {
        void createOver(boolean success);
    }

    public interface ReleaseOKCallback {
        void releaseOK();
    }

    protected int recordWidth = 480;
    protected int recordHeight = 640;
    private Handler analyzeHandler;
    private boolean running;
    private final Runnable frame = new Runnable() {
        public void run() {
            if (running && analyzeHandler != null) {
                analyzeHandler.obtainMessage(0, recordWidth, recordHeight, new byte[recordWidth * recordHeight * 3 / 2]).sendToTarget();
                postDelayed(this, 200);
            }
        }
    };

    public CameraGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAnalyzeHandler(Handler handler) {
        analyzeHandler = handler;
    }

    public void presetCameraForward(boolean front) {
    }

    public void setFitFullView(boolean fit) {
    }

    public void presetRecordingSize(int width, int height) {
        recordWidth = width;
        recordHeight = height;
    }

    public void setPictureSize(int width, int height, boolean isBigger) {
    }

    public void setOnCreateCallback(OnCreateCallback callback) {
        if (callback != null) callback.createOver(true);
    }

    public void focusAtPoint(float x, float y, Camera.AutoFocusCallback callback) {
        if (callback != null) callback.onAutoFocus(true, null);
    }

    public org.wysaid.b.a cameraInstance() {
        return org.wysaid.b.a.a();
    }

    public void onResume() {
        if (!running) {
            running = true;
            postDelayed(frame, 200);
        }
    }

    public void onPause() {
        running = false;
        removeCallbacks(frame);
    }

    public void release(ReleaseOKCallback callback) {
        onPause();
        if (callback != null) callback.releaseOK();
    }
}
