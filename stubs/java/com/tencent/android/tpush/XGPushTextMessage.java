// Stand-in for TPNS 1.x's XGPushTextMessage: a pass-through message (no push service makes one)
package com.tencent.android.tpush;

public class XGPushTextMessage {
}
