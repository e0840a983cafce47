package com.branerio.face;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.wysaid.library.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The liveness check's steps: a face must be in view (INIT), then after the face animation
 * (FACE_GIF) the recording starts (START_LIVING) and the actions are asked for one by one: each is
 * checked from its delay on (its CHECKING state) and done once the face has been held in view for
 * HOLD_FRAMES frames (its CHECKED state), or runs over at its timeout. With no action left the
 * check finishes (FINISH_LIVING, VERIFY_LIVING) and reports ACTION_COMPLETE; complete() ends it.
 */
public class LivingController {
    private static final int HOLD_FRAMES = 5;

    public interface LivingStateListener {
        void onLivingStateChanged(LivingState state);
    }

    public interface FaceCheckListener {
        void onActionResult(ActionType actionType);

        void onErrorMessage(ErrorInfo errorInfo);
    }

    public static class ActionItem {
        private final int voiceRes;
        private final LivingState checking;
        private final LivingState checked;

        ActionItem(int voiceRes, LivingState checking, LivingState checked) {
            this.voiceRes = voiceRes;
            this.checking = checking;
            this.checked = checked;
        }

        public int getVoiceRes() {
            return voiceRes;
        }

        /** When checking starts, after the prompt (ms). */
        public long getDelay() {
            return 1000;
        }

        /** When an action not yet done runs over (ms). */
        public long getTimeout() {
            return 8000;
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Context context;
    private final LivingStateListener stateListener;
    private FaceCheckListener faceCheckListener;
    private LivingState state = LivingState.INIT;
    private List<ActionItem> actionItems;
    private long lastFace;
    private int heldFrames;

    public LivingController(LivingStateListener listener) {
        this.stateListener = listener;
        this.context = (Context) listener;
        actionItems = newActions();
    }

    private static List<ActionItem> newActions() {
        List<ActionItem> items = new ArrayList<>();
        items.add(new ActionItem(R.raw.wbcf_blink, LivingState.EYE_BLINK_CHECKING, LivingState.EYE_BLINK_CHECKED));
        items.add(new ActionItem(R.raw.wbcf_open_mouth, LivingState.MOUTH_AH_CHECKING, LivingState.MOUTH_AH_CHECKED));
        items.add(new ActionItem(R.raw.wbcf_turn_head, LivingState.HEAD_YAW_CHECKING, LivingState.HEAD_YAW_CHECKED));
        return items;
    }

    public void setFaceCheckListener(FaceCheckListener listener) {
        this.faceCheckListener = listener;
    }

    public LivingState getState() {
        return state;
    }

    public void setState(LivingState state) {
        this.state = state;
        heldFrames = 0;
        stateListener.onLivingStateChanged(state);
    }

    public List<ActionItem> getActionItems() {
        return actionItems;
    }

    public void pause() {
        handler.removeCallbacksAndMessages(null);
        state = LivingState.PAUSE_LIVING;
    }

    public void stop() {
        handler.removeCallbacksAndMessages(null);
    }

    public void reset() {
        stop();
        actionItems = newActions();
        lastFace = 0;
        state = LivingState.INIT;
    }

    public void complete() {
        stop();
        state = LivingState.RESULT_LIVING;
    }

    public void finishLiving() {
        stop();
        setState(LivingState.FINISH_LIVING);
        setState(LivingState.VERIFY_LIVING);
        if (faceCheckListener != null) faceCheckListener.onActionResult(ActionType.ACTION_COMPLETE);
    }

    /** Checks, after delayMs, the step the check is in then (an overtime only of the action asked for now). */
    public void scheduleCheck(long delayMs) {
        final ActionItem asked = actionItems.isEmpty() ? null : actionItems.get(0);
        handler.postDelayed(new Runnable() {
            public void run() {
                check(asked);
            }
        }, delayMs);
    }

    private void check(ActionItem asked) {
        if (state == LivingState.INIT || state == LivingState.CHECK_FACE) {
            if (System.currentTimeMillis() - lastFace < 1000) {
                setState(LivingState.FACE_GIF);
                scheduleCheck(2000);
            } else {
                state = LivingState.CHECK_FACE;
                if (faceCheckListener != null) faceCheckListener.onErrorMessage(new ErrorInfo(context.getString(R.string.wbcf_keep_face_in)));
                scheduleCheck(1000);
            }
        } else if (state == LivingState.FACE_GIF) {
            setState(LivingState.START_LIVING);
        } else if (state == LivingState.ACTION_VOICE && !actionItems.isEmpty()) {
            setState(actionItems.get(0).checking);
        } else if (!actionItems.isEmpty() && actionItems.get(0) == asked && state == asked.checking) {
            if (faceCheckListener != null) faceCheckListener.onActionResult(ActionType.ACTION_OVERTIME);
        }
    }

    public void checkFace(FaceResult faceResult) {
        lastFace = System.currentTimeMillis();
        if (!actionItems.isEmpty() && state == actionItems.get(0).checking && ++heldFrames >= HOLD_FRAMES) {
            setState(actionItems.get(0).checked);
        }
    }
}
