/*
 * Holds one user who liked a moment, as Gson maps it from JSON; it has the comment item's fields
 * without the text.
 */
package com.syrinor.onlinehospital.ui.core.ui.moments.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class MomentsLikesItem(
    @SerializedName("baseUserId")
    val baseUserId: String = "",

    @SerializedName("username")
    val username: String = "",

    @SerializedName("headImg")
    val headImg: String = ""
) : Serializable {
    override fun toString(): String {
        // Example: MomentsLikesItem("7", "x", "") prints MomentsLikesItem(baseUserId='7',
        // username='x', headImg='').
        return "MomentsLikesItem(baseUserId='$baseUserId', username='$username', headImg='$headImg')"
    }
}
