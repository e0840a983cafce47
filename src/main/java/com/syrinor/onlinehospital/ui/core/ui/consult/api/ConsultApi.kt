/*
 * ConsultApi sends form-style POST requests to endpoints under Global.baseUrl for consultation
 * lists, chat history, inspection and treatment records, common replies and the message service.
 * Every method follows the same path: build the URL, fill a HashMap<String, String>, then hand
 * both to Network.post with an XCallBack or to Network.postTestGson with an AbsCallback or
 * XHttpCallBack. The object keeps no state of its own, and Global.baseUrl is read again on each
 * call because the URL template is evaluated at call time. Results reach the caller only through
 * the callback it passes in. The exceptions are read, which turns a successful reply into a
 * RefreshConsultEvent on the default EventBus, and updateVoiceReadState, which drops its outcome.
 */
package com.syrinor.onlinehospital.ui.core.ui.consult.api

import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.EncryptUtils
import com.blankj.utilcode.util.ObjectUtils
import com.syrinor.onlinehospital.Global
import com.syrinor.onlinehospital.base.XHttpCallBack
import com.syrinor.onlinehospital.base.callback.XCallBack
import com.syrinor.onlinehospital.base.net.Network
import com.syrinor.onlinehospital.ui.core.ui.consult.event.RefreshConsultEvent
import com.lzy.okgo.callback.AbsCallback
import org.greenrobot.eventbus.EventBus
import java.net.URLEncoder
import java.util.UUID

object ConsultApi {

    /**
     * ObjectUtils.isNotEmpty is false for both null and "", so a missing time bound leaves its key
     * out of the request rather than sending a blank value. The !! runs only after that check has
     * ruled out null.
     */
    fun customerServiceList(status: String, current: Int, startTimeQstartTime: String?, startTimeQend: String?, callback: XCallBack) {
        val url = "${Global.baseUrl}/customerServiceConsultation/selectCSGroupFromCSUser"
        val params = HashMap<String, String>()
        params["status"] = status
        params["current"] = current.toString()
        if (ObjectUtils.isNotEmpty(startTimeQstartTime)) {
            params["startTimeQstartTime"] = startTimeQstartTime!!
        }
        if (ObjectUtils.isNotEmpty(startTimeQend)) {
            params["startTimeQend"] = startTimeQend!!
        }
        Network.post(url, params, callback)
    }

    /**
     * Only type 1 and type 4 map to an endpoint. The page size is fixed at 20, so the caller
     * controls only which page it gets through current.
     */
    fun feeds(type: Int, current: Int, callback: XCallBack) {
        val url = when (type) {
            1 -> "${Global.baseUrl}/patient/patientInquiry/listTextImagePatientInquiry"
            4 -> "${Global.baseUrl}/patient/patientInquiry/listHealthConsultation"
            else -> ""
        }
        val params = HashMap<String, String>()
        params["current"] = current.toString()
        params["size"] = "20"
        Network.post(url, params, callback)
    }

    fun unreadCount(diagnosisType : Int, callback: XCallBack){
        val url = "${Global.baseUrl}/patient/patientInquiry/selectUnreadMsgCount"
        val params = HashMap<String, String>()
        params["diagnosisType"] = diagnosisType.toString()
        Network.post(url, params, callback)
    }

    fun finishCustomerService(cSConsultationId: String, callback: XCallBack){
        val url = "${Global.baseUrl}/customerServiceConsultation/updateCSConsultationStatusToEnd"
        val params = HashMap<String, String>()
        params["cSConsultationId"] = cSConsultationId
        Network.post(url, params, callback)
    }

    /**
     * The reply goes to a raw AbsCallback through postTestGson, so the caller's callback decides
     * how the body is parsed.
     */
    fun updateReturnVisitStatus(id: String, returnVisitStatus: Int, callback: AbsCallback<*>) {
        val url = "${Global.baseUrl}/patient/patientInquiry/updateReturnVisitStatus"
        val params = HashMap<String, String>()
        params["id"] = id
        params["returnVisitStatus"] = returnVisitStatus.toString()
        Network.postTestGson(url, params, callback)
    }

