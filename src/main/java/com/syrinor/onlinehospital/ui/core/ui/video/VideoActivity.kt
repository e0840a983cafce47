/*
 * Runs the screen for one video consultation. It reads the room, order record and refund flag from
 * the intent, starts `VideoService` and hands it the room parameters, and renders the remote
 * user's stream into `vvObject` when a `VideoUserEnter` event arrives. A countdown is built from
 * the server's end time; it can be extended through `ConsultApi` and it closes the screen when it
 * runs out. Chat text is sent as URL-encoded base64 JSON. Sent and received messages both come
 * back as EventBus events, pass through `getMessage`, and are de-duplicated into `mVideoChatList`,
 * which `VideoChatAdapter` reads newest-first. Hang-up, end-of-consultation and timer expiry each
 * post `VideoOperate(1)` and `RefreshVideoEvent`.
 */
package com.syrinor.onlinehospital.ui.core.ui.video

import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.view.KeyEvent
import android.view.View
import com.blankj.utilcode.util.EncodeUtils
import com.blankj.utilcode.util.EncryptUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ObjectUtils
import com.blankj.utilcode.util.ServiceUtils
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.ToastUtils
import com.syrinor.onlinehospital.Global
import com.syrinor.onlinehospital.R
import com.syrinor.onlinehospital.base.ApiResponseBase
import com.syrinor.onlinehospital.base.BaseActivity
import com.syrinor.onlinehospital.base.XHttpCallBack
import com.syrinor.onlinehospital.base.callback.XCallBack
import com.syrinor.onlinehospital.base.event.MessageEvent
import com.syrinor.onlinehospital.ui.common.ui.model.MessageModel
import com.syrinor.onlinehospital.ui.common.ui.model.OnMessage
import com.syrinor.onlinehospital.ui.common.ui.model.OnMessageData
import com.syrinor.onlinehospital.ui.core.ui.consult.api.ConsultApi
import com.syrinor.onlinehospital.ui.core.ui.consult.event.InVideoEvent
import com.syrinor.onlinehospital.ui.core.ui.consult.event.ReceiveChatEvent
import com.syrinor.onlinehospital.ui.core.ui.consult.event.RefreshConsultEvent
import com.syrinor.onlinehospital.ui.core.ui.consult.event.RefundEvent
import com.syrinor.onlinehospital.ui.core.ui.consult.event.VideoEndEvent
import com.syrinor.onlinehospital.ui.core.ui.consult.model.UnBase64MessageData
import com.syrinor.onlinehospital.ui.core.ui.user.api.UserApi
import com.syrinor.onlinehospital.ui.core.ui.user.model.InquiryDetailModel
import com.syrinor.onlinehospital.ui.core.ui.user.model.InquiryOrderRecordsItem
import com.syrinor.onlinehospital.ui.core.ui.video.adapter.VideoChatAdapter
import com.syrinor.onlinehospital.ui.core.ui.video.event.FirstInRommEvent
import com.syrinor.onlinehospital.ui.core.ui.video.event.RefreshVideoEvent
import com.syrinor.onlinehospital.ui.service.VideoService
import com.syrinor.onlinehospital.ui.socket.SocketService
import com.syrinor.onlinehospital.util.AppUtil
import com.syrinor.onlinehospital.util.CountDownTimerUtils
import com.syrinor.onlinehospital.util.EventUtil
import com.syrinor.onlinehospital.util.TimeUtil
import com.syrinor.onlinehospital.view.RefundDialog
import com.wei.socketlib.WsManager
import java.text.SimpleDateFormat
import java.util.UUID
import kotlinx.android.synthetic.main.activity_video.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

