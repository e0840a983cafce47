package com.facefr.so.struct;

/**
 * Stand-in for the face library's face rectangle (com.facefr, native).
 */
public class OFRect {
    public int iTop;
    public int iRight;
    public int iLeft;
    public int iBottom;
}
