/*
 * Holds one prescription detail record as parsed from JSON: patient identity and contact fields,
 * department, hospital and doctor data, Chinese and Western diagnosis names, audit and
 * modification trail, and a list of recipe items. Gson fills each property from the JSON key named
 * in its @SerializedName annotation, and each key is spelled exactly like its Kotlin property.
 * Implementing Serializable lets the whole record go through Java serialization as one object.
 * Being a data class, it derives equals, hashCode, toString and copy from every one of these
 * properties, so adding or removing a property changes all four.
 */
package com.syrinor.onlinehospital.ui.core.ui.prescription.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.ArrayList

/**
 * Defaults are used only when an instance is built through this constructor: Strings become empty
 * and the Int fields isDeleted, sex, age, ageMonth and status become 0. type, doseNum,
 * decoctRegimenMethod, recipeType and recipeItemList have no default, so every constructor call
 * must pass them, and Kotlin generates no no-argument constructor. recipeItemList is the only
 * nullable property, so readers must handle a null list. copy is shallow: a copy shares the same
 * ArrayList instance, and a change made to that list through one object shows up in the other.
 */
data class PrescriptionDetailData(
    @SerializedName("birthday")
    val birthday: String = "",
    @SerializedName("modifiedUserName")
    val modifiedUserName: String = "",
    @SerializedName("recipeCaInfoId")
    val recipeCaInfoId: String = "",
    @SerializedName("medicalCardNum")
    val medicalCardNum: String = "",
    @SerializedName("type")
    val type: Int,
    @SerializedName("doseNum")
    val doseNum: Int,
    @SerializedName("decoctRegimenMethod")
    val decoctRegimenMethod: String,
    @SerializedName("recipeType")
    val recipeType: Int,
    @SerializedName("westernOtherDiagnosticName")
    val westernOtherDiagnosticName: String = "",
    @SerializedName("westernMainDiagnosticName")
    val westernMainDiagnosticName: String = "",
    @SerializedName("chineseMainDiseaseName")
    val chineseMainDiseaseName: String = "",
    @SerializedName("chineseMainSymptomName")
    val chineseMainSymptomName: String = "",
    @SerializedName("chineseOtherDiseaseName")
    val chineseOtherDiseaseName: String = "",
    @SerializedName("chineseOtherSymptomName")
    val chineseOtherSymptomName: String = "",
    @SerializedName("modifiedTime")
    val modifiedTime: String = "",
    @SerializedName("createUserId")
    val createUserId: String = "",
    @SerializedName("patientId")
    val patientId: String = "",
    @SerializedName("recipeNum")
    val recipeNum: String = "",
    @SerializedName("amount")
    val amount: String = "",
    @SerializedName("createUserName")
    val createUserName: String = "",
    @SerializedName("depCode")
    val depCode: String = "",
    @SerializedName("auditorTime")
    val auditorTime: String = "",
    @SerializedName("doctorName")
    val doctorName: String = "",
    @SerializedName("times")
    val times:String = "",
    @SerializedName("isDeleted")
    val isDeleted: Int = 0,
    @SerializedName("hospitalId")
    val hospitalId: String = "",
    @SerializedName("doctorId")
    val doctorId: String = "",
    @SerializedName("orgCode")
    val orgCode: String = "",
    @SerializedName("id")
    val id: String = "",
    @SerializedName("addr")
    val addr: String = "",
    @SerializedName("patientInquiryId")
    val patientInquiryId: String = "",
    @SerializedName("recipeItemList")
    val recipeItemList: ArrayList<EditDetailModel.RecipeItem>?,
    @SerializedName("orderTypeCode")
    val orderTypeCode: String = "",
    @SerializedName("caseNum")
    val caseNum: String = "",
    @SerializedName("sex")
    val sex: Int = 0,
    @SerializedName("mobile")
    val mobile: String = "",
    @SerializedName("auditor")
    val auditor: String = "",
    @SerializedName("patientItemId")
    val patientItemId: String = "",
    @SerializedName("diagnosis")
    val diagnosis: String = "",
    @SerializedName("hospitalName")
    val hospitalName: String = "",
    @SerializedName("suggest")
    val suggest: String = "",
    @SerializedName("depName")
    val depName: String = "",
    @SerializedName("symptom")
    val symptom: String = "",
    @SerializedName("allergicHistoryMark")
    val allergicHistoryMark: String = "",
    @SerializedName("auditorId")
    val auditorId: String = "",
    @SerializedName("modifiedUserId")
    val modifiedUserId: String = "",
    @SerializedName("month")
    val month: String = "",
    @SerializedName("createTime")
    val createTime: String = "",
    @SerializedName("name")
    val name: String = "",
    @SerializedName("prescriptionPropertyCode")
    val prescriptionPropertyCode: String = "",
    @SerializedName("depId")
    val depId: String = "",
    @SerializedName("age")
    val age: Int = 0,
    @SerializedName("ageMonth")
    val ageMonth: Int = 0,
    @SerializedName("status")
    val status: Int = 0,
    @SerializedName("allergicHistory")
    val allergicHistory: String = "",
    @SerializedName("preMedicalHis")
    val preMedicalHis: String = "",
    @SerializedName("auxiliaryInspectionItems")
    val auxiliaryInspectionItems: String = "",
    @SerializedName("auxiliaryInspectionResults")
    val auxiliaryInspectionResults: String = "",
    @SerializedName("phi")
    val phi: String = "",
    @SerializedName("diagnosticTypeName")
    val diagnosticTypeName: String = "",
    @SerializedName("westernMedicineDiagnosticName")
    val westernMedicineDiagnosticName: String = "",
    @SerializedName("chineseMedicineDiagnosticName")
    val chineseMedicineDiagnosticName: String = "",
    @SerializedName("diagnosticDescription")
    val diagnosticDescription: String = "",
    @SerializedName("diagnosticName")
    val diagnosticName: String = "",
    @SerializedName("diagnosticTime")
    val diagnosticTime: String = ""
) : Serializable
