/*
 * Gson fills these fields from JSON by annotated name, data as an integer; defaults cover absent
 * keys, since every field has one.
 */
package com.syrinor.onlinehospital.ui.core.ui.consult.model

import com.google.gson.annotations.SerializedName

data class UnreadModel(
    @SerializedName("msg")
    val msg: String = "",
    @SerializedName("times")
    val times: String = "",
    @SerializedName("code")
    val code: Int= 0,
    @SerializedName("data")
    val data: Int= 0,
    @SerializedName("success")
    val success: Boolean= false
)
