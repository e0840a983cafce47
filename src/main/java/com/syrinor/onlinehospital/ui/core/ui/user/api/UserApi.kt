/*
 * Wraps the server endpoints for the signed-in user's account, online consultation switches,
 * digital signature, consultation history and personal prescription templates as one call each.
 * Each function builds its URL from baseUrl plus a fixed path, fills a fresh string map of request
 * fields and hands both with the caller's callback to a Network helper. Results reach the caller
 * only through that callback. XCallBack functions go through post, get or postForm, while
 * AbsCallback functions go through postTestGson or getTestGson. The object keeps no state of its
 * own, so calls can be made in any order.
 */
package com.syrinor.onlinehospital.ui.core.ui.user.api

import com.blankj.utilcode.util.SPUtils
import com.syrinor.onlinehospital.Global.baseUrl
import com.syrinor.onlinehospital.base.Const.Config
import com.syrinor.onlinehospital.base.callback.XCallBack
import com.syrinor.onlinehospital.base.net.Network.get
import com.syrinor.onlinehospital.base.net.Network.getTestGson
import com.syrinor.onlinehospital.base.net.Network.post
import com.syrinor.onlinehospital.base.net.Network.postForm
import com.syrinor.onlinehospital.base.net.Network.postTestGson
import com.lzy.okgo.callback.AbsCallback

/**
 * Holds no fields; the URL is built when each function runs, so a changed baseUrl applies from the
 * next call.
 */
object UserApi {
    /**
     * 用户登录
     */
    fun login(username: String, password: String, callback: XCallBack) {
        val url = baseUrl + "/loginIn"
        val params = HashMap<String, String>()
        params["username"] = username
        params["password"] = password
        // Marks this request as a login; logout sends the same credentials to another path with
        // type "0".
        params["type"] = "1"
        post(url, params, callback)
    }

    /**
     * 用户信息
     */
    fun userInfo(callback: XCallBack) {
        val url = baseUrl + "/admin/user/myInfo"
        val params = HashMap<String, String>()
        // The map is sent empty; which user's info comes back is not set by any field here.
        post(url, params, callback)
    }

    /**
     * 用户二维码
     */
    fun generateDoctorQRCode(callback: AbsCallback<*>) {
        val url = baseUrl + "/hospital/doctor/generateDoctorQRCode"
        val params = HashMap<String, String>()
        getTestGson(url, params, callback)
    }

    /**
     * 设置在线接诊预约
     */
    fun setOnline(isOnline: Boolean, callback: AbsCallback<*>) {
        val url = baseUrl + "/admin/user/setOnline"
        val params = HashMap<String, String>()
        // Booleans are sent as "1" or "0", the same mapping used by setClose and
        // canVideoDiagnosis.
        if (isOnline) {
            params["online"] = "1"
        } else {
            params["online"] = "0"
        }
        postTestGson(url, params, callback)
    }

    /**
     * 设置自关诊开关(false：不允许自关诊;true：允许自关诊)
     */
    fun setClose(isClose: Boolean, callback: AbsCallback<*>) {
        val url = baseUrl + "/hospital/doctorConfig/updateCanStopDiagnosis"
        val params = HashMap<String, String>()
        // true sends "1", which per the doc comment allows the doctor to close consultations
        // themselves.
        if (isClose) {
            params["canStopDiagnosis"] = "1"
        } else {
            params["canStopDiagnosis"] = "0"
        }
        postTestGson(url, params, callback)
    }

    /**
     * 设置视频问诊(0->关；1->开)
     */
    fun canVideoDiagnosis(canVideoDiagnosis: Boolean, callback: AbsCallback<*>) {
        val url = baseUrl + "/hospital/doctorConfig/updateCanVideoDiagnosis"
        val params = HashMap<String, String>()
        if (canVideoDiagnosis) {
            params["canVideoDiagnosis"] = "1"
        } else {
            params["canVideoDiagnosis"] = "0"
        }
        postTestGson(url, params, callback)
    }

    /**
     * 获取数字签名
     */
    fun getSignature(callback: XCallBack){
        val url = baseUrl + "/hospital/staffCa/getSignature"
        var params = HashMap<String, String>()
        post(url,params,callback)
    }
    /**
     * 更新数字签名
     */
    fun upDateSignature(signature: String,callback: XCallBack){
        val url = baseUrl + "/hospital/staffCa/setSignature"
        var params = HashMap<String, String>()
        // The signature string is sent exactly as the caller gives it.
        params["signature"] = signature
        post(url,params,callback)
    }
    /**
     * 所有问诊的未读消息数
     */
    fun selectAllUnreadMsgCount(callback: AbsCallback<*>) {
        val url = baseUrl + "/patient/patientInquiry/selectAllUnreadMsgCount"
        val params = HashMap<String, String>()
        postTestGson(url, params, callback)
    }

    /**
     * 更新头像
     */
    fun updateUserHeadImg(headImg: String, callback: AbsCallback<*>) {
        val url = baseUrl + "/admin/user/updateUserHeadImg"
        val params = HashMap<String, String>()
        params["headImg"] = headImg
        postTestGson(url, params, callback)
    }

