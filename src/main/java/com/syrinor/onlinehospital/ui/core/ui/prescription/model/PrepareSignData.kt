package com.syrinor.onlinehospital.ui.core.ui.prescription.model

import com.google.gson.annotations.SerializedName

//  处方数据预签名接口返回类
data class PrepareSignData(
    @SerializedName("content")
    val content: PrepareSignContent,
    @SerializedName("message")
    val message: String = "",
    @SerializedName("transactionNo")
    val transactionNo: String = "",
    @SerializedName("success")
    val success: Boolean
)
