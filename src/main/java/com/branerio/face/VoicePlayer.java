/*
 * Each prompt is built from a raw resource with the application context, and any earlier player is
 * released first.
 */
package com.branerio.face;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * Plays the check's spoken prompts, one at a time.
 */
public class VoicePlayer {
    private final Context context;
    private MediaPlayer player;

    public VoicePlayer(Context context) {
        this.context = context.getApplicationContext();
    }

    public void init() {
        stop();
    }

    public void playRaw(int rawRes) {
        stop();
        player = MediaPlayer.create(context, rawRes);
        // MediaPlayer.create returns null when the resource cannot be prepared, and then nothing
        // plays.
        if (player != null) player.start();
    }

    public void stop() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
