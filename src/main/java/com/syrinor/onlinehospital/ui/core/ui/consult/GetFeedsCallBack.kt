/*
 * Handles the history-message response. It stops the pull-to-refresh spinner, parses a
 * HistoryMessageModel and, when the reply succeeds with at least one record, replaces every stored
 * ChatRoom row with one new room for the current consultation. The same records are appended to
 * the activity's mChatList and the adapter is refreshed. When mCurrent is 1 it also scrolls the
 * list to the top and reveals the chat view 300 ms later through GetFeedsSuccessRunnable. On
 * failure it only stops the spinner and shows the reason.
 */
package com.syrinor.onlinehospital.ui.core.ui.consult

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ObjectUtils
import com.blankj.utilcode.util.ToastUtils
import com.syrinor.onlinehospital.Global
import com.syrinor.onlinehospital.R
import com.syrinor.onlinehospital.base.callback.XCallBack
import com.syrinor.onlinehospital.base.view.ChattingView
import com.syrinor.onlinehospital.ui.common.ui.model.ChatRoom
import com.syrinor.onlinehospital.ui.common.ui.model.ChatRoomMessage
import com.syrinor.onlinehospital.ui.core.ui.consult.model.HistoryMessageModel
import com.syrinor.onlinehospital.util.TimeUtil
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.litepal.LitePal

/**
 * Summary:查询信息用于本地数据保存
 */
class GetFeedsCallBack(private val activity: ChatOfflineActivity) : XCallBack {
    override fun success(result: String, msg: String?) {
        // Stopped first so the spinner ends even when the parse throws or the body holds no
        // records.
        activity.findViewById<SmartRefreshLayout>(R.id.srlRefresh)?.finishRefresh()
        val model = GsonUtils.fromJson(result, HistoryMessageModel::class.java)
        LogUtils.e("ChatOfflineActivity", "getFeeds $result")
        val chatRoom = ChatRoom()
        // Throws before anything is deleted or saved when there is no current model.
        chatRoom.roomId = activity.mLastModel?.id ?: throw NullPointerException()
        if (ObjectUtils.isNotEmpty(model) && model.success && ObjectUtils.isNotEmpty(
                model.data
            )
        ) {
            // The !! throws when data is present but records is null.
            val records = model.data.records!!
            if (records.isNotEmpty()) {
                // Clears all ChatRoom rows, not only this room's, so afterwards the store holds
                // just the room built here.
                LitePal.deleteAll(ChatRoom::class.java)
                for (i in records.indices) {
                    val messages = model.data.records!!
                    // Each record except the last is compared with the next one. With 3 records,
                    // index 0 is compared with 1 and index 1 with 2, and index 2 goes to the else
                    // branch.
                    if (i + 1 != records.size) {
                        val at =
                            TimeUtil.dateMethod(
                                messages[i + 1].data.createTime,
                                messages[i].data.createTime
                            )
                        // The date flag is set only when dateMethod returns more than 1; otherwise
                        // the parsed isShowDate value stays.
                        if (at > 1) {
                            messages[i].data.isShowDate = true
                        }
                    } else {
                        // The last record always shows its date.
                        messages[i].data.isShowDate = true
                    }
                    val temp = messages[i]
                    val tempData = messages[i].data
                    // Copies the record and its data into one flat row, including the isShowDate
                    // set above.
                    val roomMessage = ChatRoomMessage(
                        temp.heartBeat,
                        temp.sendUserId,
                        temp.diagnosisType,
                        temp.recUserId,
                        temp.isLoading,
                        tempData.createTime,
                        tempData.id,
                        tempData.patientInquiryId,
                        tempData.type,
                        tempData.content,
                        tempData.duration,
                        tempData.voiceIsRead,
                        tempData.isShowDate
                    )
                    // Each message is saved before the room so that the room's save can link the
                    // rows already stored.
                    roomMessage.save()
                    chatRoom.messageList.add(roomMessage)
                }
                chatRoom.save()
                LogUtils.e("ChatOfflineActivity", "db save $chatRoom")
                // Records are appended to mChatList, not swapped in. A failed or empty response
                // leaves the list and the stored rooms unchanged.
                activity.mChatList.addAll(model.data.records!!)
                activity.mChatAdapter?.update()
                // Only when mCurrent is 1: the list jumps to position 0 and the chat view is shown
                // after a 300 ms delay.
                if (activity.mCurrent == 1) {
                    activity.findViewById<ChattingView>(R.id.fvChat).feedView?.smoothScrollToPosition(
                        0
                    )
                    // If Global.handler is null nothing is posted and fvChat keeps its current
                    // visibility.
                    Global.handler?.postDelayed(GetFeedsSuccessRunnable(activity), 300)
                }
            }
        }

    }

    /**
     * Stops the spinner and shows the reason; the list and stored rooms are not touched.
     */
    override fun fail(reason: String?) {
        activity.findViewById<SmartRefreshLayout>(R.id.srlRefresh)?.finishRefresh()
        ToastUtils.showShort(reason)
    }
}
