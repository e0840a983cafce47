// Stand-in for TPNS 1.x's XGPushClickedResult: a notification click (no push service makes one)
package com.tencent.android.tpush;

public class XGPushClickedResult {
}
