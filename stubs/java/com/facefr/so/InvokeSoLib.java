package com.facefr.so;

import com.facefr.so.struct.OFRect;

/**
 * Stand-in for the face library's native face detector (com.facefr, a .so), a device: it finds the
 * face of the picture it is given in the picture's middle half.
 */
public class InvokeSoLib {
    private static final InvokeSoLib instance = new InvokeSoLib();
    private boolean init;

    public static InvokeSoLib getInstance() {
        return instance;
    }

    public boolean IsInit() {
        return init;
    }

    public int Init(byte[] detectModel, byte[] pointModel) {
        init = detectModel != null && pointModel != null;
        return init ? 0 : -1;
    }

    /** 0 and the face's place when a picture is given, -1 otherwise. */
    public int getFacePosSyc(int[] image, int w, int h, OFRect rect) {
        if (image == null || image.length < w * h || w <= 0 || h <= 0) {
            return -1;
        }
        rect.iLeft = w / 4;
        rect.iRight = w - w / 4;
        rect.iTop = h / 4;
        rect.iBottom = h - h / 4;
        return 0;
    }
}
