/*
 * Wraps a server reply with msg, times, code and success around a VideoSignData payload; data has
 * no default, so code that builds one must supply it.
 */
package com.syrinor.onlinehospital.ui.core.ui.video.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class VideoSignModel(
        @SerializedName("msg")
        val msg: String = "",

        @SerializedName("times")
        val times: String = "",

        @SerializedName("code")
        val code: Int = 0,

        @SerializedName("data")
        val data: VideoSignData,

        @SerializedName("success")
        val success: Boolean = false
) : Serializable
