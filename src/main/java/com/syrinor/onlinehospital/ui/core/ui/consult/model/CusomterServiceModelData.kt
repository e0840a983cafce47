/*
 * Response envelope around a page of customer-service results, with msg, times, a numeric code and
 * a success flag beside the data payload.
 */
package com.syrinor.onlinehospital.ui.core.ui.consult.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class CusomterServiceModelData(
    @field:SerializedName("msg")
    val msg: String = "",
    @field:SerializedName("times")
    val times: String = "",
    @field:SerializedName("code")
    val code: Int = 0,
    @field:SerializedName("data")
    val data: CusomterServiceData,
    @field:SerializedName("success")
    val success: Boolean = false
) : Serializable {
    /**
     * data is printed with CusomterServiceData's generated toString, which includes the records
     * list.
     */
    override fun toString(): String {
        return "CusomterServiceModelData(msg=$msg, times=$times, code=$code, data=$data, success=$success)"
    }
}
