/*
 * Holds a response envelope whose data is a plain list of InspectionDetialData, with each field
 * bound to the JSON key named in its SerializedName annotation.
 */
package com.syrinor.onlinehospital.ui.core.ui.consult.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class InspectionDetialModel (

    @field:SerializedName("msg")
    val msg: String = "",

    @field:SerializedName("times")
    val times: String = "",

    @field:SerializedName("code")
    val code: Int = 0,

    @field:SerializedName("data")
    val data: List<InspectionDetialData>,

    @field:SerializedName("success")
    val success: Boolean = false
): Serializable {
    /**
     * Builds the text from all five properties in declaration order, rendering data through the
     * list's own toString.
     */
    override fun toString(): String {
        return "InspectionListModel(msg='$msg', times='$times', code=$code, data=$data, success=$success)"
    }
}