class VideoActivity : BaseActivity() {
    /**
     * Taken from the intent and forwarded unchanged to `VideoService` inside `VideoParams`.
     */
    private var mRoomId: Int = 0
    /**
     * Its `id` is the inquiry id used for end-time lookups, extensions and message routing, and
     * its `patientId` is the chat receiver. Many calls use `!!` on it, so it must be set by
     * `getIntentData` before anything else runs.
     */
    internal var mLastModel: InquiryOrderRecordsItem? = null
    /**
     * Decides whether the refund button is added in `initCallback`; a `RefundEvent` clears it.
     */
    var mCanApplyRefund = false
    var mPayOrderId: String? = ""
    internal var mVideoChatAdapter: VideoChatAdapter? = null
    /**
     * Holds at most one timer, because `countDownTime` cancels the previous one before replacing
     * it.
     */
    var mCountDownTimerUtils: CountDownTimerUtils? = null
    private var mEndTime: String = ""
    /**
     * Remaining time from the last successful end-time lookup, used as seconds by `countDownTime`.
     */
    var second = 0L
    /**
     * Newest message at index 0. The same list instance is given to the adapter, so every insert
     * must be followed by a notify call.
     */
    internal var mVideoChatList = ArrayList<OnMessage>()

    /**
     * `serviceMessenger` stays null until `onServiceConnected` runs, and `sendMessage` sends
     * nothing while it is null.
     */
    var mConn = Conn(this)

    class Conn(val activity: VideoActivity) : ServiceConnection {
        override fun onServiceDisconnected(name: ComponentName?) {
        }

