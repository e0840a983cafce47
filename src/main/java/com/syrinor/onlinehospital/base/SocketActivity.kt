/*
 * Keeps a WebSocket open for an activity, sends heartbeats on a timer and routes incoming messages
 * to subclass callbacks. initSocket connects; onOpen stores the socket and starts mRunnable, which
 * calls heartBeat on each cycle. Each text frame is parsed into a MessageModel and handed to
 * mHandler, and SwitchHandler picks the callback by the message code. On close or failure the
 * socket is cleared and the runnable is rescheduled, and it reconnects only while isOpen is true.
 */
package com.syrinor.onlinehospital.base

import android.os.Handler
import android.os.Message

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.syrinor.onlinehospital.Global
import com.syrinor.onlinehospital.base.handler.BaseHandler
import com.syrinor.onlinehospital.ui.common.ui.model.MessageModel
import com.syrinor.onlinehospital.ui.common.ui.model.OnMessage
import com.syrinor.onlinehospital.ui.core.ui.video.event.FirstInRommEvent
import com.syrinor.onlinehospital.util.SocketUtil

import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

import org.greenrobot.eventbus.EventBus

abstract class SocketActivity : BaseActivity() {

    /**
     * Null until onOpen runs, and null again after onClosed or onFailure; sendMessage and the
     * reconnect check both depend on it.
     */
    internal var mSocket: WebSocket? = null
    /**
     * Nothing in this class sets it; while it is false, the runnable keeps calling heartBeat but
     * never reconnects.
     */
    var isOpen = false

    val mHandler: SwitchHandler = SwitchHandler(this)

    /**
     * Bound to the looper of the thread that constructs the activity, so mRunnable runs there
     * rather than on OkHttp's threads.
     */
    var mHeartHandler = Handler()
    var mRunnable: Runnable = object : Runnable {
        override fun run() {
            if (mSocket == null && isOpen) {
                // 如果还未初始化或者连接 socket 失败则执行初始化
                initSocket()
            }
            heartBeat()
            // Reschedules itself every 10 seconds (10 * 1000 ms); after a close or failure it is
            // posted again so that the reconnect branch above can run.
            mHeartHandler.postDelayed(this, (10 * 1000).toLong())

        }
    }

    class SwitchHandler(t: SocketActivity) : BaseHandler<SocketActivity>(t) {

        override fun handleMessage(m: SocketActivity?, msg: Message?) {
            // Every message must carry a MessageModel in obj; if m is null, only the toasts still
            // appear.
            val model = msg?.obj as MessageModel
            LogUtils.e("handleMessage$model")
            when (msg?.what) {
                // A failed model shows its msg, then the payload goes on with its diagnosisType
                // and patientInquiryId; codes not listed here are ignored.
                200, 201, 400 -> {
                    if (!model.success) ToastUtils.showShort(model.msg)
                    m?.getMessage(
                        model.data, model.data?.diagnosisType,
                        model.data?.data?.patientInquiryId
                    )
                }
                // The payload's id is passed as inquiryDone's patientId argument.
                3001 -> {
                    m?.inquiryDone(
                        model.data, model.data?.diagnosisType,
                        model.data?.id
                    )
                }
                3002 -> {
                    ToastUtils.showShort(model.msg)
                }
                // Not passed to the activity; broadcast as a FirstInRommEvent on the default
                // EventBus instead.
                3009 -> {
                    LogUtils.e("Socket $model")
                    org.greenrobot.eventbus.EventBus.getDefault().post(FirstInRommEvent())
                }
            }
        }
    }

    fun sendMessage(msg: OnMessage) {
        LogUtils.e(msg)
        // While mSocket is null, the message is dropped.
        mSocket?.send(msg.toString())
    }

    /**
     * 从websocket接收到的消息
     */
    abstract fun getMessage(message: OnMessage?, type: Int?, patientId: String?)

    /**
     * 接诊完成消息
     */
    abstract fun inquiryDone(message: OnMessage?, type: Int?, patientId: String?)

    /**
     * 定时发送心跳数据
     */
    abstract fun heartBeat()

    /**
     * 初始化 socket 链接
     */
    fun initSocket() {
        val client = SocketUtil.initOkClient(3 * 1000, 3 * 1000, 15 * 1000)
        val url = Global.socketUrl + com.syrinor.onlinehospital.Global.userInfo?.id
        val request = SocketUtil.initRequest(url)

        LogUtils.e(url)
        client.dispatcher.cancelAll()
        client.newWebSocket(request, object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) {
                super.onOpen(webSocket, response)
                LogUtils.e("WebSocket回调：onOpen 连接成功")
                // mSocket is assigned only here, so the socket counts as usable only after the
                // handshake succeeds.
                mSocket = webSocket
                // Removing first keeps a single pending heartbeat chain; the first beat comes 3000
                // ms after opening.
                mHeartHandler.removeCallbacks(mRunnable)
                mHeartHandler.postDelayed(mRunnable, 3000)
            }

            override fun onMessage(webSocket: WebSocket, result: String) {
                super.onMessage(webSocket, result)
                LogUtils.e("WebSocket回调：onMessage 收到消息 ====>> $result")
                val model = GsonUtils.fromJson(result, com.syrinor.onlinehospital.ui.common.ui.model.MessageModel::class.java)
                // what carries the server code for SwitchHandler to switch on; the parsed model
                // travels in obj.
                val msg = Message().apply {
                    what = model.code
                    obj = model
                }
                mHandler.sendMessage(msg)
            }

            override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                super.onClosed(webSocket, code, reason)
                LogUtils.e("WebSocket回调：onClosed 关闭了 ====>> 关闭码：$code 关闭原因：$reason")

                mSocket = null
                mHeartHandler.removeCallbacks(mRunnable)
                mHeartHandler.postDelayed(mRunnable, (10 * 1000).toLong())
            }

            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                super.onClosing(webSocket, code, reason)
                LogUtils.e("WebSocket回调：onClosing 关闭了 ====>> 关闭码：$code 关闭原因：$reason")
                // Heartbeats stop here and restart only from onClosed, onFailure or a new onOpen.
                mSocket?.cancel()

                mHeartHandler.removeCallbacks(mRunnable)
            }

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                super.onFailure(webSocket, t, response)
                LogUtils.e("WebSocket回调：onFailure 失败了 ====>> 失败原因：${t.message}")
                // Same recovery as onClosed: the socket is cleared, and the runnable retries after
                // 10 seconds if isOpen is true.
                mSocket = null
                mHeartHandler.removeCallbacks(mRunnable)
                mHeartHandler.postDelayed(mRunnable, (10 * 1000).toLong())
            }
        })

        client.dispatcher.executorService.shutdown()
    }
}
