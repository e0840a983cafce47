// Stand-in for TPNS 1.x's XGPushShowedResult: a shown notification (no push service makes one)
package com.tencent.android.tpush;

public class XGPushShowedResult {
}