    /**
     * This targets the same endpoint as getChattingOffline and differs only in page size: 15 here,
     * so the chat screen pages through history 15 entries at a time.
     */
    fun chatting(
        patientInquiryId: String,
        current: Int,
        callback: XCallBack
    ) {
        val url = "${Global.baseUrl}/patient/patientInquiryDetail/selectPageInApp"
        val params = HashMap<String, String>()
        params["patientInquiryId"] = patientInquiryId
        params["current"] = current.toString()
        params["size"] = "15"
        Network.post(url, params, callback)
    }

    /**
     * Asking for 99 per page lets one call return up to 99 entries of the same history that
     * chatting fetches 15 at a time.
     */
    fun getChattingOffline(
        patientInquiryId: String,
        current: Int,
        callback: XCallBack
    ) {
        val url = "${Global.baseUrl}/patient/patientInquiryDetail/selectPageInApp"
        val params = HashMap<String, String>()
        params["patientInquiryId"] = patientInquiryId
        params["current"] = current.toString()
        params["size"] = "99"
        Network.post(url, params, callback)
    }

    /**
     * The status is always sent as "3", so callers pass only the inquiry id.
     */
    fun updateStatus(
        id: String,
        callback: XCallBack
    ) {
        val url = "${Global.baseUrl}/patient/patientInquiry/updateStatus"
        val params = HashMap<String, String>()
        params["id"] = id
        params["status"] = "3"
        Network.post(url, params, callback)
    }

    /**
     * T only types the callback. The parameter map holds the two strings as given.
     */
    fun <T> refundOrder(payOrderId : String, applyReason : String, callback: XHttpCallBack<T>){
        val url = "${Global.baseUrl}/pay/refundOrder/apply"
        val params = HashMap<String, String>()
        params["payOrderId"] = payOrderId
        params["applyReason"] = applyReason
        Network.postTestGson(url, params, callback)
    }

    fun <T> getHealthInfo(cardNum : String?,callback: XHttpCallBack<T>){
        val url = "${Global.baseUrl}/inspection/getHealthInfo"
        val params = HashMap<String, String>()
        // A null cardNum becomes an empty string, so the cardNum key is always present in the
        // request.
        params["cardNum"] = cardNum ?: ""
        Network.postTestGson(url, params, callback)
    }

    /**
     * These history endpoints page with page/rows instead of the current/size pair used elsewhere
     * in this object, with rows fixed at 20.
     */
    fun <T> getMedicalTreatmentHistoryByOutpatient(cardNum : String,page : Int,callback: XHttpCallBack<T>){
        val url = "${Global.baseUrl}/inspection/getMedicalTreatmentHistoryByOutpatient"
        val params = HashMap<String, String>()
        params["cardNum"] = cardNum
        params["page"] = page.toString()
        params["rows"] = "20"
        Network.postTestGson(url, params, callback)
    }

    /**
     * This uses the same page/rows scheme as the outpatient variant, with 20 rows per page.
     */
    fun <T> getMedicalTreatmentHistoryByAdmission(cardNum : String,page : Int,callback: XHttpCallBack<T>){
        val url = "${Global.baseUrl}/inspection/getMedicalTreatmentHistoryByAdmission"
        val params = HashMap<String, String>()
        params["cardNum"] = cardNum
        params["page"] = page.toString()
        params["rows"] = "20"
        Network.postTestGson(url, params, callback)
    }

    /**
     * id, cardNum and treatmentId are all required, while getMTBADetail below takes no cardNum.
     */
    fun <T> getMTBODetail(id : String,cardNum : String,treatmentId : String,callback: XHttpCallBack<T>){
        val url = "${Global.baseUrl}/inspection/getMTBODetail"
        val params = HashMap<String, String>()
        params["id"] = id
        params["cardNum"] = cardNum
        params["treatmentId"] = treatmentId
        Network.postTestGson(url, params, callback)
    }

    fun <T> getMTBADetail(id : String,treatmentId : String,callback: XHttpCallBack<T>){
        val url = "${Global.baseUrl}/inspection/getMTBADetail"
        val params = HashMap<String, String>()
        params["id"] = id
        params["treatmentId"] = treatmentId
        Network.postTestGson(url, params, callback)
    }
    /**
     * Inspection pages hold 15 items, while check pages hold 10.
     */
    fun inspection(patientItemId: String, current: Int, callback: XCallBack){
        val url = "${Global.baseUrl}/inspection/selectJYPage"
        val params = HashMap<String, String>()
        params["patientItemId"] = patientItemId
        params["current"] = current.toString()
        params["size"] = "15"
        Network.post(url, params, callback)
    }

