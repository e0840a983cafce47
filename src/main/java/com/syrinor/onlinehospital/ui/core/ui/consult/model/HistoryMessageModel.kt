/*
 * Wraps the chat-history response: the server status fields plus the paged HistoryMessageData. It
 * extends LitePalSupport so LitePal can store it.
 */
package com.syrinor.onlinehospital.ui.core.ui.consult.model

import com.google.gson.annotations.SerializedName
import org.litepal.crud.LitePalSupport

/**
 * 聊天记录实体类
 */
data class HistoryMessageModel(

    @SerializedName("msg")
    val msg: String = "",
    @SerializedName("times")
    val times: String = "",
    @SerializedName("code")
    val code: Int = 0,
    @SerializedName("data")
    val data: HistoryMessageData,
    @SerializedName("success")
    val success: Boolean = false


    ) : LitePalSupport() {

    /**
     * String fields are quoted here, so an empty msg shows as msg='' rather than a bare blank.
     */
    override fun toString(): String {
        return "HistoryMessageModel(msg='$msg', times='$times', code=$code, data=$data, success=$success)"
    }
}
