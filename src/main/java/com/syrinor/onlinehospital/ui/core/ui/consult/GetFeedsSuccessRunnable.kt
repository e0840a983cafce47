/*
 * Delayed step posted by GetFeedsCallBack after a page with mCurrent of 1 loads; it makes fvChat
 * visible.
 */
package com.syrinor.onlinehospital.ui.core.ui.consult

import android.view.View
import com.syrinor.onlinehospital.R
import com.syrinor.onlinehospital.base.view.ChattingView

/**
 * Summary:显示聊天列表
 */
internal class GetFeedsSuccessRunnable(private val activity: ChatOfflineActivity) : Runnable {
    override fun run() {
        val fvChat = activity.findViewById<ChattingView>(R.id.fvChat)
        fvChat.visibility = View.VISIBLE
    }

}
