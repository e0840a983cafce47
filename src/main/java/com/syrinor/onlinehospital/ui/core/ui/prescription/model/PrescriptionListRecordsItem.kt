/*
 * Holds one prescription record as Gson decodes it from JSON, with each property bound to the JSON
 * key named in its SerializedName annotation. Every constructor parameter has a default, so Kotlin
 * emits a no-argument constructor that Gson can use to build the object. Any key missing from the
 * JSON therefore leaves a string empty, a boolean false and an integer zero. Implementing
 * Serializable lets a whole record be passed along, for example in a Bundle, since every field is
 * a string, an integer or a boolean. The only behaviour the class defines is a custom toString.
 */
package com.syrinor.onlinehospital.ui.core.ui.prescription.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * As a data class, its equals, hashCode and copy cover every constructor property, including the
 * five the custom toString leaves out. Two records whose printed text matches can therefore still
 * compare unequal, for instance when only payOrderId differs. Amounts, dates and times such as
 * amt, birthday, auditorTime and createTime are kept as strings exactly as they appear in the
 * JSON, and nothing here parses or checks them.
 */
data class PrescriptionListRecordsItem(

    @field:SerializedName("birthday")
    val birthday: String = "",

    @field:SerializedName("modifiedUserName")
    val modifiedUserName: String = "",

    @field:SerializedName("modifiedTime")
    val modifiedTime: String = "",

    @field:SerializedName("createUserId")
    val createUserId: String = "",

    @field:SerializedName("payOrderId")
    val payOrderId: String = "",

    @field:SerializedName("patientId")
    val patientId: String = "",

    @field:SerializedName("canApplyRefund")
    val canApplyRefund: Boolean = false,

    @field:SerializedName("recipeNum")
    val recipeNum: String = "",

    @field:SerializedName("amt")
    val amt: String = "",

    @field:SerializedName("auditRes")
    val auditRes: String = "",

    @field:SerializedName("cancelReason")
    val cancelReason: String = "",

    @field:SerializedName("createUserName")
    val createUserName: String = "",

    @field:SerializedName("depCode")
    val depCode: String = "",

    @field:SerializedName("auditorTime")
    val auditorTime: String = "",

    @field:SerializedName("doctorName")
    val doctorName: String = "",

    @field:SerializedName("times")
    val times: String = "",

    @field:SerializedName("isDeleted")
    val isDeleted: Int = 0,

    @field:SerializedName("hospitalId")
    val hospitalId: String = "",

    @field:SerializedName("doctorId")
    val doctorId: String = "",

    @field:SerializedName("orgCode")
    val orgCode: String = "",

    @field:SerializedName("id")
    val id: String = "",

    @field:SerializedName("addr")
    val addr: String = "",

    @field:SerializedName("patientInquiryId")
    val patientInquiryId: String = "",

    @field:SerializedName("orderTypeCcode")
    val orderTypeCcode: String = "",

    @field:SerializedName("caseNum")
    val caseNum: String = "",

    @field:SerializedName("sex")
    val sex: Int = 0,

    @field:SerializedName("recipeType")
    val recipeType: Int = 0,

    @field:SerializedName("mobile")
    val mobile: String = "",

    @field:SerializedName("auditor")
    val auditor: String = "",

    @field:SerializedName("patientItemId")
    val patientItemId: String = "",

    @field:SerializedName("diagnosis")
    val diagnosis: String = "",

    @field:SerializedName("diagnosisCode")
    val diagnosisCode: String = "",

    @field:SerializedName("hospitalName")
    val hospitalName: String = "",

    @field:SerializedName("suggest")
    val suggest: String = "",

    @field:SerializedName("depName")
    val depName: String = "",

    @field:SerializedName("symptom")
    val symptom: String = "",

    @field:SerializedName("auditorId")
    val auditorId: String = "",

    @field:SerializedName("modifiedUserId")
    val modifiedUserId: String = "",

    @field:SerializedName("month")
    val month: String = "",

    @field:SerializedName("createTime")
    val createTime: String = "",

    @field:SerializedName("name")
    val name: String = "",

    @field:SerializedName("prescriptionPropertyCode")
    val prescriptionPropertyCode: String = "",

    @field:SerializedName("depId")
    val depId: String = "",

    @field:SerializedName("age")
    val age: Int = 0,

    @field:SerializedName("status")
    val status: Int = 0
) : Serializable {

    // Leaves out payOrderId, canApplyRefund, auditRes, cancelReason and recipeType
    override fun toString(): String {
        // Replaces the toString the data class would otherwise generate, printing fields in a
        // fixed order with strings in single quotes and integers bare. A record decoded from an
        // empty JSON object prints as PrescriptionListRecordsItem(birthday='',
        // modifiedUserName='', … and ends with age=0, status=0).
        return "PrescriptionListRecordsItem(birthday='$birthday', modifiedUserName='$modifiedUserName', " +
                "modifiedTime='$modifiedTime', createUserId='$createUserId', patientId='$patientId', " +
                "recipeNum='$recipeNum', amt='$amt', createUserName='$createUserName', depCode='$depCode', " +
                "auditorTime='$auditorTime', doctorName='$doctorName', times='$times', isDeleted=$isDeleted, " +
                "hospitalId='$hospitalId', doctorId='$doctorId', orgCode='$orgCode', id='$id', addr='$addr', " +
                "patientInquiryId='$patientInquiryId', orderTypeCcode='$orderTypeCcode', caseNum='$caseNum', " +
                "sex=$sex, mobile='$mobile', auditor='$auditor', patientItemId='$patientItemId', " +
                "diagnosis='$diagnosis', diagnosisCode='$diagnosisCode', hospitalName='$hospitalName', " +
                "suggest='$suggest', depName='$depName', symptom='$symptom', auditorId='$auditorId', " +
                "modifiedUserId='$modifiedUserId', month='$month', createTime='$createTime', name='$name', " +
                "prescriptionPropertyCode='$prescriptionPropertyCode', depId='$depId', age=$age, status=$status)"
    }
}
