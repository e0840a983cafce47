/*
 * Body of the submit response, holding the recipeNum and id strings, which both default to empty.
 */
package com.syrinor.onlinehospital.ui.core.ui.prescription.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

//  提交处方接口返回数据封装
data class PresctiptionSubmitData(
    @SerializedName("recipeNum")
    val recipeNum: String = "",
    @SerializedName("id")
    val id: String = "",
) : Serializable {
    /**
     * Both values are quoted, so empty strings show as ''.
     */
    override fun toString(): String {
        return "PresctiptionSubmitData(recipeNum='$recipeNum', id='$id')"
    }
}
