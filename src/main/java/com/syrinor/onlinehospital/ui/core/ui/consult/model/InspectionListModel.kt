/*
 * Holds the response envelope for a paged inspection list: data wraps one InspectionListData page,
 * while msg, times, code and success bind to their SerializedName keys.
 */
package com.syrinor.onlinehospital.ui.core.ui.consult.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class InspectionListModel (

    @field:SerializedName("msg")
    val msg: String = "",

    @field:SerializedName("times")
    val times: String = "",

    @field:SerializedName("code")
    val code: Int = 0,

    @field:SerializedName("data")
    val data: InspectionListData,

    @field:SerializedName("success")
    val success: Boolean = false
): Serializable {
    /**
     * Text covers every property, with data expanded through InspectionListData's generated
     * data-class toString.
     */
    override fun toString(): String {
        return "InspectionListModel(msg='$msg', times='$times', code=$code, data=$data, success=$success)"
    }
}
