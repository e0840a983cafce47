/*
 * Wraps a sign-manager response: message, time, code and success flag around a
 * SignManagerModelData payload, each bound to its JSON key.
 */
package com.syrinor.onlinehospital.ui.core.ui.user.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class SignManagerModel (
    @SerializedName("msg"     ) val msg     : String = "",
    @SerializedName("times"   ) val times   : String = "",
    @SerializedName("code"    ) val code    : Int    = 0,
    @SerializedName("data"    ) val data    : SignManagerModelData,
    @SerializedName("success" ) val success : Boolean = false
): Serializable {

    /**
     * Prints every property, with data rendered by its own toString.
     */
    override fun toString(): String {
        return "LoginModel(msg='$msg', times='$times', code=$code, data=$data, success=$success)"
    }
}
