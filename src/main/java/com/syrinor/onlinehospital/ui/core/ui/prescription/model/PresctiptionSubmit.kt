/*
 * Response wrapper for submitting a prescription, pairing the status fields msg, times, code and
 * success with a non-null PresctiptionSubmitData body.
 */
package com.syrinor.onlinehospital.ui.core.ui.prescription.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

//  提交处方接口返回
data class PresctiptionSubmit(
    @SerializedName("msg")
    val msg: String = "",
    @SerializedName("times")
    val times: String = "",
    @SerializedName("code")
    val code: Int = 0,
    @SerializedName("data")
    val data: PresctiptionSubmitData,
    @SerializedName("success")
    val success: Boolean = false
) : Serializable {
    /**
     * The text form lists msg, times, code, data and success, and data is shown through
     * PresctiptionSubmitData's own toString.
     */
    override fun toString(): String {
        return "PrescriptionDetailModel(msg='$msg', times='$times', code=$code, data=$data, success=$success)"
    }
}
