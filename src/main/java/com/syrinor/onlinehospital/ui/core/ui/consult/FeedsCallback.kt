/*
 * Handles the server reply for one page of chat history in ChatActivity. The reply is parsed into
 * HistoryMessageModel, records are flagged for showing a date, and records not already in the
 * activity's mChatList are added before mChatAdapter is refreshed. When mCurrent is 1, the feed is
 * scrolled to the top and the chat view is revealed after a delay. Ids of unread messages are then
 * sent to ConsultApi.readMessage, while a failure only stops the spinner and toasts the reason.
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
import com.syrinor.onlinehospital.ui.core.ui.consult.api.ConsultApi
import com.syrinor.onlinehospital.ui.core.ui.consult.model.HistoryMessageModel
import com.syrinor.onlinehospital.util.TimeUtil
import com.scwang.smartrefresh.layout.SmartRefreshLayout

class FeedsCallback internal constructor(private val activity: ChatActivity) : XCallBack {
    override fun success(result: String, msg: String?) {
        LogUtils.e("NewChatActivity", "result $result")
        // The refresh layout is null-checked so this works on layouts without srlRefresh, and both
        // outcomes finish it so the spinner stops.
        if (activity.findViewById<View?>(R.id.srlRefresh) != null) {
            (activity.findViewById<View>(R.id.srlRefresh) as SmartRefreshLayout).finishRefresh()
        }
        val model = GsonUtils.fromJson(
            result,
            HistoryMessageModel::class.java
        )
        val hasModel = ObjectUtils.isNotEmpty(model)
        // Everything below runs only if the reply parsed, reported success and carried at least
        // one record, so an empty page changes nothing.
        if (hasModel && model.success && ObjectUtils.isNotEmpty(model.data) && !model.data.records!!.isEmpty()) {
            val size = model.data.records!!.size
            // The last message always shows its date; others only when the gap to the next one exceeds 1
            for (i in 0..<size) {
                val array = model.data.records!!
                if ((i + 1) == model.data.records!!.size) {
                    array[i]!!.data.showDate = true
                } else {
                    // The next record's time goes first and this record's time second; a result
                    // above 1 sets showDate, and a flag already true is never cleared.
                    val haveTime = TimeUtil.dateMethod(
                        array[i + 1]!!.data.createTime, array[i]!!.data.createTime
                    )
                    if (haveTime > 1) {
                        array[i]!!.data.showDate = true
                    }
                }
            }
            // Add only messages whose id is not already in the chat list
            for (item in model.data.records!!) {
                var raceBo = false

                if (activity.mChatList != null) {
                    for (item1 in activity.mChatList!!) {
                        if (item?.data?.id == item1?.data?.id) {
                            raceBo = true
                        }
                    }
                }
                if (!raceBo) {
                    activity.mChatList?.add(item)
                }
            }

            if (activity.mChatAdapter != null) {
                activity.mChatAdapter!!.update()
            }
            if (activity.mCurrent == 1) {
                val feedView = activity.findViewById<ChattingView>(R.id.fvChat).getFeedView()
                if (feedView != null) {
                    feedView.smoothScrollToPosition(0)
                }
                if (Global.handler != null) {
                    // The view is made visible 300 ms after the scroll starts; if Global.handler
                    // is null, it is not made visible here.
                    Global.handler?.postDelayed(object : Runnable {
                        override fun run() {
                            val fvChat = activity.findViewById<ChattingView>(R.id.fvChat)
                            fvChat.visibility = View.VISIBLE
                        }
                    }, 300)
                }
            }
            // The filter runs over the whole chat list, not just this page, so unread items loaded
            // earlier are included again.
            val messageList = activity.mChatList!!.filter {
                it!!.data.isRead == "0"
            }
            val builder = StringBuilder()
            for (item in messageList) {
                // Ids are joined with a trailing comma, so ids 5 and 9 give "5,9,".
                builder.append(item!!.data.id).append(",")
            }
            if (!messageList.isEmpty()) {
                ConsultApi.readMessage(builder.toString(), ReadMessageCallback())
            }
        }
    }

    override fun fail(reason: String?) {
        if (activity.findViewById<View?>(R.id.srlRefresh) != null) {
            activity.findViewById<View?>(R.id.srlRefresh).let { (it as SmartRefreshLayout).finishRefresh() }
        }
        ToastUtils.showShort(reason)
    }
}
