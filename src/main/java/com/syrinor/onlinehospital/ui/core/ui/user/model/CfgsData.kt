/*
 * Serializable configuration holding caUsed as a string, so it can be placed in a Bundle or Intent
 * extra.
 */
package com.syrinor.onlinehospital.ui.core.ui.user.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class CfgsData(
    /**
     * 是否使用认证
     */
    @SerializedName("caUsed")
    val caUsed: String = ""
) : Serializable {

    override fun toString(): String {
        return "CfgsData(caUsed='$caUsed')"
    }
}
