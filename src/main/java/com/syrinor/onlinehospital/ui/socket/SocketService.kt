/*
 * Keeps a WebSocket open for the logged-in user while the service lives, sends an app-level
 * heartbeat every two seconds, and turns each incoming message into EventBus events chosen by its
 * numeric code. onCreate builds the binder, connects through initSocket (which needs
 * Global.userInfo to be set), registers a system broadcast receiver and posts a notification that
 * on Android O and later makes the service foreground. The heartbeat runnable starts only once
 * onOpen fires and then reschedules itself on mHandler. onDestroy undoes these steps: it stops the
 * heartbeat, closes the socket, unregisters the receiver and removes the notification.
 */
package com.syrinor.onlinehospital.ui.socket

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.BitmapFactory
import android.media.MediaPlayer
import android.os.Binder
import android.os.Build
import android.os.Handler
import android.os.IBinder

import androidx.core.app.NotificationCompat

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.syrinor.onlinehospital.Global
import com.syrinor.onlinehospital.R
import com.syrinor.onlinehospital.ui.common.ui.model.MessageModel
import com.syrinor.onlinehospital.ui.common.ui.model.OnMessage
import com.syrinor.onlinehospital.ui.common.ui.model.OnMessageData
import com.syrinor.onlinehospital.ui.core.ui.consult.event.ChangeDoctorEvent
import com.syrinor.onlinehospital.ui.core.ui.consult.event.InChatEvent
import com.syrinor.onlinehospital.ui.core.ui.consult.event.InVideoEvent
import com.syrinor.onlinehospital.ui.core.ui.consult.event.RefreshConsultEvent
import com.syrinor.onlinehospital.ui.core.ui.consult.event.SecondEvent
import com.syrinor.onlinehospital.ui.core.ui.consult.event.VideoEndEvent
import com.syrinor.onlinehospital.ui.core.ui.video.event.FirstInRommEvent
import com.syrinor.onlinehospital.ui.core.ui.video.event.RefreshVideoEvent
import com.syrinor.onlinehospital.ui.receiver.MonitorReceiver
import com.syrinor.onlinehospital.ui.socket.event.SocketConnectEvent
import com.tencent.android.tpush.XGLocalMessage
import com.tencent.android.tpush.XGPushManager
import com.tencent.bugly.crashreport.BuglyLog
import com.wei.socketlib.WsManager
import com.wei.socketlib.WsStatusListener

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.Response

import okio.ByteString

import org.greenrobot.eventbus.EventBus

class SocketService : Service() {

    /**
     * Assigned in initReceiver during onCreate and unregistered in onDestroy.
     */
    private lateinit var mReceiver: MonitorReceiver

    // 心跳间隔，每隔2秒发送一个心跳
    private var sendTime = 0L
    /**
     * The runnable uses this value both as the minimum gap between sends and as its own repost
     * delay; because sendTime starts at 0, the first run always sends.
     */
    val HEART_BEAT_RATE: Long = 2 * 1000
    /**
     * The manager and builder are shared by initBackgroundNotification, the startForeground call
     * in onCreate and the cancel in onDestroy.
     */
    private var notificationManager2: NotificationManager? = null
    private var mBuilder2: NotificationCompat.Builder? = null

    /**
     * Kept as a field so the catch block in initSocket can log the URL that failed; it stays empty
     * if building it threw.
     */
    private var WSURL = ""

    /**
     * onDestroy sets this to null, so the runnable's own safe-call repost then does nothing.
     */
    private var mHandler: Handler? = Handler()
    private var mMediaPlayer: MediaPlayer? = null

