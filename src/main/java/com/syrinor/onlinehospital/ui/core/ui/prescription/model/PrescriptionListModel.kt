/*
 * Response wrapper for the prescription list call, putting the msg, times, code and success status
 * fields around a PrescriptionListData page, with JSON keys bound by @SerializedName.
 */
package com.syrinor.onlinehospital.ui.core.ui.prescription.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

//  处方列表接口返回
data class PrescriptionListModel(
    @SerializedName("msg")
    val msg: String = "",
    @SerializedName("times")
    val times: String = "",
    @SerializedName("code")
    val code: Int = 0,
    @SerializedName("data")
    val data: PrescriptionListData,
    @SerializedName("success")
    val success: Boolean = false
) : Serializable {
    /**
     * The text form includes every property, and data is rendered through PrescriptionListData's
     * generated toString.
     */
    override fun toString(): String {
        return "PrescriptionListModel(msg='$msg', times='$times', code=$code, data=$data, success=$success)"
    }
}
