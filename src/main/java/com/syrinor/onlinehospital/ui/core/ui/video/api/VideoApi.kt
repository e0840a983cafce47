/*
 * Sends requests to the patient-inquiry and sign endpoints. Each method joins Global.baseUrl with
 * a fixed path, puts its arguments into a string map, and posts it through Network with the
 * caller's callback. Methods that take an XCallBack use Network.post, and those that take an
 * AbsCallback use Network.postTestGson, so the callback type decides how the response is handled.
 * No state is kept between calls.
 */
package com.syrinor.onlinehospital.ui.core.ui.video.api

import com.syrinor.onlinehospital.Global
import com.syrinor.onlinehospital.base.callback.XCallBack
import com.syrinor.onlinehospital.base.net.Network
import com.lzy.okgo.callback.AbsCallback

object VideoApi {


    /**
     * Page size is fixed at 20. current is sent unchanged as text, so 3 becomes "3".
     */
    fun feeds(current: Int, callback: XCallBack) {
        val url = Global.baseUrl + "/patient/patientInquiry/listVedioPatientInquiry"
        val params = HashMap<String, String>()
        params["current"] = current.toString()
        params["size"] = "20"
        Network.post(url, params, callback)
    }

    /**
     * Sends an empty parameter map; the count arrives only through the callback.
     */
    fun waitCount(callback: XCallBack) {
        val url = Global.baseUrl + "/patient/patientInquiry/getWaitToVedioPatientInquiryCount"
        val params = HashMap<String, String>()
        Network.post(url, params, callback)
    }

    /**
     * status is sent as its decimal string and is not range-checked here.
     */
    fun updateStatus(id: String, status: Int, callback: AbsCallback<*>) {
        val url = Global.baseUrl + "/patient/patientInquiry/updateStatus"
        val params = HashMap<String, String>()
        params["id"] = id
        params["status"] = status.toString()
        Network.postTestGson(url, params, callback)
    }

    /**
     * Sends only the inquiry id; the result is handled by the given AbsCallback.
     */
    fun receiveVedioAsk(id: String, callback: AbsCallback<*>) {
        val url = Global.baseUrl + "/patient/patientInquiry/receiveVedioAsk"
        val params = HashMap<String, String>()
        params["id"] = id
        Network.postTestGson(url, params, callback)
    }

    /**
     * Posts an empty map like waitCount, so the request carries no arguments of its own.
     */
    fun signParams(callback: XCallBack) {
        val url = Global.baseUrl + "/admin/user/genSign"
        val params = HashMap<String, String>()
        Network.post(url, params, callback)
    }

    /**
     * Sends only the id, through the same postTestGson path as updateStatus.
     */
    fun removeShow(id: String, callback: AbsCallback<*>) {
        val url = Global.baseUrl + "/patient/patientInquiry/removeShow"
        val params = HashMap<String, String>()
        params["id"] = id
        Network.postTestGson(url, params, callback)
    }


}
