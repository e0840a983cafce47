package com.branerio.face;

/**
 * A face found in a camera frame: its box in the frame.
 */
public class FaceResult {
    final int left;
    final int top;
    final int right;
    final int bottom;

    FaceResult(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }
}
