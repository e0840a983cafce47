/*
 * Receives callbacks from the XG push SDK by extending XGPushBaseReceiver; the SDK calls these
 * methods, not the app. Registration, tag, account and attribute results are all ignored, and only
 * text messages and notification clicks are written to the debug log. Nothing is stored or passed
 * on, so other code gets no data from this receiver.
 */
package com.syrinor.onlinehospital.ui.receiver

import android.content.Context

import com.blankj.utilcode.util.LogUtils
import com.tencent.android.tpush.XGPushBaseReceiver
import com.tencent.android.tpush.XGPushClickedResult
import com.tencent.android.tpush.XGPushRegisterResult
import com.tencent.android.tpush.XGPushShowedResult
import com.tencent.android.tpush.XGPushTextMessage

/**
 * No callback here checks its errorCode argument.
 */
class XGMessageReceiver : XGPushBaseReceiver() {

    /**
     * 注册回调
     */
    override fun onRegisterResult(context: Context?, errorCode: Int, result: XGPushRegisterResult?) {

    }

    /**
     * 取消注册回调
     */
    override fun onUnregisterResult(context: Context?, errorCode: Int) {

    }

    /**
     * 设置标签回调
     */
    override fun onSetTagResult(context: Context?, errorCode: Int, tagName: String?) {

    }

    /**
     * 删除标签回调
     */
    override fun onDeleteTagResult(context: Context?, errorCode: Int, tagName: String?) {

    }

    /**
     * 设置账号回调
     */
    override fun onSetAccountResult(context: Context?, errorCode: Int, account: String?) {

    }

    /**
     * 删除账号回调
     */
    override fun onDeleteAccountResult(context: Context?, errorCode: Int, account: String?) {

    }

    /**
     * 设置属性回调
     */
    override fun onSetAttributeResult(context: Context?, errorCode: Int, attribute: String?) {

    }

    /**
     * 删除属性回调
     */
    override fun onDeleteAttributeResult(context: Context?, errorCode: Int, attribute: String?) {

    }

    /**
     * Logs the whole message object under the tag XGMessageReceiver; a null message is handed to
     * LogUtils as is.
     */
    override fun onTextMessage(context: Context?, message: XGPushTextMessage?) {
        LogUtils.d("XGMessageReceiver", message)
    }

    /**
     * A click is only logged the same way; no screen is opened from here.
     */
    override fun onNotificationClickedResult(context: Context?, message: XGPushClickedResult?) {
        LogUtils.d("XGMessageReceiver", message)
    }

    /**
     * Results for notifications that were shown are not used.
     */
    override fun onNotificationShowedResult(context: Context?, result: XGPushShowedResult?) {

    }
}
