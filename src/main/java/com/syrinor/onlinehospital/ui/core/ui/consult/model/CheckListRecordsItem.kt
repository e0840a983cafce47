/*
 * Gson-mapped record of one check or inspection entry, with every field a String defaulting to
 * empty, so Kotlin also generates a no-argument constructor that leaves absent JSON keys as "".
 * The @field target puts each SerializedName on the backing field, which is where Gson reads it,
 * and Serializable allows Java serialization of instances.
 */
package com.syrinor.onlinehospital.ui.core.ui.consult.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class CheckListRecordsItem(
    @field:SerializedName("method")
    val method: String = "",
    @field:SerializedName("sex")
    val sex: String = "",
    @field:SerializedName("inspectionNo")
    val inspectionNo: String = "",
    @field:SerializedName("diagnosticOpinion")
    val diagnosticOpinion: String = "",
    @field:SerializedName("finding")
    val finding: String = "",
    @field:SerializedName("cardNo")
    val cardNo: String = "",
    @field:SerializedName("doctorName")
    val doctorName: String = "",
    @field:SerializedName("createTime")
    val createTime: String = "",
    @field:SerializedName("id")
    val id: String = "",
    @field:SerializedName("inspectionName")
    val inspectionName: String = "",
    @field:SerializedName("position")
    val position: String = "",
    @field:SerializedName("age")
    val age: String = "",
    @field:SerializedName("username")
    val username: String = "",
    @field:SerializedName("status")
    val status: String = ""
) : Serializable {
    /**
     * Replaces the data-class toString, so any new property must be added here by hand; the text
     * lists all 14 values, each in single quotes.
     */
    override fun toString(): String {
        return "InspectionListRecordsItem(method='$method', sex='$sex', inspectionNo='$inspectionNo', diagnosticOpinion='$diagnosticOpinion', finding='$finding', cardNo='$cardNo', doctorName='$doctorName', createTime='$createTime', id='$id', inspectionName='$inspectionName', position='$position', age='$age', username='$username', status='$status')"
    }
}
