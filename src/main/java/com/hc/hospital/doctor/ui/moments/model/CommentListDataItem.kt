/*
 * Holds one comment, with Gson filling each field from the JSON key in its SerializedName
 * annotation.
 */
package com.hc.hospital.doctor.ui.moments.model

import com.google.gson.annotations.SerializedName

/**
 * All fields are strings, so createTime arrives unparsed.
 */
data class CommentListDataItem(

    @SerializedName("headImg")
    val headImg: String = "",

    @SerializedName("criticismContent")
    val criticismContent: String = "",

    @SerializedName("baseUserId")
    val baseUserId: String = "",

    @SerializedName("username")
    val username: String = "",

    @SerializedName("createTime")
    val createTime: String = ""
)
