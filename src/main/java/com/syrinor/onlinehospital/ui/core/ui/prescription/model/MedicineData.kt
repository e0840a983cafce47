/*
 * Holds one page of a paged drug list that Gson reads from the keys in each annotation.
 */
package com.syrinor.onlinehospital.ui.core.ui.prescription.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Callers must null-check both records and each of its items.
 */
data class MedicineData(
    @SerializedName("total") val total: Int = 0,
    @SerializedName("current") val current: Int = 0,
    @SerializedName("pages") val pages: Int = 0,
    @SerializedName("size") val size: Int = 0,
    @SerializedName("records") val records: List<MedicineRecordsItem?>?
) : Serializable {
    /**
     * The printed label reads DrugData.
     */
    override fun toString(): String {
        return "DrugData(total=$total, current=$current, pages=$pages, size=$size, records=$records)"
    }
}
