/*
 * Holds one inquiry's detail record as read from JSON with Gson. Each property is bound through
 * @SerializedName to the JSON key of the same spelling, so renaming a property in Kotlin leaves
 * the wire format unchanged, while changing an annotation string changes which key is read.
 */
package com.syrinor.onlinehospital.ui.core.ui.user.model

import com.google.gson.annotations.SerializedName

/**
 * Being a data class, it gets equals, hashCode, toString and copy generated over all properties.
 * Every property has a default except imgUrls, so any direct constructor call must pass imgUrls,
 * which may be null. Times, amounts, ids and flags such as isPay and authorized are plain strings
 * here. Only relationship, serveNumber and status are Int and only hasRecipe is Boolean.
 */
data class InquiryDetailModelData(
    @SerializedName("goodEvaluationRate")
    val goodEvaluationRate: String = "",
    @SerializedName("deptName")
    val deptName: String = "",
    @SerializedName("itemAddr")
    val itemAddr: String = "",
    @SerializedName("patientId")
    val patientId: String = "",
    @SerializedName("authorized")
    val authorized: String = "",
    @SerializedName("purpose")
    val purpose: String = "",
    @SerializedName("hasRecipe")
    val hasRecipe: Boolean = false,
    @SerializedName("bookEndTime")
    val bookEndTime: String = "",
    @SerializedName("patientDiagnosticResultId")
    val patientDiagnosticResultId: String = "",
    @SerializedName("endTime")
    val endTime: String = "",
    @SerializedName("imgUrls")
    val imgUrls: List<String>?,
    @SerializedName("itemCardNumber")
    val itemCardNumber: String = "",
    @SerializedName("itemAge")
    val itemAge: String = "",
    @SerializedName("itemAgeMonth")
    val itemAgeMonth: String = "",
    @SerializedName("recipeId")
    val recipeId: String = "",
    @SerializedName("itemName")
    val itemName: String = "",
    @SerializedName("doctorName")
    val doctorName: String = "",
    @SerializedName("doctorId")
    val doctorId: String = "",
    @SerializedName("id")
    val id: String = "",
    @SerializedName("itemPhone")
    val itemPhone: String = "",
    @SerializedName("relationship")
    val relationship: Int = 0,
    @SerializedName("patientName")
    val patientName: String = "",
    @SerializedName("amount")
    val amount: String = "",
    @SerializedName("isPay")
    val isPay: String = "",
    @SerializedName("proJobCode")
    val proJobCode: String = "",
    @SerializedName("itemArea")
    val itemArea: String = "",
    @SerializedName("hospitalName")
    val hospitalName: String = "",
    @SerializedName("fullAddr")
    val fullAddr: String = "",
    @SerializedName("itemId")
    val itemId: String = "",
    @SerializedName("bookStartTime")
    val bookStartTime: String = "",
    @SerializedName("createTime")
    val createTime: String = "",
    @SerializedName("serveNumber")
    val serveNumber: Int = 0,
    @SerializedName("itemCity")
    val itemCity: String = "",
    @SerializedName("itemProvince")
    val itemProvince: String = "",
    @SerializedName("descript")
    val descript: String = "",
    @SerializedName("piAllergicHistory")
    val piAllergicHistory: String = "",
    @SerializedName("vedioRoomId")
    val vedioRoomId: String = "",
    @SerializedName("status")
    val status: Int = 0
)
