// Stand-in for TPNS 1.x's XGLocalMessage: a local notification's texts
package com.tencent.android.tpush;

public class XGLocalMessage {
    public String title, content;
}
