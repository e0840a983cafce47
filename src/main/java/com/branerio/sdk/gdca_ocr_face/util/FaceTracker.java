/*
 * Copies a bitmap's pixels into an ARGB int array, row by row with a stride equal to the width,
 * and keeps the width and height for later reads.
 */
package com.branerio.sdk.gdca_ocr_face.util;

import android.graphics.Bitmap;

/**
 * The picture the face detector looks at: its pixels and size.
 */
public class FaceTracker {
    private int[] imageData;
    private int width;
    private int height;

    public void setBitmap(Bitmap bitmap) {
        width = bitmap.getWidth();
        height = bitmap.getHeight();
        // Each call allocates a new array, and getImageData hands that same array to every caller.
        imageData = new int[width * height];
        bitmap.getPixels(imageData, 0, width, 0, 0, width, height);
    }

    public int[] getImageData() {
        return imageData;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
