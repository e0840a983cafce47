/*
 * Wraps a sign-preparation reply in the msg, times, code and success envelope, with its payload
 * held in data as PrepareSignData.
 */
package com.syrinor.onlinehospital.ui.core.ui.prescription.model

import com.google.gson.annotations.SerializedName

data class PrepareSign(
		@SerializedName("msg")
		val msg: String = "",

		@SerializedName("times")
		val times: String = "",

		@SerializedName("code")
		val code: Int = 0,

		@SerializedName("data")
		val data: PrepareSignData,

		@SerializedName("success")
		val success: Boolean = false
)
