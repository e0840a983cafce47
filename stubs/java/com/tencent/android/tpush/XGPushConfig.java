// Stand-in for TPNS 1.x's XGPushConfig (push service, not rebuilt): no badge is kept
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {
    public static void resetBadgeNum(Context context) {}
}
