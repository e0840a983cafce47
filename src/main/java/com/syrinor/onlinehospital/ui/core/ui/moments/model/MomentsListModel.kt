/*
 * Wraps a paged list response, with msg, times, code and success around a MomentsData page that
 * carries total, current, pages, size and nullable records.
 */
package com.syrinor.onlinehospital.ui.core.ui.moments.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class MomentsListModel(
    @SerializedName("msg")
    val msg: String = "",

    @SerializedName("times")
    val times: String = "",

    @SerializedName("code")
    val code: Int = 0,

    @SerializedName("data")
    val data: MomentsData,

    @SerializedName("success")
    val success: Boolean = false
) : Serializable {
    override fun toString(): String {
        // data prints through MomentsData's generated toString, so each record appears through its
        // own toString.
        return "MomentsListModel(msg='$msg', times='$times', code=$code, data=$data, success=$success)"
    }
}