    /**
     * The page size is 99, so one request usually covers every inspection type for idNum.
     */
    fun newInspection(idNum: String, current: Int, callback: XCallBack){
        val url = "${Global.baseUrl}/inspection/getInspectionType"
        val params = HashMap<String, String>()
        params["idNum"] = idNum
        params["current"] = current.toString()
        params["size"] = "99"
        Network.post(url, params, callback)
    }

    fun getInspectionItem(idNum: String, itemType: String,outpatientNum : String,selectType : String,callback: XCallBack){
        val url = "${Global.baseUrl}/inspection/getInspectionItem"
        val params = HashMap<String, String>()
        params["idNum"] = idNum
        // Only itemType is percent-encoded, as UTF-8, before it goes into the map; for example
        // "blood test" becomes "blood+test". The other three values go in unchanged.
        val s = URLEncoder.encode(itemType, "UTF-8")
        params["itemType"] = s
        params["selectType"] = selectType
        params["outpatientNum"] = outpatientNum
        Network.post(url, params, callback)
    }

    /**
     * This uses the same paging fields as inspection, but against the other list endpoint and with
     * a page size of 10.
     */
    fun check(patientItemId: String, current: Int, callback: XCallBack){
        val url = "${Global.baseUrl}/inspection/selectJCPage"
        val params = HashMap<String, String>()
        params["patientItemId"] = patientItemId
        params["current"] = current.toString()
        params["size"] = "10"
        Network.post(url, params, callback)
    }

    fun inspectionDetail(id: String, callback: XCallBack){
        val url = "${Global.baseUrl}/inspection/selectJYById"
        val params = HashMap<String, String>()
        params["id"] = id
        Network.post(url, params, callback)
    }

    fun checkDetail(id: String, callback: XCallBack){
        val url = "${Global.baseUrl}/inspection/selectJCById"
        val params = HashMap<String, String>()
        params["id"] = id
        Network.post(url, params, callback)
    }

    /**
     * Only patientInquiryId goes into the request.
     */
    fun read(patientInquiryId: String, itemReceiveUserId: String){
        val url = "${Global.baseUrl}/patient/patientInquiryDetail/updateReadState"
        val params = HashMap<String, String>()
        params["patientInquiryId"] = patientInquiryId
        Network.post(url, params, object : XCallBack {
            override fun success(result: String, msg: String?) {
                // A successful update posts RefreshConsultEvent so EventBus subscribers can reload
                // their consultation views and unread counts.
                EventBus.getDefault().post(RefreshConsultEvent())
            }

            // A failure is ignored, so callers get no signal either way and the refresh event is
            // simply not posted.
            override fun fail(reason: String?) {

            }

        })
    }

    /**
     * This is fire-and-forget: both callback branches are empty, so the caller never learns
     * whether the voice message was marked read.
     */
    fun updateVoiceReadState(id: String){
        val url = "${Global.baseUrl}/patient/patientInquiryDetail/updateVoiceReadState"
        val params = HashMap<String, String>()
        params["id"] = id
        Network.post(url, params, object : XCallBack {
            override fun success(result: String, msg: String?) {
            }

            override fun fail(reason: String?) {
            }

        })
    }

    /**
     * The server's reply is passed straight to the caller's AbsCallback.
     */
    fun extendVideoEndTime(id: String, callback: AbsCallback<*>){
        val url = "${Global.baseUrl}/patient/patientInquiry/extendVideoEndTime"
        val params = HashMap<String, String>()
        params["id"] = id
        Network.postTestGson(url, params, callback)
    }

    /**
     * The query always asks for type "2", page 1 with up to 99 items, and adds the content filter
     * only when title is non-empty.
     */
    fun getCommonResponses(title: String, callback: AbsCallback<*>){
        val url = "${Global.baseUrl}/admin/commonResponses/selectPage"
        val params = HashMap<String, String>()
        params["type"] = "2"
        params["current"] = "1"
        params["size"] = "99"
        if (ObjectUtils.isNotEmpty(title)){
            params["content"] = title
        }
        Network.postTestGson(url, params, callback)
    }

