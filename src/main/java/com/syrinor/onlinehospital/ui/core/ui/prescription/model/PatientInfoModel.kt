/*
 * Wraps a patient-info reply: msg, times, code and success describe the response, while data holds
 * the PatientInfoData.
 */
package com.syrinor.onlinehospital.ui.core.ui.prescription.model

import com.google.gson.annotations.SerializedName

data class PatientInfoModel(
	@SerializedName("msg")
	val msg: String = "",

	@SerializedName("times")
	val times: String = "",

	@SerializedName("code")
	val code: Int = 0,

	@SerializedName("data")
	val data: PatientInfoData,

	@SerializedName("success")
	val success: Boolean = false
)
