/*
 * Models a response envelope that pairs a code, message, success flag and times with one
 * TMCTreeModelData root, filled by Gson.
 */
package com.syrinor.onlinehospital.ui.core.ui.prescription.model

import com.google.gson.annotations.SerializedName

data class TMCTreeModel(

	@SerializedName("code")
	val code: Int,

	@SerializedName("data")
	val data: TMCTreeModelData,

	@SerializedName("msg")
	val msg: String,

	@SerializedName("success")
	val success: Boolean,

	@SerializedName("times")
	val times: String
) {

	/**
	 * Prints data through its own toString, so the whole nested tree is included.
	 */
	override fun toString(): String {
		return "TMCTreeModel(code=$code, `data`=$data, msg='$msg', success=$success, times='$times')"
	}
}
