/*
 * Puts one page of list results inside the same response envelope used for details: msg, times,
 * code and success.
 */
package com.syrinor.onlinehospital.ui.core.ui.consult.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class CheckListModel(

    @SerializedName("msg")
    val msg: String = "",

    @SerializedName("times")
    val times: String = "",

    @SerializedName("code")
    val code: Int = 0,

    @SerializedName("data")
    val data: CheckListData,

    @SerializedName("success")
    val success: Boolean = false
) : Serializable {
    /**
     * Prints under the label InspectionListModel, and nests the page text from data.
     */
    override fun toString(): String {
        return "InspectionListModel(msg='$msg', times='$times', code=$code, data=$data, success=$success)"
    }
}
