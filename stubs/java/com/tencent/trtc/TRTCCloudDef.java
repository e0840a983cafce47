// Stand-in for the TRTC SDK's TRTCCloudDef (video-call service, not rebuilt): the room's parameters and the modes
package com.tencent.trtc;

public class TRTCCloudDef {
    public static final int TRTC_APP_SCENE_VIDEOCALL = 0, TRTC_VIDEO_RENDER_MODE_FILL = 0, TRTC_VIDEO_RENDER_MODE_FIT = 1;

    public static class TRTCParams {
        public int sdkAppId, roomId;
        public String userId, userSig, privateMapKey, businessInfo;

        public TRTCParams(int sdkAppId, String userId, String userSig, int roomId, String privateMapKey, String businessInfo) {
            this.sdkAppId = sdkAppId;
            this.userId = userId;
            this.userSig = userSig;
            this.roomId = roomId;
            this.privateMapKey = privateMapKey;
            this.businessInfo = businessInfo;
        }
    }
}
