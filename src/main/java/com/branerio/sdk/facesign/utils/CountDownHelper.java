/*
 * Wraps a CountDownTimer of total milliseconds that ticks every interval milliseconds, and
 * forwards each tick and the finish to one optional listener. That listener can be set or replaced
 * before or after start.
 */
package com.branerio.sdk.facesign.utils;

import android.os.CountDownTimer;

public class CountDownHelper {
    public interface CountDownListener {
        void onTick(long millisUntilFinished);

        void onFinish();
    }

    private final CountDownTimer timer;
    private CountDownListener listener;

    public CountDownHelper(long total, long interval) {
        timer = new CountDownTimer(total, interval) {
            public void onTick(long millisUntilFinished) {
                if (listener != null) listener.onTick(millisUntilFinished);
            }

            public void onFinish() {
                // Goes through the public onFinish, so calling onFinish directly fires the
                // listener's finish at once without waiting out the timer.
                CountDownHelper.this.onFinish();
            }
        };
    }

    public CountDownHelper setListener(CountDownListener listener) {
        this.listener = listener;
        return this;
    }

    public void start() {
        timer.start();
    }

    public void cancel() {
        timer.cancel();
    }

    public void onFinish() {
        if (listener != null) listener.onFinish();
    }
}
