/*
 * One result row of an inspection report: the measured value, unit, flag and reference value for a
 * project, with its sequence. All of these are plain strings, and the class is Serializable so it
 * can travel inside InspectionDetailData.
 */
package com.syrinor.onlinehospital.ui.core.ui.consult.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * 检验详情的item
 */
data class InspectionDetailListItem(
    @SerializedName("estimatedValue")
    val estimatedValue: String = "",
    @SerializedName("unit")
    val unit: String = "",
    @SerializedName("flag")
    val flag: String = "",
    @SerializedName("project")
    val project: String = "",
    @SerializedName("seq")
    val seq: String = "",
    @SerializedName("referenceValue")
    val referenceValue: String = ""
) : Serializable {

    /**
     * This text appears nested inside the parent report's toString output.
     */
    override fun toString(): String {
        return "InspectionDetailListItem(estimatedValue='$estimatedValue', unit='$unit', flag='$flag', " +
                "project='$project', seq='$seq', referenceValue='$referenceValue')"
    }
}