    /**
     * Each run sends a heartbeat if the interval has passed, then always reposts itself and posts
     * SecondEvent, so subscribers get a tick about every two seconds even on runs that skip the
     * send.
     */
    var mHeartBeatRunnable: Runnable = object : Runnable {

        override fun run() {
            //开始每隔一段时间去监测是否需要发送心跳

            if (System.currentTimeMillis() - sendTime >= HEART_BEAT_RATE) {
                // sendTime is updated before sending, so a send that throws still waits a full
                // interval before the next try.
                sendTime = System.currentTimeMillis()

                // send message

                try {
                    // 发送心跳需要自行拼接
                    val send = OnMessage(
                        "1",
                        "",
                        Global.userInfo!!.id,
                        2,
                        "",
                        OnMessageData(null, "", 1, "", null)
                    )
                    // Any exception here, including a null Global.userInfo, is printed and
                    // swallowed so the tick carries on.
                    mWsBaseManager!!.sendMessage(send.toString())
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                when {
                    // The disconnect is reported by onFailure and onClosed below.
                    mWsBaseManager!!.currentStatus == 1 -> {
                        // While the status stays 1, SocketConnectEvent(true) is posted again on
                        // every heartbeat, not just once.
                        EventBus.getDefault()
                            .post(SocketConnectEvent(true))
                    }
                    // Statuses 0, 2 and -1, and any other value, post nothing here.
                    mWsBaseManager!!.currentStatus == 0 -> {

                    }
                    mWsBaseManager!!.currentStatus == 2 -> {

                    }
                    mWsBaseManager!!.currentStatus == -1 -> {

                    }
                }
            }
            // Reschedules on every run whatever the status; the chain ends only through
            // removeCallbacks or a null mHandler.
            mHandler?.postDelayed(this, HEART_BEAT_RATE)
            EventBus.getDefault().post(SecondEvent())
        }
    }

    var mWsBaseManager: WsManager? = null

    /**
     * Hands bound in-process clients the service object itself. The JvmName on the property getter
     * is needed because its default JVM getter name would clash with getService(); both return the
     * same instance.
     */
    class LocalBinder constructor(private val socketService: SocketService) : Binder() {
        fun getService(): SocketService {
            return socketService
        }
        @get:JvmName("service")
        val service get() = socketService
    }

    /**
     * Set in onCreate and cleared in onDestroy; onBind returns whatever it holds at that moment.
     */
    var mBinder: LocalBinder? = null

    override fun onBind(intent: Intent): IBinder? {
        return mBinder
    }

    override fun onCreate() {
        super.onCreate()


        mBinder = LocalBinder(this)
        // 初始化websocket
        initSocket()

        // 系统的状态监听器
        initReceiver()
        // The notification must be built before startForeground below, which uses the same builder
        // and the same id as notify and cancel.
        initBackgroundNotification()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(10010, mBuilder2?.build())
        }

    }


    /**
     * On O and later this creates channel "10010" first, because a notification posted to a
     * channel that does not exist is not shown. It then builds the notification on that channel
     * and posts it.
     */
    private fun initBackgroundNotification() {
        notificationManager2 =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        //设置顶部通知(不影响显示，只是把消息添加到通知栏)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel is created only when the system returned a NotificationManager.
            val notificationChannel2: NotificationChannel? = notificationManager2?.let {
                NotificationChannel(
                    "10010",
                    AppUtils.getAppPackageName(),
                    NotificationManager.IMPORTANCE_HIGH
                )
            }
            notificationChannel2?.setShowBadge(false)
            // A null sound keeps the high-importance channel silent. Once a channel exists, the
            // app cannot change its importance or sound, so edits here only affect fresh installs.
            notificationChannel2?.setSound(null, null)
            notificationChannel2?.let {
                notificationManager2?.createNotificationChannel(
                    it
                )
            }
        }
        // The channel id must match the one created above; versions before O ignore it.
        mBuilder2 = this?.let { NotificationCompat.Builder(it, "10010") }
        mBuilder2?.setContentTitle(resources.getString(R.string.app_name))
            ?.setSmallIcon(R.mipmap.app_icon)
            ?.setDefaults(Notification.DEFAULT_LIGHTS)
            ?.setVisibility(Notification.VISIBILITY_PUBLIC)
            ?.setBadgeIconType(NotificationCompat.BADGE_ICON_LARGE)
            ?.setLargeIcon(BitmapFactory.decodeResource(resources, R.mipmap.app_icon))
            ?.setPriority(NotificationCompat.PRIORITY_MAX)
            ?.setAutoCancel(false)
            ?.setContentText("系统正在运行中...")
            ?.setOnlyAlertOnce(true)
            ?.setWhen(System.currentTimeMillis())

