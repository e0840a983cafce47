/*
 * Holds one moments post as Gson-mapped fields, each read from the JSON key named in its
 * SerializedName annotation, and is Java-Serializable. When built in Kotlin code, omitted strings
 * default to empty and counts to zero, but imgUrls has no default and must always be passed,
 * possibly as null.
 */
package com.syrinor.onlinehospital.ui.core.ui.moments.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 *  此处是动态实体类
 */
data class MomentsNews(
  @SerializedName("modifiedUserName") val modifiedUserName: String = "",
  @SerializedName("modifiedTime") val modifiedTime: String = "",
  @SerializedName("createUserId") val createUserId: String = "",
  @SerializedName("imgUrls")  val imgUrls: List<String>?,
  @SerializedName("createUserName") val createUserName: String = "",
  @SerializedName("content") val content: String = "",
  @SerializedName("likeNum") val likeNum: Int = 0,
  @SerializedName("commentNum") val commentNum: Int = 0,
  @SerializedName("modifiedUserId") val modifiedUserId: String = "",
  @SerializedName("isDeleted") val isDeleted: Int = 0,
  @SerializedName("createTime") val createTime: String = "",
  @SerializedName("hospitalId") val hospitalId: String = "",
  @SerializedName("doctorId") val doctorId: String = "",
  @SerializedName("id") val id: String = "",
  @SerializedName("headImg") val headImg: String = "",
  @SerializedName("actualName") val actualName: String = ""
) : Serializable {
  /**
   * Replaces the data-class toString with the same sixteen properties in declaration order,
   * wrapping strings in single quotes and leaving numbers and the list bare.
   */
  override fun toString(): String {
    // A null imgUrls prints as imgUrls=null, and likeNum 3 prints as likeNum=3.
    return "MomentsNews(modifiedUserName='$modifiedUserName', modifiedTime='$modifiedTime', " +
        "createUserId='$createUserId', imgUrls=$imgUrls, createUserName='$createUserName', " +
        "content='$content', likeNum=$likeNum, commentNum=$commentNum, " +
        "modifiedUserId='$modifiedUserId', isDeleted=$isDeleted, createTime='$createTime', " +
        "hospitalId='$hospitalId', doctorId='$doctorId', id='$id', headImg='$headImg', " +
        "actualName='$actualName')"
  }
}
