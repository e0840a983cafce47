/*
 * Wraps a drug list response, mapping status fields and the nested MedicineData page.
 */
package com.syrinor.onlinehospital.ui.core.ui.prescription.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Callers reach the drug records through data.records.
 */
data class MedicineModel (
        @SerializedName("msg") val msg: String = "",
        @SerializedName("times") val times: String = "",
        @SerializedName("code") val code: Int = 0,
        @SerializedName("data") val data: MedicineData,
        @SerializedName("success") val success: Boolean = false
) : Serializable {
        /**
         * Prints data through MedicineData's own toString, giving one nested line labelled
         * DrugModel.
         */
        override fun toString(): String {
                return "DrugModel(msg='$msg', times='$times', code=$code, data=$data, success=$success)"
        }
}
