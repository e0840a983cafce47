/*
 * Builds a twelve-button digit pad in code, three buttons to a row, and reports each press as an
 * int to one listener.
 */
package com.branerio.sdk.facesign.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * The secure digit keyboard: 1-9, 0 and delete. Key -1 is delete.
 */
public class MyKeyboardView extends LinearLayout {
    public interface OnKeyListener {
        void onKey(int key);
    }

    private OnKeyListener keyListener;

    public MyKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Read three at a time into rows: 1-3, 4-6 and 7-9, then a blank -2, 0 and delete.
        int[] keys = {1, 2, 3, 4, 5, 6, 7, 8, 9, -2, 0, -1};
        LinearLayout row = null;
        for (int i = 0; i < keys.length; i++) {
            // Every third key starts a new row, so row is set before the first button is added.
            if (i % 3 == 0) {
                row = new LinearLayout(context);
                addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            final int key = keys[i];
            Button button = new Button(context);
            // -2 shows no text and is disabled, so it never reaches the listener.
            button.setText(key >= 0 ? String.valueOf(key) : key == -1 ? "\u232b" : "");
            button.setEnabled(key != -2);
            button.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    // keyListener is read at click time, so a listener set after construction
                    // still works. With none set, presses are dropped.
                    if (keyListener != null) keyListener.onKey(key);
                }
            });
            // Zero width with weight 1 makes the three buttons share the row equally.
            row.addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    public void setOnKeyListener(OnKeyListener listener) {
        this.keyListener = listener;
    }
}
