/*
 * Callback for ConsultApi.readMessage that only logs: the raw result at debug level, the reason as
 * error.
 */
package com.syrinor.onlinehospital.ui.core.ui.consult

import com.blankj.utilcode.util.LogUtils
import com.syrinor.onlinehospital.base.callback.XCallBack

class ReadMessageCallback : XCallBack {
    override fun success(result: String, msg: String?) {
        LogUtils.d(result)
    }

    override fun fail(reason: String?) {
        LogUtils.e(reason)
    }
}