        // Posted on every API level; only O and later also promote the service to foreground with
        // it.
        notificationManager2?.notify(10010, mBuilder2?.build())
    }

    /**
     * Creates a player for R.raw.music that loops until it is stopped, then starts it.
     */
    private fun initMediaPlayer() {
        mMediaPlayer = MediaPlayer.create(this, R.raw.music);
        mMediaPlayer?.isLooping = true
        startPlayMusic()
    }

    private fun startPlayMusic() {
        // Guards against a failed create and against restarting a track that is already playing.
        if (mMediaPlayer != null) {
            if (mMediaPlayer?.isPlaying() == false) {
                mMediaPlayer?.start()
            }
        }
    }

    /**
     * These actions are registered in code, tied to the service's lifetime. Some of them, such as
     * TIME_TICK and SCREEN_ON/OFF, are delivered only to receivers registered at runtime.
     */
    private fun initReceiver() {
        mReceiver = MonitorReceiver()
        // 创建IntentFilter
        val filter = IntentFilter()

        // TIME_TICK，该广播在系统时间改变时不会接收到
        filter.addAction(Intent.ACTION_TIME_TICK)

        // BATTERY_CHANGED，表示电池信息发生改变
        filter.addAction(Intent.ACTION_BATTERY_CHANGED)

        // ACTION_BATTERY_LOW表示电量低的时候发出的广播
        filter.addAction(Intent.ACTION_BATTERY_LOW)

        // ACTION_BATTERY_OKAY表示电量充足的时候发出的广播
        filter.addAction(Intent.ACTION_BATTERY_OKAY)

        // ACTION_CAMERA_BUTTON表示点击照相键时发出的广播
        filter.addAction(Intent.ACTION_CAMERA_BUTTON)

        // ACTION_CLOSE_SYSTEM_DIALOGS表示点击Home键或者使用Recent recent apps切换程序时发出的广播
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)

        // ACTION_CONFIGURATION_CHANGED表示有配置发生改变时发出的广播
        filter.addAction(Intent.ACTION_CONFIGURATION_CHANGED)

        // ACTION_HEADSET_PLUG表示接入耳机时发出的广播
        filter.addAction(Intent.ACTION_HEADSET_PLUG)

        // ACTION_INPUT_METHOD_CHANGED表示改变输入法时发出的广播
        filter.addAction(Intent.ACTION_INPUT_METHOD_CHANGED)

        // ACTION_POWER_CONNECTED表示连接上外部电源发出的广播
        filter.addAction(Intent.ACTION_POWER_CONNECTED)

        // ACTION_POWER_DISCONNECTED表示断开外部电源发出的广播
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED)

        // ACTION_SCREEN_OFF表示屏幕锁定时发出的广播
        filter.addAction(Intent.ACTION_SCREEN_OFF)

        // ACTION_SCREEN_ON表示屏幕解锁时发出的广播
        filter.addAction(Intent.ACTION_SCREEN_ON)

        // 注册BroadcastReceiver
        registerReceiver(mReceiver, filter); // 注册Receiver
    }

    /**
     * START_STICKY asks the system to recreate the service after it is killed; the intent may then
     * be null, and onCreate runs again and reconnects.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        return START_STICKY
    }


    /**
     * 初始化socket
     */
    private fun initSocket() {
        try {
            // The user id is appended directly to the base URL, so a base ending in a slash with
            // id 42 gives that base followed by 42.
            WSURL = Global.socketUrl + Global.userInfo!!.id
            // OkHttp's pingInterval sends protocol-level pings every 5 s. These are separate from
            // the app heartbeat, which is an ordinary text message.
            mWsBaseManager = WsManager.Builder(this)
                .client(
                    OkHttpClient().newBuilder()
                        .pingInterval(5, TimeUnit.SECONDS)
                        .retryOnConnectionFailure(true)
                        .build()
                )
                .needReconnect(true)
                .wsUrl(WSURL).setReconnectNum(999)
                .build()
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            BuglyLog.d("initSocket", "WSURL $WSURL")
        }
        // The listener is set before startConnect so that onOpen cannot fire unobserved.
        mWsBaseManager!!.setWsStatusListener(object : WsStatusListener {
            override fun onOpen(response: Response?) {
                LogUtils.e("SocketService", "onOpen$response")
                if (mHandler != null) {
                    // 重连时先移除已有的心跳，避免重复运行
                    mHandler?.removeCallbacks(mHeartBeatRunnable)
                    // The first heartbeat goes out one interval after the connection opens.
                    mHandler?.postDelayed(mHeartBeatRunnable, HEART_BEAT_RATE)
                }
                // 开始定时检测
            }

            // The heartbeat is not cancelled here, so ticks and SecondEvent continue while
            // disconnected.
            override fun onFailure(t: Throwable?, response: Response?) {
                LogUtils.e("SocketService", "onFailure$t")
                EventBus.getDefault().post(SocketConnectEvent(false))
            }

            override fun onReconnect() {
                LogUtils.e("SocketService", "onReconnect")

            }

            override fun onClosing(code: Int, reason: String?) {
            }

            override fun onMessage(result: String) {
                LogUtils.e("SocketService", "result$result")
                // Malformed JSON shows a toast and drops the frame without dispatching anything.
                val model = try {
                    GsonUtils.fromJson(result, MessageModel::class.java)
                } catch (e: Exception) {
                    e.printStackTrace()
                    ToastUtils.showShort("发送消息失败！")
                    return
                }
                // Codes with no branch are ignored. Most branches refresh the consult and video
                // lists and forward the model through InChatEvent.
                when (model.code) {
                    3000 -> {
                        EventBus.getDefault().post(RefreshConsultEvent())
                        EventBus.getDefault().post(RefreshVideoEvent())
                        EventBus.getDefault().post(InChatEvent(model))
                    }
                    3001 -> {
                        EventBus.getDefault().post(VideoEndEvent())
                    }
                    3002 -> {
                        // 消息列表刷新
                        EventBus.getDefault().post(RefreshConsultEvent())
                        EventBus.getDefault().post(RefreshVideoEvent())
                        EventBus.getDefault().post(InChatEvent(model))
                    }
                    3003 -> {
                        // 消息列表刷新
                        EventBus.getDefault().post(RefreshConsultEvent())
                        EventBus.getDefault().post(RefreshVideoEvent())
                        EventBus.getDefault().post(InChatEvent(model))
                    }
                    3004 -> {
                        // 消息列表刷新
                        EventBus.getDefault().post(RefreshConsultEvent())
                        EventBus.getDefault().post(RefreshVideoEvent())
                        EventBus.getDefault().post(InChatEvent(model))
                    }
                    3009 -> {
                        // 首个进入房间
                        LogUtils.e("SocketService first in room")
                        EventBus.getDefault().post(FirstInRommEvent())
                    }
                    // This is the only branch that also posts InVideoEvent with the model.
                    200,
                    201 -> {
                        // 被叫登陆成功 （链接成功）
                        EventBus.getDefault().post(RefreshConsultEvent())
                        EventBus.getDefault().post(RefreshVideoEvent())
                        EventBus.getDefault().post(InChatEvent(model))
                        EventBus.getDefault().post(InVideoEvent(model))
                    }
                    400 -> {
                        EventBus.getDefault().post(RefreshConsultEvent())
                        EventBus.getDefault().post(RefreshVideoEvent())
                        EventBus.getDefault().post(InChatEvent(model))
                    }
                    5002 -> {
                        // Shows the server's msg as a local notification through XGPushManager
                        // instead of posting an EventBus event.
                        val local_msg = XGLocalMessage()
                        local_msg.title = "互联网医院"
                        local_msg.content = model.msg
                        XGPushManager.addLocalNotification(this@SocketService, local_msg)
                    }
                    30001 -> {
                        EventBus.getDefault().post(RefreshConsultEvent())
                        EventBus.getDefault().post(RefreshVideoEvent())
                        EventBus.getDefault().post(InChatEvent(model))
                    }
                    // Only the msg string is forwarded, not the whole model.
                    6002 -> {
                        EventBus.getDefault()
                            .post(ChangeDoctorEvent(model.msg))
                    }
                }
            }

            // Binary frames are ignored; this service handles only text messages.
            override fun onMessage(bytes: ByteString?) {
            }

            // Unlike onClosing, which does nothing, this reports the disconnect to subscribers.
            override fun onClosed(code: Int, reason: String?) {
                LogUtils.e("SocketService", "onClosed $reason")
                EventBus.getDefault().post(SocketConnectEvent(false))
            }
        })
        // Runs even if building the manager threw, since the !! calls above depend on it being
        // non-null.
        mWsBaseManager!!.startConnect()

    }

    override fun onDestroy() {
        super.onDestroy()
        LogUtils.e("in onDestroy")
        mBinder = null
        // The callbacks are removed before the handler is set to null, because afterwards the
        // pending runnable could no longer be reached.
        mHandler?.removeCallbacks(mHeartBeatRunnable)
        mHandler = null
        //断开连接
        mWsBaseManager!!.stopConnect()
        //注销掉广播
        unregisterReceiver(mReceiver);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // stopForeground(true) removes the notification on O and later; the cancel below
            // removes it on earlier versions too.
            stopForeground(true)
        }
        notificationManager2?.cancel(10010)
    }

    /**
     * Stops the player only while it is playing.
     */
    private fun stopPlayMusic() {
        if (mMediaPlayer != null) {
            if (mMediaPlayer?.isPlaying == true) {
                mMediaPlayer?.stop()
            }
        }
    }

    /**
     * The getter renamed to socketManager avoids a clash with getSocketManager; both return the
     * same manager.
     */
    fun getSocketManager() = mWsBaseManager
    @get:JvmName("socketManager")
    val socketManager get() = mWsBaseManager

}
