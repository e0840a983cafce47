/*
 * Wraps a detail response, with the status fields msg, times, code and success around a
 * MomentsDetailData payload that is non-null in Kotlin and has no default.
 */
package com.syrinor.onlinehospital.ui.core.ui.moments.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class MomentsDetailModel(
    @SerializedName("msg")
    val msg: String = "",

    @SerializedName("times")
    val times: String = "",

    @SerializedName("code")
    val code: Int = 0,

    @SerializedName("data")
    val data: MomentsDetailData,

    @SerializedName("success")
    val success: Boolean = false
) : Serializable {
    override fun toString(): String {
        // The nested data prints through MomentsDetailData's generated toString.
        return "MomentsDetailModel(msg='$msg', times='$times', code=$code, data=$data, success=$success)"
    }
}