        var serviceMessenger: WsManager? = null
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            // The cast assumes the binder comes from `SocketService`; any other binder throws
            // `ClassCastException`.
            val localBinder = service as SocketService.LocalBinder
            val pService = localBinder.service!!
            serviceMessenger = pService.socketManager
        }
    }

    override fun contentLayoutID(): Int {
        return R.layout.activity_video
    }

    override fun getIntentData(extras: Bundle?) {
        // Extras must be non-null and must hold a non-null serializable record under `KEY_MODEL`;
        // otherwise the `!!` or the cast throws and the screen fails to start.
        mRoomId = extras!!.getInt(KEY_ROOM_ID)
        mLastModel = extras.getSerializable(KEY_MODEL) as InquiryOrderRecordsItem
        mCanApplyRefund = extras.getBoolean(KEY_CAN_APPLY_REFUND)
        mPayOrderId = extras.getString(KEY_PAY_ORDER_ID)
        // `actionStart` never puts `KEY_END_TIME`, so `getString` returns null, the `!!` throws
        // and is caught here, and `mEndTime` keeps its empty default.
        try {
            mEndTime = extras.getString(KEY_END_TIME)!!
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun initUI() {
        SetShowLeftTextClick("视频问诊")
        getLastTime()

        // Room parameters are posted 1000 ms later, also to a `VideoService` that already runs for
        // an earlier room, so that it enters this one.
        if (!ServiceUtils.isServiceRunning(VideoService::class.java)) {
            ServiceUtils.startService(VideoService::class.java)
        }
        Global.handler?.postDelayed({
            EventUtil.post(EventUtil.VideoParams(mRoomId, mLastModel))
        }, 1000)

        // The adapter receives `mVideoChatList` itself, not a copy of it.
        mVideoChatAdapter = VideoChatAdapter(this, mVideoChatList)
        fvChat.setAdapter(mVideoChatAdapter)
    }

    private fun getLastTime() {
        // Called from `initUI` and again on `FirstInRommEvent`. Each successful lookup that has an
        // end time restarts the countdown; without one, the label shows a waiting text.
        UserApi.infoById(mLastModel!!.id, object : XHttpCallBack<InquiryDetailModel>() {
            override fun onSuccess(result: InquiryDetailModel?) {
                if (result!!.success && ObjectUtils.isNotEmpty(result.data.endTime)) {
                    second = TimeUtil.countDownMinutesTime(result.data.endTime)
                    countDownTime(second)
                } else {
                    tvTime.text = "等待患者进入"
                }

            }

            // On failure the label and the timer are left as they were.
            override fun onFailure(e: Throwable?) {
                LogUtils.e("in getLastTime " + " onFailure")
            }

        })
    }

    @SuppressLint("SetTextI18n")
    private fun countDownTime(second: Long) {
        // Zero remaining time starts no timer and leaves any running one untouched.
        if (second == 0L) return
        mCountDownTimerUtils?.cancel()
        // With `second` = 90, the timer runs for 90000 ms and ticks every 1000 ms, writing into
        // `tvTime`; the inquiry id is passed along to it.
        mCountDownTimerUtils = CountDownTimerUtils(this, tvTime, second * 1000, 1000, mLastModel!!.id).apply {
            start()
            setOnConfirmCallback(object : CountDownTimerUtils.Callback {
                override fun onConfirm() {
                    // On confirm the server extends the end time, and a successful reply restarts
                    // the countdown from the new end time by recursion.
                    ConsultApi.extendVideoEndTime(mLastModel!!.id, object : XHttpCallBack<ApiResponseBase<InquiryOrderRecordsItem>>() {
                        override fun onSuccess(result: ApiResponseBase<InquiryOrderRecordsItem>?) {
                            if (result!!.success) {
                                mCountDownTimerUtils!!.cancel()
                                val time = TimeUtil.countDownMinutesTime(result.data.endTime)
                                countDownTime(time)
                            }
                            // The server message is toasted whether or not the extension
                            // succeeded.
                            ToastUtils.showShort(result.msg)
                        }

                        override fun onFailure(e: Throwable?) {
                            ToastUtils.showShort("延长时间失败")
                        }
                    })

                }
            })
            setOnFinishmCallback(object : CountDownTimerUtils.FinishCallback {
                // Expiry takes the same steps as hang-up and then also closes the screen.
                override fun onFinish() {
                    EventBus.getDefault().post(RefreshVideoEvent())
                    EventUtil.post(EventUtil.VideoOperate(1))
                    finish()
                }
            })
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the ticks so they no longer write to `tvTime` once the activity is gone.
        mCountDownTimerUtils?.cancel()
    }

    @SuppressLint("SetTextI18n")
    override fun initCallback() {
        if (mCanApplyRefund) {
            SetShowRightTextClick("申请退款")
            // `mPayOrderId` may be null here, since `actionStart` accepts a nullable id.
            getRightClick()!!.setOnClickListener { RefundDialog.build(it.context, mPayOrderId) }
        }
        // Closes the screen without posting any `VideoOperate` event, unlike hang-up.
        ivNarrow.setOnClickListener {
            finish()
        }
        tvShot.setOnClickListener {
            EventUtil.post(EventUtil.VideoOperate(0))
        }
        // Hang-up does not call `finish` here; the screen closes on `VideoExitRoom`,
        // `VideoEndEvent` or timer expiry.
        tvHangUp.setOnClickListener {
            EventUtil.post(EventUtil.VideoOperate(1))
            EventBus.getDefault().post(RefreshVideoEvent())
        }

        tvSend.setOnClickListener {
            etMessage.apply {
                // The trimmed text only decides emptiness; the untrimmed text is what gets sent.
                val trimStr = text.trim()
                if (ObjectUtils.isNotEmpty(trimStr)) {
                    // The send button stays hidden until a send callback restores it, so a second
                    // tap cannot fire while a send is pending.
                    tvSend?.visibility = View.INVISIBLE
                    tvProgress?.visibility = View.VISIBLE
                    sendMessageX(message(etMessage.text.toString(), "1", ""))
                } else {
                    ToastUtils.showShort("发送信息不能为空！")
                }
            }
        }
    }

    /**
     * Any null argument or missing id becomes an empty string. The payload is then serialized to
     * JSON, base64-encoded and URL-encoded, so characters such as `+`, `/` and `=` that base64 can
     * produce arrive escaped.
     */
    fun message(content: String?, type: String?, duration: String?) = UnBase64MessageData(
        mLastModel?.id ?: "",
        Global.userInfo?.id ?: "",
        mLastModel?.patientId ?: "",
        "",
        content ?: "",
        type ?: "",
        duration ?: ""
    ).run {
        val string = GsonUtils.toJson(this)
        EncodeUtils.urlEncode(EncodeUtils.base64Encode2String(string.toByteArray()))
    }

    private fun sendMessageX(content: String?) {
        // A fresh id for every send: the MD5 hex of a random UUID joined with the current
        // milliseconds.
        val messageId = EncryptUtils.encryptMD5ToString(UUID.randomUUID().toString() + System.currentTimeMillis())
        ConsultApi.sendMessage(messageId, Global.userInfo?.id ?: "", mLastModel?.patientId
                ?: "", "2", content ?: "", object : XCallBack {
            override fun success(result: String, msg: String?) {
                tvSend?.visibility = View.VISIBLE
                tvProgress?.visibility = View.INVISIBLE
                // The input is cleared only on success; on failure the text stays in the field so
                // it can be sent again.
                etMessage?.setText("")
                val fromJson = GsonUtils.fromJson(result, MessageModel::class.java)
                // The server's reply is reposted as a `ReceiveChatEvent`, so the user's own
                // message enters the list through the same `getMessage` path as incoming ones.
                EventBus.getDefault().post(ReceiveChatEvent(fromJson))
            }

            override fun fail(reason: String?) {
                tvSend?.visibility = View.VISIBLE
                tvProgress?.visibility = View.INVISIBLE
                ToastUtils.showShort("发送失败，" + reason)
            }

        })
    }

    private fun unReadMessage() {
        ConsultApi.unReadMessage(mLastModel?.id ?: "", "2", object : XCallBack {
            override fun success(result: String, msg: String?) {
                LogUtils.e(result)
                // `JSONObject` throws if the body is not JSON or has no `data` array; nothing here
                // catches that exception.
                val data = JSONObject(result).getJSONArray("data")
                for (i in 0 until data.length()) {
                    val message = data.getJSONObject(i)
                    val fromJson = GsonUtils.fromJson(message?.toString(), OnMessageData::class.java)
                    var repeat: OnMessageData? = fromJson
                    // An item is dropped when its id equals the `id` of any entry already in the
                    // list.
                    mVideoChatList.forEach {
                        if (it?.id == repeat?.id) {
                            repeat = null
                        }
                    }
                    repeat?.let {
                        it.patientInquiryId = mLastModel?.id ?: ""
                        // Surviving items are wrapped as a successful code-200 model stamped with
                        // the current time as `yyyyMMddHHmmss`. The `!!` throws if no user is
                        // logged in.
                        val messageModel = MessageModel(true, 200, "成功", TimeUtils.getNowString(SimpleDateFormat("yyyyMMddHHmmss")), OnMessage(
                            "",
                            it.id,
                            Global.userInfo?.id!!,
                            2,
                            mLastModel?.patientId ?: "",
                            it
                        ))
                        // Posting, instead of inserting directly, sends these items through
                        // `onReceiveChatEvent` and `getMessage`.
                        EventBus.getDefault().post(ReceiveChatEvent(messageModel))
                    }
                }
            }

            override fun fail(reason: String?) {
                LogUtils.e(reason)
            }
        })
    }

    fun sendMessage(msg: OnMessage) {
        LogUtils.e(msg)
        // The message is sent as its `toString()` text.
        mConn.serviceMessenger?.sendMessage(msg.toString())
    }

    // 问诊处理结束
    fun inquiryDone(message: OnMessage?, type: Int?, patientId: String?) {

    }


    // 获取信息
    private fun getMessage(message: OnMessage?, type: Int?, patientId: String?) {
        // Only messages of diagnosis type 2 are handled; all others are ignored.
        if (type == 2) {
            if (patientId == null) {
                // A type-2 message without an inquiry id throws here, and nothing in this class
                // catches it.
                throw  NullPointerException()
            } else {
                // The message's inquiry id must equal this screen's record id; messages for other
                // inquiries are dropped.
                if (patientId == mLastModel?.id) {
                    var has = false
                    // Linear scan over the whole list, matching on the inner data id.
                    for (vMessage in mVideoChatList) {
                        if (vMessage?.data?.id == message?.data?.id) {
                            has = true
                        }
                    }
                    if (!has) {
                        // Inserting at 0 and scrolling to 0 keeps the newest message at the top
                        // and in view.
                        mVideoChatList.add(0, message!!)
                        mVideoChatAdapter?.notifyItemInserted(0)
                        fvChat.feedView?.smoothScrollToPosition(0)
                        // A message from another user is marked read only while the app is in the
                        // foreground.
                        if (AppUtil.isForeground(this) && message.sendUserId != Global.userInfo?.id) {
                            readMessage(message.data?.id)
                        } else {
                            // 不在前台或为自己发送的消息时刷新
                            EventBus.getDefault().post(RefreshConsultEvent())
                        }
                    }
                }
            }
        }
    }

    private fun readMessage(messageIds: String?) {
        ConsultApi.readMessage(messageIds, object : XCallBack {
            override fun success(result: String, msg: String?) {
                LogUtils.d(result)
            }

            override fun fail(reason: String?) {
                LogUtils.e(reason)
            }

        })
    }

    override fun onMessageEvent(event: MessageEvent) {
        super.onMessageEvent(event)
        when (event) {
            is EventUtil.VideoUserEnter -> {
                // The remote user's stream is rendered into `vvObject` through the event's
                // `trtcCloud`.
                event.trtcCloud.startRemoteView(event.userId, vvObject)
            }
            is EventUtil.VideoExitRoom -> {
                finish()

            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: FirstInRommEvent) {
        // Re-queries the end time so the countdown can start once the patient has joined. Each
        // successful call replaces the running timer.
        getLastTime()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: RefundEvent) {
        // Once a refund is made, the flag is cleared and the button is hidden.
        mCanApplyRefund = false
        SetHideRightTextClick()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: VideoEndEvent) {
        // The same steps as timer expiry, plus a toast.
        EventBus.getDefault().post(RefreshVideoEvent())
        EventUtil.post(EventUtil.VideoOperate(1))
        ToastUtils.showShort("视频问诊已结束")
        (this@VideoActivity).finish()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveChatEvent(event: ReceiveChatEvent) {
        val model = event.model
        // Codes 200, 201 and 400 all carry chat data; a failed model is toasted but its data still
        // reaches `getMessage`.
        when (model.code) {
            200, 201, 400 -> {
                if (!model.success) {
                    ToastUtils.showShort(model.msg)
                }
                getMessage(model.data, model.data?.diagnosisType, model.data?.data?.patientInquiryId)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: InVideoEvent) {
        val model = event.model
        when (model.code) {
            200, 201, 400 -> {
                if (!model.success) {
                    ToastUtils.showShort(model.msg)
                }
                getMessage(model.data, model.data?.diagnosisType, model.data?.data?.patientInquiryId)
            }
            // 3001 routes the message's own id to `inquiryDone`.
            3001 -> {
                // 问诊处理结束
                inquiryDone(model.data, model.data?.diagnosisType, model.data?.id)
            }
            // 3002 only shows the server message.
            3002 -> {
                ToastUtils.showShort(model.msg)
            }
        }
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Back key events are consumed here, so the back key never leaves the screen; only the
        // narrow button and the end paths close it.
        if (event.keyCode == KeyEvent.KEYCODE_BACK) {
            return true
        }
        return super.dispatchKeyEvent(event)
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    companion object {
        const val KEY_ROOM_ID = "KEY_ROOM_ID"
        const val KEY_MODEL = "KEY_MODEL"
        const val KEY_CAN_APPLY_REFUND = "KEY_CAN_APPLY_REFUND"
        const val KEY_PAY_ORDER_ID = "KEY_PAY_ORDER_ID"
        const val KEY_END_TIME = "KEY_END_TIME"

        /**
         * `FLAG_ACTIVITY_NEW_TASK` lets a non-activity context start the screen. No end time is
         * put into the intent.
         */
        fun actionStart(context: Context, room: Int, model: InquiryOrderRecordsItem, canApplyRefund: Boolean, payOrderId: String?) {
            val intent = Intent(context, VideoActivity::class.java)
            intent.putExtra(KEY_ROOM_ID, room)
            intent.putExtra(KEY_MODEL, model)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra(KEY_CAN_APPLY_REFUND, canApplyRefund)
            intent.putExtra(KEY_PAY_ORDER_ID, payOrderId)
            context.startActivity(intent)
        }
    }
}
