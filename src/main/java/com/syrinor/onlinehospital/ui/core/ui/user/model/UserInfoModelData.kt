/*
 * Holds a user's profile read from JSON by Gson, with each property bound to the key in its
 * SerializedName annotation, and can be passed between components through Java serialization.
 */
package com.syrinor.onlinehospital.ui.core.ui.user.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Every property except cfgs defaults to an empty string when built from Kotlin; cfgs has no
 * default, so callers must supply it, and it must itself be serializable.
 */
data class UserInfoModelData(
    @SerializedName("headImg")
    val headImg: String = "",
    @SerializedName("proJobCode")
    val proJobCode: String = "",
    @SerializedName("proTypeCode")
    val proTypeCode: String = "",
    @SerializedName("type")
    val type: String = "",
    @SerializedName("orgId")
    val orgId: String = "",
    @SerializedName("token")
    val token: String = "",
    @SerializedName("typeCode")
    val typeCode: String = "",
    @SerializedName("actualName")
    val actualName: String = "",
    @SerializedName("mobilePhone")
    val mobilePhone: String = "",
    @SerializedName("id")
    val id: String = "",
    @SerializedName("email")
    val email: String = "",
    @SerializedName("cfgs")
    val cfgs: CfgsData,
    @SerializedName("username")
    val username: String = ""
) : Serializable {
    /**
     * The text lists every property except cfgs, under the label LoginData.
     */
    override fun toString(): String {
        return "LoginData(headImg='$headImg', proJobCode='$proJobCode', proTypeCode='$proTypeCode', type='$type', orgId='$orgId', token='$token', typeCode='$typeCode', actualName='$actualName', mobilePhone='$mobilePhone', id='$id', email='$email', username='$username')"
    }
}
