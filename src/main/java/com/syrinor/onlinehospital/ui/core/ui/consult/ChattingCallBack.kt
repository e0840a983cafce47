/*
 * Handles a chat history response for NewChatActivity. The JSON is parsed into a
 * HistoryMessageModel, and each record is flagged for whether it shows a date. The records are
 * then appended to the activity's mChatList and its adapter is refreshed. The callback reads and
 * writes the activity's fields and views directly.
 */
package com.syrinor.onlinehospital.ui.core.ui.consult

import android.view.View
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ObjectUtils
import com.blankj.utilcode.util.ToastUtils
import com.syrinor.onlinehospital.Global
import com.syrinor.onlinehospital.R
import com.syrinor.onlinehospital.base.callback.XCallBack
import com.syrinor.onlinehospital.base.view.ChattingView
import com.syrinor.onlinehospital.ui.core.ui.consult.model.HistoryMessageModel
import com.syrinor.onlinehospital.util.TimeUtil
import com.scwang.smartrefresh.layout.SmartRefreshLayout

class ChattingCallBack(private var activity: NewChatActivity) : XCallBack {
    override fun success(result: String, msg: String?) {
        LogUtils.e("NewChatActivity", "result $result")
        // The refresh spinner is stopped before parsing, so it ends even when the response holds
        // no usable records.
        activity.findViewById<SmartRefreshLayout>(R.id.srlRefresh)?.finishRefresh()
        val historyLists = GsonUtils.fromJson(result, HistoryMessageModel::class.java)
        // Records are processed only when the parsed model exists, its success flag is true and
        // its data is not empty.
        if (ObjectUtils.isNotEmpty(historyLists) && historyLists.success && ObjectUtils.isNotEmpty(historyLists.data)) {
            val recordTemps = historyLists.data.records
            if (recordTemps!!.isNotEmpty()) {
                // Flags are only ever switched on here. For records A, B, C, index 0 compares B
                // with A, index 1 compares C with B, and C, as the last, is always flagged.
                for (index in historyLists.data.records!!.indices) {
                    if (index + 1 == historyLists.data.records!!.size) {
                        recordTemps[index].data.showDate = true
                    } else {
                        //与下一条消息的时间差大于1时显示日期，最后一条始终显示
                        if (TimeUtil.dateMethod(
                                recordTemps[index + 1].data.createTime,
                                recordTemps[index].data.createTime
                            ) > 1
                        ) {
                            recordTemps[index].data.showDate = true
                        }
                    }
                }
                activity.mChatList.addAll(historyLists.data.records!!)
                activity.mChatAdapter?.update()
                // When mCurrent is 1, the list scrolls to position 0, and fvChat is made visible
                // 300 ms later through the shared Global.handler.
                if (activity.mCurrent == 1) {
                    activity.findViewById<ChattingView>(R.id.fvChat).feedView?.smoothScrollToPosition(
                        0
                    )
                    //延迟显示聊天列表
                    Global.handler?.postDelayed({
                        activity.findViewById<ChattingView>(R.id.fvChat).visibility = View.VISIBLE
                    }, 300)
                }
            }
        }
    }

    /**
     * A failed request also stops the spinner, then shows the reason as a toast.
     */
    override fun fail(reason: String?) {
        activity.findViewById<SmartRefreshLayout>(R.id.srlRefresh)?.finishRefresh()
        ToastUtils.showShort(reason)
    }

}
