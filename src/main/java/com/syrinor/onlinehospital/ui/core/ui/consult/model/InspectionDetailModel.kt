/*
 * Holds a server response envelope whose fields Gson fills from the JSON keys msg, times, code,
 * data and success; data carries the record payload.
 */
package com.syrinor.onlinehospital.ui.core.ui.consult.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class InspectionDetailModel(
    @SerializedName("msg") val msg: String = "",
    @SerializedName("times") val times: String = "",
    @SerializedName("code") val code: Int = 0,
    @SerializedName("data") val data: InspectionDetailData,
    @SerializedName("success") val success: Boolean = false
) : Serializable {

    /**
     * Replaces the toString Kotlin generates for data classes.
     */
    override fun toString(): String {
        return "InspectionDetailModel(msg='$msg', times='$times', code=$code, data=$data, success=$success)"
    }
}