    fun apkUpdate(callback: XCallBack) {
        // Unlike the other calls, this one ignores baseUrl and builds scheme and host from the
        // AGREEMENT and IP values stored in SPUtils, read on every call.
        val url = "${SPUtils.getInstance().getString(Config.AGREEMENT)}://${
            SPUtils.getInstance().getString(Config.IP)
        }/apk/ehospital_apk_update.json"
        val params = HashMap<String, String>()
        get(url, params, callback)
    }

    fun logout(username: String, password: String, callback: XCallBack) {
        val url = baseUrl + "/loginOut"
        val params = HashMap<String, String>()
        params["username"] = username
        params["password"] = password
        // Same fields as login, but with type "0" and sent to /loginOut.
        params["type"] = "0"
        post(url, params, callback)
    }

    /**
     * 修改手机号码
     */
    fun revisePhone(mobilePhone: String, callback: XCallBack) {
        val url = baseUrl + "/hospital/doctor/updateMobilePhone"
        val params = HashMap<String, String>()
        params["mobilePhone"] = mobilePhone
        post(url, params, callback)
    }

    /**
     * 修改密码
     */
    fun revisePsw(oldPwd: String, newPwd: String, callback: XCallBack) {
        val url = baseUrl + "/admin/user/updateUserPwd"
        val params = HashMap<String, String>()
        params["oldPwd"] = oldPwd
        params["newPwd"] = newPwd
        post(url, params, callback)
    }

    fun orderFeeds(type: Int, id: String, current: Int, isDoctor: Boolean, callback: XCallBack) {
        val url = baseUrl + "/patient/patientInquiry/selectHisPage"
        val params = HashMap<String, String>()
        // The id goes under doctorId or patientId, never both. For example, type=1, id="42",
        // current=2 and isDoctor=true give diagnosisType=1, doctorId=42, current=2 and size=20.
        params["diagnosisType"] = type.toString()
        if (isDoctor) {
            params["doctorId"] = id
        } else {
            params["patientId"] = id
        }
        params["current"] = current.toString()
        // The page size is fixed at 20, so callers can only choose the page number.
        params["size"] = "20"
        post(url, params, callback)
    }

    /**
     * Hits the same path as infoById but returns through XCallBack and post instead of AbsCallback
     * and postTestGson.
     */
    fun inquiryDetail(id: String, callback: XCallBack) {
        val url = baseUrl + "/patient/patientInquiry/infoById"
        val params = HashMap<String, String>()
        params["id"] = id
        post(url, params, callback)
    }

    fun infoById(id: String, callback: AbsCallback<*>) {
        val url = baseUrl + "/patient/patientInquiry/infoById"
        val params = HashMap<String, String>()
        params["id"] = id
        postTestGson(url, params, callback)
    }


    /**
     * 个人模板列表
     */
    fun recipeTempSelectPage(current: Int, callback: AbsCallback<*>){
        val url = baseUrl + "/recipe/recipeTemp/selectPage"
        val params = HashMap<String, String>()
        // Fixed level "0" selects the personal list the doc comment names. No size is sent, so the
        // page size comes from the server.
        params["level"] = "0"
        params["current"] = current.toString()
        postTestGson(url, params, callback)

    }

    /**
     * 个人模板详情
     */
    fun recipeTempSelectById(id: String, callback: AbsCallback<*>){
        val url = baseUrl + "/recipe/recipeTemp/selectById"
        val params = HashMap<String, String>()
        params["id"] = id
        postTestGson(url, params, callback)

    }


    /**
     * 根据模板Id获取模板明细集合
     */
    fun getRecipeTempItemByTempId(id: String, callback: AbsCallback<*>) {
        val url = baseUrl + "/recipe/recipeTempItem/getRecipeTempItemByTempId"
        val params = HashMap<String, String>()
        // The id is sent under the key templateId, not id.
        params["templateId"] = id
        postTestGson(url, params, callback)
    }


    /**
     * 新增个人模板
     */
    fun recipeTempInsert(json:String, callback: XCallBack) {
        val url = baseUrl + "/recipe/recipeTemp/insert"
        // The caller must supply the whole template as a JSON string, which is passed straight to
        // postForm with no field map.
        postForm(url, json, callback)
    }

    /**
     * 修改个人模板
     */
    fun recipeTempUpdateById(json:String, callback: XCallBack) {
        val url = baseUrl + "/recipe/recipeTemp/updateById"
        postForm(url, json, callback)
    }


    /**
     * 获取个人模板类型
     */
    fun recipeTempTypeTree(callback: AbsCallback<*>){
        val url = baseUrl + "/recipe/recipeTempType/tempTypeTree"
        val params = HashMap<String, String>()
        postTestGson(url, params, callback)
    }

    /**
     * 删除个人模板
     */
    fun recipeTempDeleteById(id:String, callback: AbsCallback<*>){
        val url = baseUrl + "/recipe/recipeTemp/deleteById"
        val params = HashMap<String, String>()
        params["id"] = id
        postTestGson(url, params, callback)
    }


    /**
     * 更新医生可接受的问诊单量
     */
    fun updateMaximumNumberOfConsultations(maximumNumberOfConsultations:String, callback: AbsCallback<*>){
        val url = baseUrl + "/hospital/doctorConfig/updateMaximumNumberOfConsultations"
        val params = HashMap<String, String>()
        // The value is passed through as a string without checking that it is numeric.
        params["maximumNumberOfConsultations"] = maximumNumberOfConsultations
        postTestGson(url, params, callback)
    }

}
