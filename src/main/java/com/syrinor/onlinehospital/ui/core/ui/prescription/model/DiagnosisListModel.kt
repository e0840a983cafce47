/*
 * Gson-mapped response envelope wrapping a `DiagnosisListData` page with code, message, success
 * flag and timestamp. It is `Serializable` so it can be put in a `Bundle` or `Intent`.
 */
package com.syrinor.onlinehospital.ui.core.ui.prescription.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class DiagnosisListModel(

        @field:SerializedName("msg")
        val msg: String = "",

        @field:SerializedName("times")
        val times: String = "",

        @field:SerializedName("code")
        val code: Int = 0,

		@field:SerializedName("data")
		val data: DiagnosisListData,

        @field:SerializedName("success")
        val success: Boolean = false
) : Serializable {
        /**
         * Wraps string fields in single quotes, which the generated data-class form does not do.
         */
        override fun toString(): String {
                return "DiagnosisListModel(msg='$msg', times='$times', code=$code, data=$data, success=$success)"
        }
}
