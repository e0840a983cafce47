/*
 * Gson-mapped response envelope whose data field holds an ApkUpdateData, alongside the msg, times,
 * code and success status fields.
 */
package com.syrinor.onlinehospital.ui.core.ui.user.model

import com.google.gson.annotations.SerializedName

data class ApkUpdateModel(
    @SerializedName("msg")
    val msg: String = "",
    @SerializedName("times")
    val times: String = "",
    @SerializedName("code")
    val code: Int = 0,
    @SerializedName("data")
    val data: ApkUpdateData,
    @SerializedName("success")
    val success: Boolean = false
) {
    override fun toString(): String {
        return "UserInfoModel(msg='$msg', times='$times', code=$code, data=$data, success=$success)"
    }
}
