/*
 * Holds one page of inquiry orders: total, current page, page count, page size and that page's
 * records.
 */
package com.syrinor.onlinehospital.ui.core.ui.user.model

import java.io.Serializable

import com.google.gson.annotations.SerializedName

/**
 * Java serialization also writes each records item; records may be null.
 */
data class InquiryOrderData(

    @SerializedName("total")
    val total: Int = 0,
    @SerializedName("current")
    val current: Int = 0,
    @SerializedName("pages")
    val pages: Int = 0,
    @SerializedName("size")
    val size: Int = 0,
    @SerializedName("records")
    val records: List<InquiryOrderRecordsItem>?

    ) : Serializable {

    override fun toString(): String {
        return "InquiryOrderData(total=$total, current=$current, pages=$pages, size=$size, records=$records)"
    }
}
