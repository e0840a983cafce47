/*
 * Holds one inspection item record: patient identity, department, organisation, item code and
 * name, result values, reference value and unit. Every property is non-null and must be supplied
 * when the object is built; exchangeType, healthRecordCode and mpi are typed Any, so they accept
 * values of any type.
 */
package com.syrinor.onlinehospital.ui.core.ui.consult.model

/**
 * With no SerializedName annotations, a JSON mapper that matches by field name needs keys spelled
 * exactly like these properties.
 */
data class InspectionDetialData(
    val businessId: String,
    val caseNum: String,
    val createdAt: String,
    val depCode: String,
    val depName: String,
    val districtCode: String,
    val exchangeType: Any,
    val extractionTime: String,
    val healthRecordCode: Any,
    val id: String,
    val idNum: String,
    val itemCode: String,
    val itemName: String,
    val itemResultCode: String,
    val itemResultValue: String,
    val reportObjective: String,
    val reportSubjective: String,
    val itemResult: String,
    val referValue: String,
    val itemType: String,
    val mpi: Any,
    val name: String,
    val orgCode: String,
    val orgName: String,
    val outpatientNum: String,
    val sexCode: String,
    val sexName: String,
    val summaryId: String,
    val unit: String
) {

    /**
     * Replaces the generated toString. String values appear in single quotes, while the Any-typed
     * exchangeType, healthRecordCode and mpi appear bare.
     */
    override fun toString(): String {
        return "InspectionDetialData(businessId='$businessId', caseNum='$caseNum', createdAt='$createdAt', " +
                "depCode='$depCode', depName='$depName', districtCode='$districtCode', exchangeType=$exchangeType, " +
                "extractionTime='$extractionTime', healthRecordCode=$healthRecordCode, id='$id', idNum='$idNum', " +
                "itemCode='$itemCode', itemName='$itemName', itemResultCode='$itemResultCode', " +
                "itemResultValue='$itemResultValue', itemType='$itemType', mpi=$mpi, name='$name', " +
                "orgCode='$orgCode', orgName='$orgName', outpatientNum='$outpatientNum', sexCode='$sexCode', " +
                "sexName='$sexName', summaryId='$summaryId', unit='$unit')"
    }
}
