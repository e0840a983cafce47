/*
 * Carries one page of suggestion records with total, current, pages and size paging counters;
 * records is nullable and has no default.
 */
package com.syrinor.onlinehospital.ui.core.ui.prescription.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class SuggestListData(
    @SerializedName("total") val total: Int = 0,
    @SerializedName("current") val current: Int = 0,
    @SerializedName("pages") val pages: Int = 0,
    @SerializedName("size") val size: Int = 0,
    @SerializedName("records") val records: List<SuggestListRecordsItem>?
) : Serializable
