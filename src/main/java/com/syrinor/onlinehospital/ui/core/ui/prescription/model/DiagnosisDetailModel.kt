/*
 * Gson-mapped envelope for a diagnosis detail response: a status code, success flag, message and
 * timestamp string around a `DiagnosisDetailModelData` payload.
 */
package com.syrinor.onlinehospital.ui.core.ui.prescription.model

import com.google.gson.annotations.SerializedName

data class DiagnosisDetailModel(

	@field:SerializedName("code")
	val code: Int,

	@field:SerializedName("data")
	val data: DiagnosisDetailModelData,

	@field:SerializedName("msg")
	val msg: String,

	@field:SerializedName("success")
	val success: Boolean,

	@field:SerializedName("times")
	val times: String
)
