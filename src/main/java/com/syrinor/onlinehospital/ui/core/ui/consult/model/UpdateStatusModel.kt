/*
 * Gson fills these fields from JSON by annotated name, data read as a string; all-default
 * parameters cover absent keys.
 */
package com.syrinor.onlinehospital.ui.core.ui.consult.model

import com.google.gson.annotations.SerializedName

data class UpdateStatusModel(
    @SerializedName("msg")
    val msg: String = "",
    @SerializedName("times")
    val times: String = "",
    @SerializedName("code")
    val code: Int = 0,
    @SerializedName("data")
    val data: String = "",
    @SerializedName("success")
    val success: Boolean = false
)
