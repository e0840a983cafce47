/*
 * Holds one page of inspection records with its paging counters (total, current, pages, size),
 * each bound to the JSON key in its SerializedName.
 */
package com.syrinor.onlinehospital.ui.core.ui.consult.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * records is declared nullable, so readers must handle null as well as an empty list.
 */
data class InspectionListData (

    @field:SerializedName("total")
    val total: Int = 0,

    @field:SerializedName("current")
    val current: Int = 0,

    @field:SerializedName("pages")
    val pages: Int = 0,

    @field:SerializedName("size")
    val size: Int = 0,

    @field:SerializedName("records")
    val records: List<InspectionListRecordsItem>?
): Serializable
