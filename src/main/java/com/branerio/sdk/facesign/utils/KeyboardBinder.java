/*
 * Wires a keyboard to a PIN input: a negative key deletes the last digit, and any other key is
 * appended as its number until PinInputView.LENGTH is reached. For example, "123" plus key 4 gives
 * "1234".
 */
package com.branerio.sdk.facesign.utils;

import android.content.Context;

import com.branerio.sdk.facesign.view.MyKeyboardView;
import com.branerio.sdk.facesign.view.PinInputView;

/**
 * Types the keyboard's keys into the PIN input.
 */
public class KeyboardBinder {
    public KeyboardBinder(Context context, final PinInputView pinInput, MyKeyboardView keyboard) {
        keyboard.setOnKeyListener(new MyKeyboardView.OnKeyListener() {
            public void onKey(int key) {
                String pin = pinInput.getBuilder().toString();
                if (key < 0) {
                    if (pin.length() > 0) pinInput.fillPin(pin.substring(0, pin.length() - 1));
                } else if (pin.length() < PinInputView.LENGTH) {
                    pinInput.fillPin(pin + key);
                }
            }
        });
    }
}
