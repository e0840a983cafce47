/*
 * Wraps a like list response with the same status fields as CommentListModel.
 */
package com.hc.hospital.doctor.ui.moments.model

import com.google.gson.annotations.SerializedName

/**
 * data is nullable and has no default, so it must be passed when constructing and checked for null
 * before use.
 */
data class LikeListModel(

    @SerializedName("msg")
    val msg: String = "",

    @SerializedName("times")
    val times: String = "",

    @SerializedName("code")
    val code: Int = 0,

    @SerializedName("data")
    val data: List<LikeListDataItem>?,

    @SerializedName("success")
    val success: Boolean = false
)
