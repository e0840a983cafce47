/*
 * Wraps a SuggestListData page in a response envelope of msg, times, code and success, read from
 * matching JSON keys.
 */
package com.syrinor.onlinehospital.ui.core.ui.prescription.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class SuggestListModel(
    @SerializedName("msg") val msg: String = "",
    @SerializedName("times") val times: String = "",
    @SerializedName("code") val code: Int = 0,
    @SerializedName("data") val data: SuggestListData,
    @SerializedName("success") val success: Boolean = false
) : Serializable{

    /**
     * Shows data through SuggestListData's generated toString, which lists every record, so long
     * pages give long output.
     */
    override fun toString(): String {
        return "SuggestListModel(msg='$msg', times='$times', code=$code, data=$data, success=$success)"
    }
}
