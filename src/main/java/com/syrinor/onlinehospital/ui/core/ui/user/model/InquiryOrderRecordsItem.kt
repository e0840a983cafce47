/*
 * Holds one inquiry order record as parsed from JSON by Gson, with each property bound to its JSON
 * key by @SerializedName. Because every constructor parameter has a default, Kotlin generates a
 * no-argument constructor, so Gson keeps these defaults for any key the JSON lacks: empty strings,
 * false, 0 or 0.0f. Implementing Serializable lets a record be written with Java object
 * serialization, and every property is a String, Boolean, Float or Int, which serialize as well.
 */
package com.syrinor.onlinehospital.ui.core.ui.user.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Only piAllergicHistory and patientHeadImg are typed nullable, and only unreadMsgCount and
 * patientHeadImg are var, so those two can be changed after parsing. The generated equals and
 * hashCode cover all constructor properties, vars included, so changing either var changes the
 * hash of a record already stored in a hash-based set or map.
 */
data class InquiryOrderRecordsItem(
    @SerializedName("goodEvaluationRate")
    val goodEvaluationRate: String = "",
    @SerializedName("returnVisitStatus")
    val returnVisitStatus: String = "",
    @SerializedName("deptName")
    val deptName: String = "",
    @SerializedName("canApplyRefund")
    val canApplyRefund: Boolean = false,
    @SerializedName("itemAddr")
    val itemAddr: String = "",
    @SerializedName("payOrderId")
    val payOrderId: String = "",
    @SerializedName("patientId")
    val patientId: String = "",
    @SerializedName("purpose")
    val purpose: String = "",
    @SerializedName("bookEndTime")
    val bookEndTime: String = "",
    @SerializedName("imgUrls")
    val imgUrls: String = "",
    @SerializedName("piAllergicHistory")
    val piAllergicHistory: String? = "",
    @SerializedName("itemCardNumber")
    val itemCardNumber: String = "",
    @SerializedName("itemAge")
    val itemAge: String = "",
    @SerializedName("recipeId")
    val recipeId: String = "",
    @SerializedName("endTime")
    val endTime: String = "",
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
    val relationship: String = "",
    @SerializedName("hasRecipe")
    val hasRecipe: Boolean = false,
    @SerializedName("patientName")
    val patientName: String = "",
    @SerializedName("amount")
    val amount: Float = 0.0f,
    @SerializedName("isPay")
    val isPay: String = "",
    @SerializedName("proJobCode")
    val proJobCode: String = "",
    @SerializedName("patientDiagnosticResultId")
    val patientDiagnosticResultId: String = "",
    @SerializedName("headImg")
    val headImg: String = "",
    @SerializedName("proTypeCode")
    val proTypeCode: String = "",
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
    @SerializedName("vedioRoomId")
    val vedioRoomId: Int = 0,
    @SerializedName("status")
    val status: Int = 0,
    @SerializedName("score")
    val score: Int = 0,
    @SerializedName("unreadMsgCount")
    var unreadMsgCount: String = "", //用这个属性 ，记录未读消息条数
    @SerializedName("patientHeadImg")
    var patientHeadImg: String? = ""

) : Serializable {

    // Replaces the generated toString with a fixed subset of properties: returnVisitStatus,
    // canApplyRefund, payOrderId, piAllergicHistory, endTime, hasRecipe,
    // patientDiagnosticResultId, score and patientHeadImg are left out, so a new property appears
    // here only if it is added by hand.
    override fun toString(): String {
        // Most values are wrapped in single quotes, but goodEvaluationRate and unreadMsgCount are
        // not, so a record holding only defaults prints goodEvaluationRate=, then deptName='', and
        // ends with status=0, unreadMsgCount=).
        return "InquiryOrderRecordsItem(goodEvaluationRate=$goodEvaluationRate, deptName='$deptName', itemAddr='$itemAddr', patientId='$patientId', purpose='$purpose', bookEndTime='$bookEndTime', imgUrls='$imgUrls', itemCardNumber='$itemCardNumber', itemAge='$itemAge', recipeId='$recipeId', itemName='$itemName', doctorName='$doctorName', doctorId='$doctorId', id='$id', itemPhone='$itemPhone', relationship='$relationship', patientName='$patientName', amount=$amount, isPay='$isPay', proJobCode='$proJobCode', headImg='$headImg', proTypeCode='$proTypeCode', itemArea='$itemArea', hospitalName='$hospitalName', fullAddr='$fullAddr', itemId='$itemId', bookStartTime='$bookStartTime', createTime='$createTime', serveNumber=$serveNumber, itemCity='$itemCity', itemProvince='$itemProvince', descript='$descript', vedioRoomId='$vedioRoomId', status=$status, unreadMsgCount=$unreadMsgCount)"
    }
}
