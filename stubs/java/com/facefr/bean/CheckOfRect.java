package com.facefr.bean;

/**
 * Stand-in for the face library's ID-card frame (com.facefr, native): the part of a w x h preview
 * where the card lies, a tenth in from each side.
 */
public class CheckOfRect {
    private final int w;
    private final int h;

    public CheckOfRect(int w, int h) {
        this.w = w;
        this.h = h;
    }

    public int getIdTop() {
        return h / 10;
    }

    public int getIdBottom() {
        return h - h / 10;
    }

    public int getIdleft() {
        return w / 10;
    }

    public int getIdRight() {
        return w - w / 10;
    }
}
