/*
 * Wraps one inquiry-detail response: message, time, code and success flag around a detail payload,
 * each bound to its JSON key by SerializedName.
 */
package com.syrinor.onlinehospital.ui.core.ui.user.model

import com.google.gson.annotations.SerializedName

data class InquiryDetailModel (

    @SerializedName("msg"     ) val msg     : String      = "",
    @SerializedName("times"   ) val times   : String      = "",
    @SerializedName("code"    ) val code    : Int         = 0,
    @SerializedName("data"    ) val data    : InquiryDetailModelData,
    @SerializedName("success" ) val success : Boolean     = false

) {
    /**
     * Includes the nested data through its own toString.
     */
    override fun toString(): String {
        return "InquiryDetailModel(" +
            "msg=$msg, times=$times, code=$code, data=$data, success=$success)"
    }
}
