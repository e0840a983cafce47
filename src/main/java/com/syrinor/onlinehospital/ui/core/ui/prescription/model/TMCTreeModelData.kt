/*
 * Describes one node of a tree that Gson builds from JSON. Each node keeps its child nodes as a
 * list of the same type, so the tree can nest to any depth.
 */
package com.syrinor.onlinehospital.ui.core.ui.prescription.model

import com.google.gson.annotations.SerializedName

/**
 * Only children refers to other nodes. parentId and path are plain strings, and treeLevel is a
 * String while orderNum is an Int.
 */
data class TMCTreeModelData(

	@SerializedName("bigCode")
	val bigCode: String,

	@SerializedName("children")
	val children: List<TMCTreeModelData>,

	@SerializedName("code")
	val code: String,

	@SerializedName("descript")
	val descript: String,

	@SerializedName("expand")
	val expand: Boolean,

	@SerializedName("id")
	val id: String,

	@SerializedName("orderNum")
	val orderNum: Int,

	@SerializedName("parentId")
	val parentId: String,

	@SerializedName("path")
	val path: String,

	@SerializedName("title")
	val title: String,

	@SerializedName("treeLevel")
	val treeLevel: String
) {

	/**
	 * Prints children through their own toString, recursing through the whole subtree, so the
	 * output grows with the size of the tree.
	 */
	override fun toString(): String {
		return "TMCTreeModelData(bigCode='$bigCode', children=$children, code='$code', descript='$descript', expand=$expand, id='$id', orderNum=$orderNum, parentId='$parentId', path='$path', title='$title', treeLevel='$treeLevel')"
	}
}
