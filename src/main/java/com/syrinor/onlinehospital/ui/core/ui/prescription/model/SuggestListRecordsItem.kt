/*
 * Holds one suggestion record that Gson builds from JSON, with each property bound to its JSON key
 * by @SerializedName. It implements Serializable, so an instance can be written out through Java
 * serialization.
 */
package com.syrinor.onlinehospital.ui.core.ui.prescription.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Every parameter has a default, so Kotlin also generates a no-argument constructor, and a key
 * absent from the JSON keeps its default value.
 */
data class SuggestListRecordsItem(

	@SerializedName("modifiedUserName")
	val modifiedUserName: String = "",

	@SerializedName("modifiedTime")
	val modifiedTime: String = "",

	@SerializedName("createUserId")
	val createUserId: String = "",

	@SerializedName("modifiedUserId")
	val modifiedUserId: String = "",

	@SerializedName("isDeleted")
	val isDeleted: Int = 0,

	@SerializedName("createTime")
	val createTime: String = "",

	@SerializedName("createUserName")
	val createUserName: String = "",

	@SerializedName("id")
	val id: String = "",

	@SerializedName("type")
	val type: Int = 0,

	@SerializedName("userId")
	val userId: String = "",

	@SerializedName("content")
	val content: String = "",

	@SerializedName("order")
	val order: String = "",
) : Serializable {

	/**
	 * String fields are wrapped in quotes but the Int fields isDeleted and type are not, so an
	 * empty string prints as ''.
	 */
	override fun toString(): String {
		return "SuggestListRecordsItem(modifiedUserName='$modifiedUserName', modifiedTime='$modifiedTime', createUserId='$createUserId', modifiedUserId='$modifiedUserId', isDeleted=$isDeleted, createTime='$createTime', createUserName='$createUserName', id='$id', type=$type, userId='$userId', content='$content', order='$order')"
	}
}
