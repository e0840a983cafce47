/*
 * Puts one detail record inside a response envelope: msg, times, code and success, with the record
 * in data.
 */
package com.syrinor.onlinehospital.ui.core.ui.consult.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * data has no default, so no no-argument constructor is generated, and Gson skips the declared
 * defaults for absent keys.
 */
data class CheckDetailModel(

    @SerializedName("msg")
    val msg: String = "",

    @SerializedName("times")
    val times: String = "",

    @SerializedName("code")
    val code: Int = 0,

    @SerializedName("data")
    val data: CheckDetailData,

    @SerializedName("success")
    val success: Boolean = false
) : Serializable {
    override fun toString(): String {
        return "CheckDetailModel(msg='$msg', times='$times', code=$code, data=$data, success=$success)"
    }
}
