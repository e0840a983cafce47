/*
 * Describes one dictionary entry as Gson reads it from JSON, with each property bound to its JSON
 * key through @SerializedName. It implements Serializable, so a whole entry can be written out and
 * read back with Java serialization.
 */
package com.syrinor.onlinehospital.ui.common.ui.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Every parameter has a default, so on the JVM Kotlin also emits a no-argument constructor, and
 * keys missing from the JSON keep the empty string or zero given here.
 */
data class DictionaryItem(
    @SerializedName("modifiedUserName")
    val modifiedUserName: String = "",
    @SerializedName("modifiedTime")
    val modifiedTime: String = "",
    @SerializedName("createUserId")
    val createUserId: String = "",
    @SerializedName("code")
    val code: String = "",
    @SerializedName("orderNum")
    val orderNum: Int = 0,
    @SerializedName("createUserName")
    val createUserName: String = "",
    @SerializedName("parentId")
    val parentId: String = "",
    @SerializedName("path")
    val path: String = "",
    @SerializedName("pinyin")
    val pinyin: String = "",
    @SerializedName("treeLevel")
    val treeLevel: String = "",
    @SerializedName("modifiedUserId")
    val modifiedUserId: String = "",
    @SerializedName("isDeleted")
    val isDeleted: Int = 0,
    @SerializedName("createTime")
    val createTime: String = "",
    @SerializedName("bigCode")
    val bigCode: String = "",
    @SerializedName("name")
    val name: String = "",
    @SerializedName("spinyin")
    val spinyin: String = "",
    @SerializedName("id")
    val id: String = "",
    @SerializedName("descript")
    val descript: String = ""
) : Serializable {
    /**
     * Follows the generated data-class format but wraps each String in single quotes, so an empty
     * value stays visible, e.g. code='' beside orderNum=0.
     */
    override fun toString(): String {
        return "DictionaryItem(modifiedUserName='$modifiedUserName', modifiedTime='$modifiedTime', createUserId='$createUserId', code='$code', orderNum=$orderNum, createUserName='$createUserName', parentId='$parentId', path='$path', pinyin='$pinyin', treeLevel='$treeLevel', modifiedUserId='$modifiedUserId', isDeleted=$isDeleted, createTime='$createTime', bigCode='$bigCode', name='$name', spinyin='$spinyin', id='$id', descript='$descript')"
    }
}
