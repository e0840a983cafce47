// Stand-in for TPNS 1.x's XGPushRegisterResult: a registration's result (no push service makes one)
package com.tencent.android.tpush;

public class XGPushRegisterResult {
}
