package com.branerio.face;

/**
 * The steps of a liveness check, in order.
 */
public enum LivingState {
    INIT, CHECK_FACE, FACE_GIF, START_LIVING, ACTION_VOICE, EYE_BLINK_CHECKING, EYE_BLINK_CHECKED, MOUTH_AH_CHECKING,
    MOUTH_AH_CHECKED, HEAD_YAW_CHECKING, HEAD_YAW_CHECKED, FINISH_LIVING, VERIFY_LIVING, RESULT_LIVING, PAUSE_LIVING;

    public int getValue() {
        return ordinal();
    }
}
