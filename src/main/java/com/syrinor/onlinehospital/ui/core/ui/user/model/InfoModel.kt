/*
 * Gson-mapped response envelope with msg, times, code and success status fields and an
 * InfoModelData payload in data, which has no default value.
 */
package com.syrinor.onlinehospital.ui.core.ui.user.model

import com.google.gson.annotations.SerializedName

data class InfoModel(
    @SerializedName("msg")
    val msg: String = "",
    @SerializedName("times")
    val times: String = "",
    @SerializedName("code")
    val code: Int = 0,
    @SerializedName("data")
    val data: InfoModelData,
    @SerializedName("success")
    val success: Boolean = false
) {
    override fun toString(): String {
        return "UserInfoModel(msg='$msg', times='$times', code=$code, data=$data, success=$success)"
    }
}
