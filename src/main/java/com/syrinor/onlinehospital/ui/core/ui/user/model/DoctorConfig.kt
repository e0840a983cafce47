/*
 * Gson-mapped doctor settings; all three values, including the consultation limit, arrive as
 * strings, so callers have to parse or compare them as text rather than as numbers or booleans.
 */
package com.syrinor.onlinehospital.ui.core.ui.user.model

import com.google.gson.annotations.SerializedName

/**
 * 医生配置
 */
data class DoctorConfig(
    /**是否可以进行视频会诊*/
    @SerializedName("canVideoDiagnosis")
    val canVideoDiagnosis: String,
    /**最大的接诊量(或者在诊量)*/
    @SerializedName("maximumNumberOfConsultations")
    val maximumNumberOfConsultations: String,
    /**是否支持手动停止*/
    @SerializedName("canStopDiagnosis")
    val canStopDiagnosis: String
) {
    override fun toString(): String {
        return "DoctorConfig(canVideoDiagnosis=$canVideoDiagnosis, maximumNumberOfConsultations=$maximumNumberOfConsultations, canStopDiagnosis=$canStopDiagnosis)"
    }
}
