/*
 * A single diagnosis entry, a code and its text, both defaulting to empty strings. It is
 * `Serializable` for passing between screens.
 */
package com.syrinor.onlinehospital.ui.core.ui.prescription.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class DiagnosisListRecordsItem(

        @field:SerializedName("diagnosisCode")
	val diagnosisCode: String = "",

        @field:SerializedName("diagnosis")
	val diagnosis: String = ""
) : Serializable {
        override fun toString(): String {
                return "DiagnosisListRecordsItem(diagnosisCode='$diagnosisCode', diagnosis='$diagnosis')"
        }
}
