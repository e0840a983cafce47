/*
 * Holds a prescription payload read from JSON through Gson keys: inquiry, diagnostic-result and
 * recipe ids, plus the integer fields canPrescribeApp and recipeStatus.
 */
package com.syrinor.onlinehospital.ui.core.ui.prescription.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class RecipeIdData(
    @SerializedName("canPrescribeApp") val canPrescribeApp: Int = 0,
    @SerializedName("inquiryId") val inquiryId: String = "",
    @SerializedName("patientDiagnosticResultId") val patientDiagnosticResultId: String = "",
    @SerializedName("recipeId") val recipeId: String = "",
    @SerializedName("recipeStatus") val recipeStatus: Int = 0
) : Serializable{

    /**
     * Prints only canPrescribeApp, under the label canPrescribe, and recipeId, so the other three
     * fields never appear in logged output.
     */
    override fun toString(): String {
        return "RecipeIdData(canPrescribe=$canPrescribeApp, recipeId='$recipeId')"
    }
}
