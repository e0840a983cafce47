/*
 * Holds one inspection record that Gson reads from JSON, with each property taken from the key
 * named in its @SerializedName. Every field is a String, numbers such as id and age included.
 * Serializable lets the record go through Java serialization.
 */
package com.syrinor.onlinehospital.ui.core.ui.consult.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Every parameter has a default, so Kotlin also generates a no-argument constructor. Gson can then
 * build the object with that constructor, and any key missing from the JSON keeps its empty-string
 * default.
 */
data class CheckDetailData(
    @SerializedName("method")
    val method: String = "",

    @SerializedName("sex")
    val sex: String = "",

    @SerializedName("diagnosticOpinion")
    val diagnosticOpinion: String = "",

    @SerializedName("finding")
    val finding: String = "",

    @SerializedName("cardNo")
    val cardNo: String = "",

    @SerializedName("doctorName")
    val doctorName: String = "",

    @SerializedName("createTime")
    val createTime: String = "",

    @SerializedName("id")
    val id: String = "",

    @SerializedName("inspectionName")
    val inspectionName: String = "",

    @SerializedName("position")
    val position: String = "",

    @SerializedName("age")
    val age: String = "",

    @SerializedName("username")
    val username: String = "",

    @SerializedName("status")
    val status: String = ""
) : Serializable {
    /**
     * Wraps each value in quotes, so an empty field prints as '' and is not left blank.
     */
    override fun toString(): String {
        return "CheckDetailData(method='$method', sex='$sex', diagnosticOpinion='$diagnosticOpinion', finding='$finding', cardNo='$cardNo', doctorName='$doctorName', createTime='$createTime', id='$id', inspectionName='$inspectionName', position='$position', age='$age', username='$username', status='$status')"
    }
}
