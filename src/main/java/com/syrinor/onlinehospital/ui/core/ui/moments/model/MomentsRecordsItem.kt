/*
 * Holds one moments record mapped from JSON by Gson, each property bound to its JSON key by
 * @SerializedName. It is Serializable, so a record can pass through Java serialization. Only the
 * like flag and the like and comment counts are var, so a held record can be updated in place.
 */
package com.syrinor.onlinehospital.ui.core.ui.moments.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * imgUrls is the only property without a default, so every constructor call must pass it, even if
 * only as null.
 */
data class MomentsRecordsItem(
    @SerializedName("modifiedUserName")
    val modifiedUserName: String = "",
    @SerializedName("modifiedTime")
    val modifiedTime: String = "",
    @SerializedName("createUserId")
    val createUserId: String = "",
    @SerializedName("headImg")
    val headImg: String = "",
    @SerializedName("clickLike")
    var clickLike: Boolean = false,
    @SerializedName("imgUrls")
    val imgUrls: List<String>?,
    @SerializedName("createUserName")
    val createUserName: String = "",
    @SerializedName("content")
    val content: String = "",
    @SerializedName("likeNum")
    var likeNum: Int = 0,
    @SerializedName("commentNum")
    var commentNum: Int = 0,
    @SerializedName("actualName")
    val actualName: String = "",
    @SerializedName("modifiedUserId")
    val modifiedUserId: String = "",
    @SerializedName("isDeleted")
    val isDeleted: String = "",
    @SerializedName("createTime")
    val createTime: String = "",
    @SerializedName("hospitalId")
    val hospitalId: String = "",
    @SerializedName("doctorId")
    val doctorId: String = "",
    @SerializedName("id")
    val id: String = ""
): Serializable {
    /**
     * This override replaces the generated toString, so a new constructor property will not be
     * printed until it is added here by hand.
     */
    override fun toString(): String {
        // String values are wrapped in single quotes so empty strings stay visible, while imgUrls
        // prints as the list's own text or as null.
        return "MomentsRecordsItem(modifiedUserName='$modifiedUserName', modifiedTime='$modifiedTime', createUserId='$createUserId', headImg='$headImg', clickLike=$clickLike, imgUrls=$imgUrls, createUserName='$createUserName', content='$content', likeNum=$likeNum, commentNum=$commentNum, actualName='$actualName', modifiedUserId='$modifiedUserId', isDeleted='$isDeleted', createTime='$createTime', hospitalId='$hospitalId', doctorId='$doctorId', id='$id')"
    }
}
