package com.syrinor.onlinehospital.ui.core.ui.moments.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Writing this out also requires MomentsRecordsItem to be Serializable; records may be null.
 */
data class MomentsData(
    @SerializedName("total")
    val total: Int = 0,

    @SerializedName("current")
    val current: Int = 0,

    @SerializedName("pages")
    val pages: Int = 0,

    @SerializedName("size")
    val size: Int = 0,

    @SerializedName("records")
    val records: List<MomentsRecordsItem>?
) : Serializable
