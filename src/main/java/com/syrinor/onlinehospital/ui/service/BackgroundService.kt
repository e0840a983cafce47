/*
 * Reports the user's online status to the server and, while the app is in the foreground, polls
 * for notifications every two seconds, turning each one into EventBus events and sometimes a local
 * push notification. On creation the service registers with EventBus, a broadcast receiver and the
 * app status listener, then sends an online request. That request's callback starts the polling
 * timer whether it succeeds or fails. Each tick re-sends online if the flag was cleared and
 * otherwise polls. Going to the background sends offline and cancels the timer, while coming to
 * the foreground clears the flag and re-sends online. The timer and both flags are shared between
 * Timer threads and callbacks, and destroyed blocks any rescheduling after teardown.
 */
package com.syrinor.onlinehospital.ui.service

import android.app.Activity
import android.app.Service
import android.content.Intent
import android.content.IntentFilter
import android.os.IBinder
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ObjectUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.Utils
import com.syrinor.onlinehospital.base.callback.XCallBack
import com.syrinor.onlinehospital.ui.common.ui.model.MessageModel
import com.syrinor.onlinehospital.ui.common.ui.model.OnMessage
import com.syrinor.onlinehospital.ui.common.ui.model.OnMessageData
import com.syrinor.onlinehospital.ui.core.ui.consult.api.ConsultApi
import com.syrinor.onlinehospital.ui.core.ui.consult.event.ChangeDoctorEvent
import com.syrinor.onlinehospital.ui.core.ui.consult.event.CustomerServiceEvent
import com.syrinor.onlinehospital.ui.core.ui.consult.event.InChatEvent
import com.syrinor.onlinehospital.ui.core.ui.consult.event.InVideoEvent
import com.syrinor.onlinehospital.ui.core.ui.consult.event.RefreshConsultEvent
import com.syrinor.onlinehospital.ui.core.ui.consult.event.VideoEndEvent
import com.syrinor.onlinehospital.ui.core.ui.consult.model.CustomerServiceNotifiModel
import com.syrinor.onlinehospital.ui.core.ui.consult.model.MonitorNotify
import com.syrinor.onlinehospital.ui.core.ui.prescription.event.WaitCheckRefreshEvent
import com.syrinor.onlinehospital.ui.core.ui.video.event.FirstInRommEvent
import com.syrinor.onlinehospital.ui.core.ui.video.event.RefreshVideoEvent
import com.syrinor.onlinehospital.ui.receiver.MonitorReceiver
import com.syrinor.onlinehospital.util.EventUtil
import com.tencent.android.tpush.XGLocalMessage
import com.tencent.android.tpush.XGPushManager
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject
import java.util.Timer
import java.util.TimerTask

class BackgroundService : Service(), Utils.OnAppStatusChangedListener {

    /**
     * Replaced by a new instance on every scheduleTask call; onBackground compares references
     * against it to tell whether a newer timer exists.
     */
    private var timer: Timer? = Timer()
    /**
     * Cleared by onForeground and by the offline callbacks; while it is false, a foreground tick
     * re-sends online instead of polling.
     */
    private var onLine: Boolean? = false

    /**
     * True only while an online request is in flight, so repeated ticks or lifecycle calls do not
     * stack duplicate requests.
     */
    private var onLinePost: Boolean? = false
    /**
     * Set in onDestroy so that online callbacks arriving afterwards cannot start a new timer.
     */
    private var destroyed = false
    private lateinit var mReceiver: MonitorReceiver

    override fun onBind(intent: Intent): IBinder? {
        // Binding is not supported; any bind attempt throws.
        throw NullPointerException()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // START_STICKY asks the system to recreate the service after it is killed, possibly with a
        // null intent, which is ignored here anyway.
        return START_STICKY
    }

    override fun onCreate() {
        super.onCreate()
        // Registration must come first so that OpenBackgroundEvent can reach openBackgroundEvent.
        EventBus.getDefault().register(this)
        monitorReceiver()
        // Unlike onForeground, this first online request does not check for a stored username.
        onLine()
        AppUtils.registerAppStatusChangedListener(this)
    }

    private fun scheduleTask() {
        // Stops late online callbacks from restarting polling once the service is destroyed.
        if (destroyed) return
        // A cancelled java.util.Timer cannot accept new tasks, so the old one is cancelled and a
        // fresh one is always built.
        timer?.cancel()
        timer?.purge()
        timer = null
        timer = Timer()
        //每隔2s轮询一次
        timer?.schedule(object : TimerTask() {
            override fun run() {
                // Foreground state is checked on every tick rather than relying only on the
                // lifecycle callbacks, so background ticks do nothing even if the timer is still
                // alive.
                if (AppUtils.isAppForeground()) {
                    if (onLine!!) {
                        monitorApi()
                        LogUtils.d("应用前台运行中，" + TimeUtils.getNowString())
                    } else {
                        onLine()
                        LogUtils.d("应用进入前台，执行上线操作！")
                    }
                } else {
                    LogUtils.d("应用进入后台，不进行任何操作！")
                }
            }
        }, 0, 2000)
    }

