/*
 * Gson-mapped upload result wrapping UploadModelData with a message and success flag.
 */
package com.syrinor.onlinehospital.base.model

import com.google.gson.annotations.SerializedName

data class UploadModel(
    @SerializedName("msg")
    val msg: String = "",
    @SerializedName("data")
    val data: UploadModelData,
    @SerializedName("success")
    val success: Boolean = false
) {
    /**
     * Output is labelled UploadApi, not the class name.
     */
    override fun toString(): String {
        return "UploadApi(msg='$msg', data=$data, success=$success)"
    }
}
