/*
 * Holds one user who liked an item, with Gson mapping each field from the key named in
 * SerializedName.
 */
package com.hc.hospital.doctor.ui.moments.model

import com.google.gson.annotations.SerializedName

data class LikeListDataItem(

    @SerializedName("headImg")
    val headImg: String = "",

    @SerializedName("baseUserId")
    val baseUserId: String = "",

    @SerializedName("username")
    val username: String = ""
)
