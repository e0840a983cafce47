/*
 * Draws six boxed cells and a dot for each digit held in one StringBuilder. fillPin replaces that
 * buffer's content, asks for a redraw and then calls the listeners. Listeners and getBuilder get
 * the live buffer, so changes made through it show only after the next redraw.
 */
package com.branerio.sdk.facesign.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The six cells of a PIN, a dot in each cell that holds a digit. The digits come from the secure
 * keyboard (KeyboardBinder) through fillPin.
 */
public class PinInputView extends View {
    public static final int LENGTH = 6;

    public interface OnPinChangeListener {
        void onPinChanged(StringBuilder pin);

        void onPinComplete(StringBuilder pin);
    }

    public interface OnPinDeleteListener {
        void onDelete(StringBuilder pin);
    }

    private final StringBuilder builder = new StringBuilder();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnPinChangeListener listener;
    private OnPinDeleteListener deleteListener;

    public PinInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(OnPinChangeListener listener) {
        this.listener = listener;
    }

    public void setOnDeteleListener(OnPinDeleteListener listener) {
        this.deleteListener = listener;
    }

    /**
     * Returns the live buffer itself.
     */
    public StringBuilder getBuilder() {
        return builder;
    }

    /** Shows pin (up to six digits) and tells the listeners. */
    public void fillPin(String pin) {
        // Measured before the reset. Going from "123" to "12" counts as a delete, while a
        // same-length replacement does not.
        boolean shorter = pin.length() < builder.length();
        builder.setLength(0);
        // Digits past six are cut, so "1234567" keeps "123456" and then triggers onPinComplete.
        builder.append(pin.length() > LENGTH ? pin.substring(0, LENGTH) : pin);
        invalidate();
        // onDelete runs before onPinChanged, and both see the new content.
        if (shorter && deleteListener != null) deleteListener.onDelete(builder);
        if (listener != null) {
            listener.onPinChanged(builder);
            // Fires on every fill that leaves six digits, so refilling the same six digits fires
            // it again.
            if (builder.length() == LENGTH) listener.onPinComplete(builder);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Each cell is a sixth of the width, so a 600 px view gives 100 px cells, each inset 4 px
        // on every side.
        float cell = getWidth() / (float) LENGTH;
        float h = getHeight();
        for (int i = 0; i < LENGTH; i++) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.GRAY);
            canvas.drawRect(i * cell + 4, 4, (i + 1) * cell - 4, h - 4, paint);
            if (i < builder.length()) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.BLACK);
                // The dot radius is an eighth of the smaller of cell width and height, for example
                // 12.5 px for 100 px cells in a 120 px tall view.
                canvas.drawCircle(i * cell + cell / 2, h / 2, Math.min(cell, h) / 8, paint);
            }
        }
    }
}
