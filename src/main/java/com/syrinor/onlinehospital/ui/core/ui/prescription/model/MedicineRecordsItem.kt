/*
 * Holds one medicine line read from JSON by Gson, with each field mapped from the key in its
 * @SerializedName and every value kept as a String that defaults to empty. Implementing
 * Serializable lets an instance travel through Java serialization.
 */
package com.syrinor.onlinehospital.ui.core.ui.prescription.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class MedicineRecordsItem(
        @SerializedName("dosageUnit")
        val dosageUnit: String = "",

        @SerializedName("price")
        val price: String = "",

        @SerializedName("id")
        val id: String = "",

        @SerializedName("drugName")
        val drugName: String = "",

        @SerializedName("drugId")
        val drugId: String = "",

        @SerializedName("spec")
        val spec: String = "",

        @SerializedName("drugDoseUnitOptions")
        val drugDoseUnitOptions: String = "",

        @SerializedName("doseUnit")
        val doseUnit: String = ""
) : Serializable {
    /**
     * Replaces the generated data-class string, leaving out drugDoseUnitOptions and printing price
     * without quotes.
     */
    override fun toString(): String {
        return "DrugRecordsItem(dosageUnit='$dosageUnit'," +
                "id='$id', price=$price, drugName='$drugName', drugId='$drugId', spec='$spec', doseUnit='$doseUnit')"
    }
}
