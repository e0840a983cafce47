/*
 * Holds one comment as Gson maps it from JSON; each field is a string that defaults to empty when
 * built in Kotlin without it.
 */
package com.syrinor.onlinehospital.ui.core.ui.moments.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class MomentsCommentsItem(
    @SerializedName("criticismContent")
    val criticismContent: String = "",

    @SerializedName("baseUserId")
    val baseUserId: String = "",

    @SerializedName("username")
    val username: String = "",

    @SerializedName("headImg")
    val headImg: String = ""
) : Serializable {
    override fun toString(): String {
        // Replaces the generated toString and puts single quotes around each string value.
        return "MomentsCommentsItem(criticismContent='$criticismContent', baseUserId='$baseUserId', username='$username', headImg='$headImg')"
    }
}
