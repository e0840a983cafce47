/*
 * Paging envelope for the prescription list: total, current, pages and size counts plus the page's
 * records.
 */
package com.syrinor.onlinehospital.ui.core.ui.prescription.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * records is nullable, so readers must handle a null list, while the counts default to 0.
 */
data class PrescriptionListData(
    @SerializedName("total")
    val total: Int = 0,
    @SerializedName("current")
    val current: Int = 0,
    @SerializedName("pages")
    val pages: Int = 0,
    @SerializedName("size")
    val size: Int = 0,
    @SerializedName("records")
    val records: List<PrescriptionListRecordsItem>?
) : Serializable
