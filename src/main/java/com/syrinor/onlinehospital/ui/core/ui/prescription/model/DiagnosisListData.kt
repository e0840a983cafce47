/*
 * One page of diagnosis results, with total, current page, page count and page size. `records` is
 * nullable, so callers must handle a missing list.
 */
package com.syrinor.onlinehospital.ui.core.ui.prescription.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class DiagnosisListData(


        @field:SerializedName("total")
        val total: Int = 0,

        @field:SerializedName("current")
		val current: Int = 0,

        @field:SerializedName("pages")
        val pages: Int = 0,

        @field:SerializedName("size")
        val size: Int = 0,

		@field:SerializedName("records")
		val records: List<DiagnosisListRecordsItem>?
) : Serializable
