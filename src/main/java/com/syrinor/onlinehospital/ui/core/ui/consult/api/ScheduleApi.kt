/*
 * Sends the doctor duty (schedule) requests. Each method joins a fixed path onto Global.baseUrl,
 * fills a string-to-string map of form fields and passes the url, the map and the caller's
 * callback to Network.postTestGson. No state is kept between calls. Results reach the caller only
 * through that callback, which must parse the response itself.
 */
package com.syrinor.onlinehospital.ui.core.ui.consult.api

import com.syrinor.onlinehospital.Global
import com.syrinor.onlinehospital.base.net.Network
import com.lzy.okgo.callback.AbsCallback

/**
 * Desc: 一周排班接口
 */
object ScheduleApi {


    /**
     * 周查询医生排班
     *
     * @param dutyDay 时间(2023-02-03结构)
     */
    fun selectDoctorDutyPage(dutyDay: String, callback: AbsCallback<*>) {
        val url = Global.baseUrl + "/hospital/doctorDuty/selectDoctorDutyPage"
        val map = HashMap<String, String>()
        map.put("dutyDay", dutyDay)
        // Paging is fixed. Only page 1 is requested, with a size of 99, and nothing here asks for
        // later pages of a week.
        map.put("current", "1")
        map.put("size", "99")
        Network.postTestGson(url,map,callback)
    }
    /**
     * 月查询医生排班
     *
     * @param ym 时间(2023-02结构)
     */
    fun selectDoctorDutyDay(ym: String, callback: AbsCallback<*>) {
        val url = Global.baseUrl + "/hospital/doctorDuty/selectDoctorDutyDay"
        val map = HashMap<String, String>()
        map.put("ym", ym)
        Network.postTestGson(url,map,callback)
    }

    /**
     * 获取自定义时间
     *
     */
    fun selectPage(callback: AbsCallback<*>) {
        val url = Global.baseUrl + "/hospital/virtualRoom/selectPage"
        val map = HashMap<String, String>()
        // status is always sent as "1". Callers cannot ask for any other status.
        map.put("status", "1")
        Network.postTestGson(url,map,callback)
    }

    /**
     * 删除自定义时间
     *
     */
    fun deleteCustomDoctorDuty(doctorDutyId: String, callback: AbsCallback<*>) {
        val url = Global.baseUrl + "/hospital/doctorDuty/deleteCustomDoctorDuty"
        val map = HashMap<String, String>()
        map.put("doctorDutyId", doctorDutyId)
        Network.postTestGson(url,map,callback)
    }

    /**
     * 添加自定义时间
     *
     */
    fun insertCustomDoctorDuty( virtualRoomId:String,dutyDay: String,partDay: String,startTime: String,endTime: String, callback: AbsCallback<*>) {
        val url = Global.baseUrl + "/hospital/doctorDuty/insertCustomDoctorDuty"
        val map =HashMap<String, String>()
        map.put("virtualRoomId", virtualRoomId)
        map.put("dutyDay", dutyDay)
        map.put("partDay", partDay)
        // Times are expected as hour:minute, and ":00" is appended for seconds. For example,
        // "08:30" is sent as "08:30:00". A value that already has seconds would become
        // "08:30:00:00".
        map.put("startTime", startTime+":00")
        map.put("endTime", endTime+":00")
        Network.postTestGson(url,map,callback)
    }
    /**
     * 修改自定义时间
     *
     */
    fun updateCustomDoctorDuty( virtualRoomId:String,dutyDay: String,partDay: String,startTime: String,endTime: String,doctorDutyId:String, callback: AbsCallback<*>) {
        val url = Global.baseUrl + "/hospital/doctorDuty/updateCustomDoctorDuty"
        val map =HashMap<String, String>()
        map.put("virtualRoomId", virtualRoomId)
        map.put("dutyDay", dutyDay)
        map.put("partDay", partDay)
        map.put("startTime", startTime+":00")
        map.put("endTime", endTime+":00")
        // Sends the same fields as the insert request, plus doctorDutyId, which picks the entry to
        // change.
        map.put("doctorDutyId", doctorDutyId)
        Network.postTestGson(url,map,callback)
    }

}
