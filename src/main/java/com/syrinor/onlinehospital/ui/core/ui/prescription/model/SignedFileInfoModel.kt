/*
 * Pairs a SignedFileInfoData with the msg, times, code and success envelope; data has no default
 * and must be passed when constructing.
 */
package com.syrinor.onlinehospital.ui.core.ui.prescription.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class SignedFileInfoModel(
    @SerializedName("msg") val msg: String = "",
    @SerializedName("times") val times: String = "",
    @SerializedName("code") val code: Int = 0,
    @SerializedName("data") val data: SignedFileInfoData,
    @SerializedName("success") val success: Boolean = false
) : Serializable{
    /**
     * Shows data through the data class's generated toString, listing both file fields.
     */
    override fun toString(): String {
        return "DrugModel(msg='$msg', times='$times', code=$code, data=$data, success=$success)"
    }
}
