/*
 * Holds one chat history record, read from JSON by Gson through the SerializedName keys and
 * storable through LitePal as a LitePalSupport subclass. chatId is filled from the sendUserId key,
 * so it carries the sender's id.
 */
package com.syrinor.onlinehospital.ui.common.ui.model

import com.google.gson.annotations.SerializedName
import org.litepal.crud.LitePalSupport

/**
聊天记录
 */

class ChatRoomMessageData(
        @SerializedName("createTime")
        val createTime: String? = "",//会话创建时间

        @SerializedName("sendUserId")
        val chatId: String = "",

        @SerializedName("patientInquiryId")
        val patientInquiryId: String = "",//问诊记录id

        @SerializedName("type")
        val type: Int = 0,//消息类别

        @SerializedName("content")
        val content: String = "",//文本内容

        @SerializedName("duration")
        val duration: Int? = null,//语音时长，以秒为单位

        @SerializedName("voiceIsRead")
        val voiceIsRead: String? = "",//语音是否已读

        @SerializedName("isShowDate")
        var isShowDate: Boolean? = false//判断是否需要展示date
) : LitePalSupport() {

    /**
     * chatId is left out of this text, so two records that differ only in sender print alike.
     */
    override fun toString(): String {
        return "ChatRoomMessageData(createTime=$createTime, patientInquiryId='$patientInquiryId', type=$type, content='$content', duration=$duration, voiceIsRead=$voiceIsRead, isShowDate=$isShowDate)"
    }
}
