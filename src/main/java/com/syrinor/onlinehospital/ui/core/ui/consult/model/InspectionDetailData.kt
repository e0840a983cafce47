/*
 * Describes one laboratory inspection report as Gson maps it from JSON, with the result rows in
 * itemList. Every scalar field is a String, including age and both times, so no number or date
 * parsing happens here. It implements Serializable so the whole report can be written out through
 * Java serialization. That only works because InspectionDetailListItem is Serializable too. The
 * itemList field is nullable and has no default.
 */
package com.syrinor.onlinehospital.ui.core.ui.consult.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * 检验报告详情
 */
data class InspectionDetailData(
    @SerializedName("sex")
    val sex: String = "",
    @SerializedName("inspectionNo")
    val inspectionNo: String = "",
    @SerializedName("diagnosticOpinion")
    val diagnosticOpinion: String = "",
    @SerializedName("sampleNo")
    val sampleNo: String = "",
    @SerializedName("feeType")
    val feeType: String = "",
    @SerializedName("sample")
    val sample: String = "",
    @SerializedName("receiveTime")
    val receiveTime: String = "",
    @SerializedName("doctorName")
    val doctorName: String = "",
    @SerializedName("itemList")
    val itemList: List<InspectionDetailListItem>?,
    @SerializedName("id")
    val id: String = "",
    @SerializedName("inspectionName")
    val inspectionName: String = "",
    @SerializedName("applyTime")
    val applyTime: String = "",
    @SerializedName("age")
    val age: String = "",
    @SerializedName("username")
    val username: String = ""
) : Serializable {

    /**
     * Lists every field in declaration order and quotes the strings; itemList is printed through
     * each row's own toString.
     */
    override fun toString(): String {
        // The literals are split only to shorten the lines; joined, they give one line with no
        // separators added.
        return "InspectionDetailData(sex='$sex', inspectionNo='$inspectionNo', diagnosticOpinion='$diagnosticOpinion', " +
                "sampleNo='$sampleNo', feeType='$feeType', sample='$sample', receiveTime='$receiveTime', " +
                "doctorName='$doctorName', itemList=$itemList, id='$id', inspectionName='$inspectionName', " +
                "applyTime='$applyTime', age='$age', username='$username')"
    }
}
