/*
 * Holds one dictionary response: msg, code, success and times around a nullable list of
 * DictionaryItem in data.
 */
package com.syrinor.onlinehospital.ui.common.ui.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.ArrayList

/**
 * As data has no default, there is no no-argument constructor, and the other defaults apply only
 * to calls made from Kotlin.
 */
data class DictionaryModel(
    @SerializedName("msg")
    val msg: String = "",
    @SerializedName("times")
    val times: String = "",
    @SerializedName("code")
    val code: Int = 0,
    @SerializedName("data")
    val data: ArrayList<DictionaryItem>?,
    @SerializedName("success")
    val success: Boolean = false
) : Serializable {
    override fun toString(): String {
        return "DictionaryModel(msg='$msg', times='$times', code=$code, data=$data, success=$success)"
    }
}
