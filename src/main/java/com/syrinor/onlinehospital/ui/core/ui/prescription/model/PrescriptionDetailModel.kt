/*
 * Response wrapper for the prescription detail call, holding the status fields msg, times, code
 * and success, plus recipeNum and a non-null PrescriptionDetailData body, each bound to its JSON
 * key by @SerializedName.
 */
package com.syrinor.onlinehospital.ui.core.ui.prescription.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

//  处方明细接口返回
data class PrescriptionDetailModel(
    @SerializedName("msg")
    val msg: String = "",
    @SerializedName("times")
    val times: String = "",
    @SerializedName("code")
    val code: Int = 0,
    @SerializedName("recipeNum")
    val recipeNum: String = "",
    @SerializedName("data")
    val data: PrescriptionDetailData,
    @SerializedName("success")
    val success: Boolean = false
) : Serializable {
    /**
     * The text form leaves out recipeNum, and data appears through its own toString.
     */
    override fun toString(): String {
        return "PrescriptionDetailModel(msg='$msg', times='$times', code=$code, data=$data, success=$success)"
    }
}
