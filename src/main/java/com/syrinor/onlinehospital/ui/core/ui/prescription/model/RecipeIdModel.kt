/*
 * Wraps a RecipeIdData in a response envelope of msg, times, code and success, each read from the
 * JSON key of the same name.
 */
package com.syrinor.onlinehospital.ui.core.ui.prescription.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class RecipeIdModel(
    @SerializedName("msg") val msg: String = "",
    @SerializedName("times") val times: String = "",
    @SerializedName("code") val code: Int = 0,
    @SerializedName("data") val data: RecipeIdData,
    @SerializedName("success") val success: Boolean = false
) : Serializable{
    /**
     * Shows data through RecipeIdData's shortened toString.
     */
    override fun toString(): String {
        return "RecipeIdModel(msg='$msg', times='$times', code=$code, data=$data, success=$success)"
    }
}
