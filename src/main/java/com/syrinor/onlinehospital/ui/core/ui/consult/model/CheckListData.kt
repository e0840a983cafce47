/*
 * Describes one page of list results: total, current, pages and size counters, plus the records on
 * that page.
 */
package com.syrinor.onlinehospital.ui.core.ui.consult.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * records is nullable, so it can be null when the key is absent. Check it before iterating.
 */
data class CheckListData(
    @SerializedName("total")
    val total: Int = 0,

    @SerializedName("current")
    val current: Int = 0,

    @SerializedName("pages")
    val pages: Int = 0,

    @SerializedName("size")
    val size: Int = 0,

    @SerializedName("records")
    val records: List<CheckListRecordsItem>?
) : Serializable {
    /**
     * Prints under the label InspectionListData, not the class name.
     */
    override fun toString(): String {
        return "InspectionListData(total=$total, current=$current, pages=$pages, size=$size, records=$records)"
    }
}
