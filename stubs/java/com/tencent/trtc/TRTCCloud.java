// Stand-in for the TRTC SDK's TRTCCloud (video-call service and camera, not rebuilt): no media flows and no one else enters; leaving the room is reported
package com.tencent.trtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.tencent.rtmp.ui.TXCloudVideoView;

public class TRTCCloud {
    private static TRTCCloud instance;
    private TRTCCloudListener listener;

    public static synchronized TRTCCloud sharedInstance(Context context) {
        if (instance == null) instance = new TRTCCloud();
        return instance;
    }

    public static synchronized void destroySharedInstance() { instance = null; }

    public void setListener(TRTCCloudListener listener) { this.listener = listener; }

    public void enterRoom(TRTCCloudDef.TRTCParams params, int scene) {}

    public void exitRoom() {
        new Handler(Looper.getMainLooper()).post(() -> { if (listener != null) listener.onExitRoom(0); });
    }

    public void setLocalViewFillMode(int mode) {}

    public void setRemoteViewFillMode(String userId, int mode) {}

    public void startLocalPreview(boolean frontCamera, TXCloudVideoView view) {}

    public void startLocalAudio() {}

    public void startRemoteView(String userId, TXCloudVideoView view) {}

    public void stopRemoteView(String userId) {}

    public void switchCamera() {}
}