    /**
     * An empty content leaves the key out, so only type "2" is sent in that case.
     */
    fun insertCommonResponses(content: String, callback: AbsCallback<*>){
        val url = "${Global.baseUrl}/admin/commonResponses/insert"
        val params = HashMap<String, String>()
        params["type"] = "2"
        if (ObjectUtils.isNotEmpty(content)){
            params["content"] = content
        }
        Network.postTestGson(url, params, callback)
    }

    /**
     * Each nullable argument is added only when it is non-null, so absent fields are left out of
     * the form rather than sent as the text "null". callback must not be null: the !! at the end
     * throws NullPointerException before any request is made.
     */
    fun sendMessage(messageId: String?,
                    sendUserId: String?,
                    recUserId: String ?,
                    diagnosisType: String ?,
                    data: String ?,
                    callback: XCallBack?){
        val url = "${Global.baseUrl}/msgController/send"
        val params = HashMap<String, String>()
        if (messageId != null) {
            params["messageId"] = messageId
        }
        if (sendUserId != null) {
            params["sendUserId"] = sendUserId
        }
        if (recUserId != null) {
            params["recUserId"] = recUserId
        }
        if (diagnosisType != null) {
            params["diagnosisType"] = diagnosisType
        }
        if (data != null) {
            params["data"] = data
        }
        // notifyId is the MD5 hex of the device's Android ID. It is the same on every call from
        // one device, which ties sendMessage to notify, offLine and onLine.
        params["notifyId"] = EncryptUtils.encryptMD5ToString(DeviceUtils.getAndroidID())
        Network.post(url, params, callback!!)
    }

    /**
     * Without ids the request carries only the generated messageId. The callback must be non-null,
     * as in sendMessage.
     */
    fun readMessage(ids: String?, callback: XCallBack?){
        val url = "${Global.baseUrl}/msgController/updateUnreadByIds"
        val params = HashMap<String, String>()
        if (ids != null) {
            params["ids"] = ids
        }
        // messageId is the MD5 of a random UUID joined with the current time in milliseconds, so
        // it changes on every call.
        params["messageId"] = EncryptUtils.encryptMD5ToString(UUID.randomUUID().toString() + System.currentTimeMillis())
        Network.post(url, params, callback!!)
    }

    /**
     * The two filters are optional and are added only when non-null. A fresh random messageId is
     * generated the same way as in readMessage.
     */
    fun unReadMessage(patientInquiryId: String?, diagnosisType: String?, callback: XCallBack?){
        val url = "${Global.baseUrl}/msgController/getListUnread"
        val params = HashMap<String, String>()
        if (patientInquiryId != null) {
            params["patientInquiryId"] = patientInquiryId
        }
        if (diagnosisType != null) {
            params["diagnosisType"] = diagnosisType
        }
        params["messageId"] = EncryptUtils.encryptMD5ToString(UUID.randomUUID().toString() + System.currentTimeMillis())
        Network.post(url, params, callback!!)
    }

    /**
     * notify, offLine and onLine send only the device's notifyId, built exactly as in sendMessage,
     * and each throws NullPointerException on a null callback.
     */
    fun notify(callback: XCallBack?){
        val url = "${Global.baseUrl}/msgController/getNofify"
        val params = HashMap<String, String>()
        params["notifyId"] = EncryptUtils.encryptMD5ToString(DeviceUtils.getAndroidID())
        Network.post(url, params, callback!!)
    }
    /**
     * This posts the same device notifyId to the offLine endpoint.
     */
    fun offLine(callback: XCallBack?){
        val url = "${Global.baseUrl}/msgController/offLine"
        val params = HashMap<String, String>()
        params["notifyId"] = EncryptUtils.encryptMD5ToString(DeviceUtils.getAndroidID())
        Network.post(url, params, callback!!)
    }
    /**
     * This posts the same notifyId to goToFrontNofify.
     */
    fun onLine(callback: XCallBack?){
        val url = "${Global.baseUrl}/msgController/goToFrontNofify"
        val params = HashMap<String, String>()
        params["notifyId"] = EncryptUtils.encryptMD5ToString(DeviceUtils.getAndroidID())
        Network.post(url, params, callback!!)
    }

    /**
     * The message id is the only parameter, and the reply goes to the caller's XCallBack.
     */
    fun drawMessage(id: String, callback: XCallBack){
        val url = "${Global.baseUrl}/msgController/withdrawMsg"
        val params = HashMap<String, String>()
        params["id"] = id
        Network.post(url, params, callback)
    }
}
