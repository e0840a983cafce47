package com.syrinor.onlinehospital.ui.common.ui.model

import org.litepal.crud.LitePalSupport

/**
 * Stored through LitePal by extending LitePalSupport. Every parameter has a default, so it can be
 * built with no arguments. isLoading and isShowDate are var so they can change after creation.
 */
class ChatRoomMessage(
        val heartBeat: String? = "",//是否是心跳检测包 ，1： 心跳包 0：消息包
        val sendUserId :String = "",//发送人id
        val diagnosisType: Int = 0,//会话类别。1 图文会话，2 电话会话，3 视频会话 4 转诊会话
        val recUserId :String = "",//接收人ID
        var isLoading :Boolean = false,//是否是在接收中
        val createTime: String? = "",//会话创建时间
        val chatId :String = "",//当前这一条会话ID
        val patientInquiryId: String = "",//问诊记录id
        val type: Int = 0,//消息类别 0 文字，1 语音，2 图片，3 图片（附件），4 声音提示 ，   5图片、6附件不用
        val content: String = "",//文本内容
        val duration: Int? = null,//语音时长，以秒为单位
        val voiceIsRead: String? = "",//语音是否已读
        var isShowDate: Boolean? = false//判断是否需要展示date
) : LitePalSupport() {

    /**
     * Lists every constructor field.
     */
    override fun toString(): String {
        return "ChatRoomMessage(heartBeat=$heartBeat, sendUserId='$sendUserId', diagnosisType=$diagnosisType, recUserId='$recUserId', isLoading=$isLoading, createTime=$createTime, chatId='$chatId', patientInquiryId='$patientInquiryId', type=$type, content='$content', duration=$duration, voiceIsRead=$voiceIsRead, isShowDate=$isShowDate)"
    }
}
