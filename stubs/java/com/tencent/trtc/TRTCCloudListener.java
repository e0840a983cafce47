// Stand-in for the TRTC SDK's TRTCCloudListener (video-call service, not rebuilt): the room's events
package com.tencent.trtc;

import android.os.Bundle;

public abstract class TRTCCloudListener {
    public void onUserEnter(String userId) {}

    public void onUserExit(String userId, int reason) {}

    public void onError(int errCode, String errMsg, Bundle extraInfo) {}

    public void onExitRoom(int reason) {}
}
