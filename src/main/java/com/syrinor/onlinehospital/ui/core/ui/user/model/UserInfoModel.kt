/*
 * Maps a response envelope's JSON keys to properties through Gson's SerializedName. Direct
 * construction must supply data, since only the other four have defaults.
 */
package com.syrinor.onlinehospital.ui.core.ui.user.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class UserInfoModel(
    @SerializedName("msg") val msg : String = "",
    @SerializedName("times") val times : String = "",
    @SerializedName("code") val code : Int = 0,
    @SerializedName("data") val data : UserInfoModelData,
    @SerializedName("success") val success : Boolean = false
) : Serializable {
    /**
     * The text is labelled LoginModel and embeds data through that object's own toString.
     */
    override fun toString(): String {
        return "LoginModel(msg='$msg', times='$times', code=$code, data=$data, success=$success)"
    }
}