    private fun monitorApi() {
        // The stored username acts as the logged-in check; with an empty one, the tick makes no
        // request.
        val username = SPUtils.getInstance().getString("Username")
        if (ObjectUtils.isNotEmpty(username)) {
            ConsultApi.notify(object : XCallBack {
                override fun success(result: String, msg: String?) {
                    // The response's data list holds JSON strings, and each one is parsed and
                    // dispatched on its own.
                    val data = GsonUtils.fromJson(result, MonitorNotify::class.java)
                    data?.let {
                        data?.data?.forEach {
                            // Each message has its own try, so a malformed entry is logged and
                            // skipped without dropping the rest of the batch.
                            try {
                                LogUtils.d("BackgroundService",it)
                                var msg = GsonUtils.fromJson(it, MessageModel::class.java)
                                // A null code, or a code not listed below, falls through without
                                // any effect.
                                when (msg?.code) {
                                    3000, 30001, 3002, 3003, 3004, 400 -> {//刷新问诊列表
                                        EventBus.getDefault().post(RefreshConsultEvent())
                                        EventBus.getDefault().post(RefreshVideoEvent())
                                        EventBus.getDefault()
                                            .post(InChatEvent(msg))
                                    }
                                    5002 -> {
                                        //刷新处方列表
                                        val localMessage = XGLocalMessage()
                                        localMessage.title = "互联网医院"
                                        localMessage.content = msg.msg
                                        XGPushManager.addLocalNotification(
                                            this@BackgroundService,
                                            localMessage
                                        )
                                        EventBus.getDefault()
                                            .post(WaitCheckRefreshEvent())
                                    }
                                    3009 -> {
                                        EventBus.getDefault().post(FirstInRommEvent())
                                    }
                                    6002 -> {
                                        //更换医生
                                        EventBus.getDefault()
                                            .post(ChangeDoctorEvent(msg.msg))
                                    }

                                    3001 -> {
                                        EventBus.getDefault().post(VideoEndEvent())
                                    }
                                    200, 201 -> {

                                        // The payload is the nested "data" object when one exists,
                                        // otherwise the whole message; for
                                        // {"code":200,"data":{"patientInquiryId":"7"}}, js is the
                                        // inner object and the inquiry id becomes "7".
                                        val js =
                                            if (JSONObject(it).has("data")) JSONObject(it).getJSONObject("data") else
                                                JSONObject(it)
                                        val data =
                                            GsonUtils.fromJson(js.toString(), OnMessageData::class.java)
                                        // The parsed data is replaced with an OnMessage built from
                                        // js; missing keys become "" or 0, and the first argument
                                        // is always "". A non-numeric inquiryType throws
                                        // NumberFormatException, so the catch skips that message.
                                        msg?.data =
                                            OnMessage(
                                                "",
                                                if (js.has("patientInquiryId")) js.getString("patientInquiryId") else "",
                                                if (js.has("itemSendUserId")) js.getString("itemSendUserId") else "",
                                                if (js.has("inquiryType")) js.getString("inquiryType")
                                                    .toInt() else 0,
                                                if (js.has("itemReceiveUserId")) js.getString("itemReceiveUserId") else "",
                                                data,
                                            )
                                        // Chat and video screens get the rebuilt message, and the
                                        // consult and video lists are refreshed as well.
                                        EventBus.getDefault().post(RefreshConsultEvent())
                                        EventBus.getDefault().post(RefreshVideoEvent())
                                        EventBus.getDefault()
                                            .post(InChatEvent(msg))
                                        EventBus.getDefault().post(InVideoEvent(msg))
                                    }
                                    // A new customer-service consultation shows a fixed-text local
                                    // notification and then refreshes the consult list.
                                    8001 -> {
                                        val localMessage = XGLocalMessage()
                                        localMessage.title = "互联网医院"
                                        localMessage.content = "您有一个新的客服咨询"
                                        XGPushManager.addLocalNotification(
                                            this@BackgroundService,
                                            localMessage
                                        )
                                        //刷新问诊列表
                                        EventBus.getDefault().post(RefreshConsultEvent())
                                    }
                                    8002 -> {
                                        //医生完成客服咨询
                                        val js =
                                            if (JSONObject(it).has("data")) JSONObject(it).getJSONObject("data") else
                                                JSONObject(it)
                                        val data = GsonUtils.fromJson(
                                            js.toString(),
                                            CustomerServiceNotifiModel::class.java
                                        )
                                        val localMessage = XGLocalMessage()
                                        localMessage.title = "互联网医院"
                                        localMessage.content = "您有一个咨询已结束"
                                        XGPushManager.addLocalNotification(
                                            this@BackgroundService,
                                            localMessage
                                        )
                                        // Subscribers receive the parsed customer-service model,
                                        // after the local notification has been shown.
                                        EventBus.getDefault()
                                            .post(CustomerServiceEvent(data))
                                    }
                                }
                            } catch (ex: Exception) {
                                LogUtils.e(ex.printStackTrace())
                            }
                        }
                    }
                }

                override fun fail(reason: String?) {
                    LogUtils.e(reason)
                }
            })
        }
    }

