/*
 * One page of customer-service results: four paging counters that default to 0, plus the records
 * on that page.
 */
package com.syrinor.onlinehospital.ui.core.ui.consult.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class CusomterServiceData(
    @field:SerializedName("total")
    val total: Int = 0,
    @field:SerializedName("current")
    val current: Int = 0,
    @field:SerializedName("pages")
    val pages: Int = 0,
    @field:SerializedName("size")
    val size: Int = 0,
    @field:SerializedName("records")
    val records: List<CustomerServiceModel>?
):Serializable
