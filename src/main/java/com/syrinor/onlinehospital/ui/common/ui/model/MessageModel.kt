/*
 * Holds a response envelope whose data field carries a nullable OnMessage and, being a var, can be
 * replaced after creation.
 */
package com.syrinor.onlinehospital.ui.common.ui.model

import com.google.gson.annotations.SerializedName

data class MessageModel(
    @SerializedName("success")
    val success: Boolean = false,
    @SerializedName("code")
    val code: Int = 0,
    @SerializedName("msg")
    val msg: String = "",
    @SerializedName("times")
    val times: String = "",
    @SerializedName("data")
    var data: OnMessage?
)