    /**
     * Created in onCreate before any use of mReceiver, and unregistered in onDestroy, which relies
     * on this registration having happened.
     */
    private fun monitorReceiver() {
        mReceiver = MonitorReceiver()
        val intentFilter = IntentFilter()
        intentFilter.addAction(Intent.ACTION_TIME_TICK)
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED)
        intentFilter.addAction(Intent.ACTION_BATTERY_LOW)
        intentFilter.addAction(Intent.ACTION_BATTERY_OKAY)
        intentFilter.addAction(Intent.ACTION_CAMERA_BUTTON)
        intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)
        intentFilter.addAction(Intent.ACTION_CONFIGURATION_CHANGED)
        intentFilter.addAction(Intent.ACTION_HEADSET_PLUG)
        intentFilter.addAction(Intent.ACTION_INPUT_METHOD_CHANGED)
        intentFilter.addAction(Intent.ACTION_POWER_CONNECTED)
        intentFilter.addAction(Intent.ACTION_POWER_DISCONNECTED)
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF)
        intentFilter.addAction(Intent.ACTION_SCREEN_ON)
        registerReceiver(mReceiver, intentFilter)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        unregisterReceiver(mReceiver)
        AppUtils.unregisterAppStatusChangedListener(this)
        // The flags are reset and the timer is cancelled after unregistering, and destroyed keeps
        // any in-flight online callback from scheduling again.
        destroyed = true
        onLine = false
        onLinePost = false
        timer?.cancel()

    }

    /**
     * Delivered on a background thread, so the timer is never rebuilt on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public  fun openBackgroundEvent(event: EventUtil.OpenBackgroundEvent) {
        scheduleTask()
    }

    override fun onForeground(activity: Activity?) {
        var username = SPUtils.getInstance().getString("Username")
        // Clearing the flag makes the next tick go back online even when there is no username,
        // because the tick calls onLine without checking one.
        onLine = false
        if (ObjectUtils.isNotEmpty(username))
            onLine()
    }

    private fun onLine() {
        // The guard is cleared in both callbacks, so a request that never calls back would block
        // every later online attempt.
        if (!onLinePost!!) {
            onLinePost = true
            ConsultApi.onLine(object : XCallBack {
                override fun success(result: String, msg: String?) {
                    onLine = true
                    onLinePost = false
                    scheduleTask()
                    LogUtils.d("BackgroundService", "上线")
                }

                override fun fail(reason: String?) {
                    // Failure is handled the same way as success: the flag is set, the guard is
                    // released and polling starts.
                    onLine = true
                    onLinePost = false
                    scheduleTask()
                    LogUtils.d("BackgroundService", "上线失败" + reason)

                }

            })
        }

    }

    /**
     * Sends offline only for a logged-in user. Either outcome stops the timer, unless an onLine
     * callback has made a new one meanwhile; the next onLine callback creates a new one.
     */
    override fun onBackground(activity: Activity?) {

        var username = SPUtils.getInstance().getString("Username")
        // Captures the timer that is current now, so the callbacks can tell whether an online
        // callback has since replaced it.
        val stale = timer
        if (ObjectUtils.isNotEmpty(username)) {
            ConsultApi.offLine(object : XCallBack {
                override fun success(result: String, msg: String?) {
                    // A newer timer means the user is back online, so this stale offline result
                    // leaves onLine and the new timer alone.
                    if (timer !== stale) return
                    onLine = false
                    timer?.cancel()
                    LogUtils.d("BackgroundService", "下线")

                }

                override fun fail(reason: String?) {
                    if (timer !== stale) return
                    onLine = false
                    timer?.cancel()
                    LogUtils.d("BackgroundService", "下线失败" + reason)

                }

            })
        }
    }
}
