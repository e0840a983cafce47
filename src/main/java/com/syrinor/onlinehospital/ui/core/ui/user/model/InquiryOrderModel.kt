/*
 * Wraps the inquiry-order list response, nesting one page of orders in data beside the message,
 * time, code and success flag.
 */
package com.syrinor.onlinehospital.ui.core.ui.user.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Its InquiryOrderData payload also implements Serializable.
 */
data class InquiryOrderModel(

    @SerializedName("msg")
    val msg: String = "",
    @SerializedName("times")
    val times: String = "",
    @SerializedName("code")
    val code: Int = 0,
    @SerializedName("data")
    val data: InquiryOrderData,
    @SerializedName("success")
    val success: Boolean = false

) :Serializable{
    override fun toString(): String {
        return "InquiryOrderModel(msg='$msg', times='$times', code=$code, data=$data, success=$success)"
    }
}
