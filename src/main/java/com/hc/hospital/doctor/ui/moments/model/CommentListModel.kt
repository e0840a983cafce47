/*
 * Wraps a comment list response: status fields around a list of CommentListDataItem entries.
 */
package com.hc.hospital.doctor.ui.moments.model

import com.google.gson.annotations.SerializedName

/**
 * data is nullable and has no default, so callers must pass it when constructing and handle null
 * when reading.
 */
data class CommentListModel(

    @SerializedName("msg")
    val msg: String = "",

    @SerializedName("times")
    val times: String = "",

    @SerializedName("code")
    val code: Int = 0,

    @SerializedName("data")
    val data: List<CommentListDataItem>?,

    @SerializedName("success")
    val success: Boolean = false
)
