// Stand-in for OkGo 3.x's Progress: the share of a download done so far
package com.lzy.okgo.model;

public class Progress {
    public float fraction;
}
