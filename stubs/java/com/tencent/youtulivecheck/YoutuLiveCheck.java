package com.tencent.youtulivecheck;

/**
 * Stand-in for the liveness-check engine (com.tencent.youtulivecheck, native), a device: ending a
 * check has nothing to release here.
 */
public class YoutuLiveCheck {
    private static final YoutuLiveCheck instance = new YoutuLiveCheck();

    public static YoutuLiveCheck getInstance() {
        return instance;
    }

    public void EndLiveCheck() {
    }
}
