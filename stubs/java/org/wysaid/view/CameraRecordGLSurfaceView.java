package org.wysaid.view;

import android.content.Context;
import android.util.AttributeSet;

import java.io.File;
import java.io.IOException;

/**
 * Stand-in for the GL camera's recording view (org.wysaid), a device: a recording is a file at the
 * given path holding what the camera saw, which here is nothing.
 */
public class CameraRecordGLSurfaceView extends CameraGLSurfaceView {
    public interface StartRecordingCallback {
        void startRecordingOver(boolean success);
    }

    public interface EndRecordingCallback {
        void endRecordingOK();
    }

    private boolean recording;

    public CameraRecordGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isRecording() {
        return recording;
    }

    public void startRecording(String path, StartRecordingCallback callback) {
        try {
            File file = new File(path);
            file.getParentFile().mkdirs();
            recording = file.createNewFile() || file.exists();
        } catch (IOException e) {
            recording = false;
        }
        if (callback != null) callback.startRecordingOver(recording);
    }

    public void endRecording(EndRecordingCallback callback) {
        recording = false;
        if (callback != null) callback.endRecordingOK();
    }
}
