/*
 * Holds the sign payload parsed by Gson: a user token, an integer sdkappid and a user id,
 * defaulting to empty or zero.
 */
package com.syrinor.onlinehospital.ui.core.ui.video.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class VideoSignData(
        @SerializedName("userToken")
        val userToken: String = "",

        @SerializedName("sdkappid")
        val sdkappid: Int = 0,

        @SerializedName("userId")
        val userId: String = ""
) : Serializable
