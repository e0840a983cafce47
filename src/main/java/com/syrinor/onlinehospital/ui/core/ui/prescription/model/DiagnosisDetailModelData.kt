/*
 * Holds one diagnosis record as an immutable value with no behaviour of its own. Its western and
 * Chinese medicine parts each carry code and name pairs for a main and an "other" entry, alongside
 * allergy, inspection, symptom and audit fields.
 */
package com.syrinor.onlinehospital.ui.core.ui.prescription.model

/**
 * As a data class, equals, hashCode and copy use every constructor field. Only
 * chineseMainDiseaseName and chineseMainSymptomName default to an empty string, so all other
 * arguments are required. isDeleted and type are Int; the rest are non-null Strings.
 */
data class DiagnosisDetailModelData(
    val allergicHistory: String,
    val diagnosticTypeName: String,
    val westernMedicineDiagnosticName: String,
    val chineseMedicineDiagnosticName: String,
    val diagnosticName: String,
    val allergicHistoryMark: String,
    val auxiliaryInspectionItems: String,
    val auxiliaryInspectionResults: String,
    val chineseDiagnosticCodeType: String,
    val chineseMainDiseaseCode: String,
    val chineseMainDiseaseName: String="",
    val chineseMainSymptomCode: String,
    val chineseMainSymptomName: String="",
    val chineseOtherDiseaseCode: String,
    val chineseOtherDiseaseName: String,
    val chineseOtherSymptomCode:String,
    val chineseOtherSymptomName: String,
    val createTime: String,
    val createUserId: String,
    val createUserName: String,
    val diagnosticDescription: String,
    val diagnosticInfoId: String,
    val diagnosticTime: String,
    val id: String,
    val isDeleted: Int,
    val modifiedTime: String,
    val modifiedUserId: String,
    val modifiedUserName: String,
    val patientInquiryId: String,
    val phi: String,
    val preMedicalHis: String,
    val symptom: String,
    val type: Int,
    val westernDiagnosticCodeType: String,
    val westernMainDiagnosticCode: String,
    val westernMainDiagnosticName: String,
    val westernOtherDiagnosticCode: String,
    val westernOtherDiagnosticName: String
)
