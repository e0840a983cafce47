/*
 * Carries a patient's details as Gson reads them from the JSON keys named in each @SerializedName.
 */
package com.syrinor.onlinehospital.ui.core.ui.prescription.model

import com.google.gson.annotations.SerializedName

/**
 * Numbers default to 0 and text to empty strings, and because every parameter has a default,
 * Kotlin also provides a no-argument constructor.
 */
data class PatientInfoData(
        @SerializedName("sex")
        val sex: Int = 0,

        @SerializedName("name")
        val name: String = "",

        @SerializedName("mobile")
        val mobile: String = "",

        @SerializedName("cardTypeCode")
        val cardTypeCode: String = "",

        @SerializedName("id")
        val id: String = "",

        @SerializedName("addr")
        val addr: String = "",

        @SerializedName("age")
        val age: Int = 0,

        @SerializedName("ageMonth")
        val ageMonth: Int = 0,

        @SerializedName("cardNumber")
        val cardNumber: String = ""
)
