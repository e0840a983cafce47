/*
 * Runs a video consultation screen for one order. It reads the room id and order from the launch
 * intent, binds SocketService to get a WsManager for chat, and starts VideoService if it is not
 * already running. The order's end time comes from UserApi.infoById and drives a
 * CountDownTimerUtils; confirming in it extends the time on the server, and its finish closes the
 * call. Socket replies arrive as EventBus events and are added to the top of the chat list, while
 * hang-up and screenshot requests go to the video side as EventUtil.VideoOperate codes.
 */
package com.syrinor.onlinehospital.ui.core.ui.video

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.view.KeyEvent
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ObjectUtils
import com.blankj.utilcode.util.ServiceUtils
import com.blankj.utilcode.util.ToastUtils
import com.syrinor.onlinehospital.Global
import com.syrinor.onlinehospital.R
import com.syrinor.onlinehospital.base.ApiResponseBase
import com.syrinor.onlinehospital.base.BaseActivity
import com.syrinor.onlinehospital.base.XHttpCallBack
import com.syrinor.onlinehospital.base.event.MessageEvent
import com.syrinor.onlinehospital.ui.common.ui.model.OnMessage
import com.syrinor.onlinehospital.ui.common.ui.model.OnMessageData
import com.syrinor.onlinehospital.ui.core.ui.consult.api.ConsultApi
import com.syrinor.onlinehospital.ui.core.ui.consult.event.InVideoEvent
import com.syrinor.onlinehospital.ui.core.ui.consult.event.VideoEndEvent
import com.syrinor.onlinehospital.ui.core.ui.user.api.UserApi
import com.syrinor.onlinehospital.ui.core.ui.user.model.InquiryDetailModel
import com.syrinor.onlinehospital.ui.core.ui.user.model.InquiryOrderRecordsItem
import com.syrinor.onlinehospital.ui.core.ui.video.adapter.VideoChatAdapter
import com.syrinor.onlinehospital.ui.core.ui.video.event.FirstInRommEvent
import com.syrinor.onlinehospital.ui.core.ui.video.event.RefreshVideoEvent
import com.syrinor.onlinehospital.ui.service.VideoService
import com.syrinor.onlinehospital.ui.socket.SocketService
import com.syrinor.onlinehospital.util.CountDownTimerUtils
import com.syrinor.onlinehospital.util.EventUtil
import com.syrinor.onlinehospital.util.TimeUtil
import com.syrinor.onlinehospital.view.RefundDialog
import com.wei.socketlib.WsManager
import kotlinx.android.synthetic.main.activity_video.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class NewVideoActivity : BaseActivity() {
    /**
     * Set only when the KEY_END_TIME extra is present; otherwise the !! in getIntentData throws,
     * the catch prints it, and the empty default stays.
     */
    private var mEndTime = ""

    companion object {
        const val KEY_ROOM_ID = "KEY_ROOM_ID"
        const val KEY_MODEL = "KEY_MODEL"
        const val KEY_CAN_APPLY_REFUND = "KEY_CAN_APPLY_REFUND"
        const val KEY_PAY_ORDER_ID = "KEY_PAY_ORDER_ID"
        const val KEY_END_TIME = "KEY_END_TIME"

        /**
         * FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start this screen; getIntentData
         * reads the model back with getSerializable.
         */
        fun actionStart(context: Context, room: Int, model: InquiryOrderRecordsItem, canApplyRefund: Boolean, payOrderId: String?) {
            val intent = Intent(context, NewVideoActivity::class.java)
            intent.putExtra(KEY_ROOM_ID, room)
            intent.putExtra(KEY_MODEL, model)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra(KEY_CAN_APPLY_REFUND, canApplyRefund)
            intent.putExtra(KEY_PAY_ORDER_ID, payOrderId)
            context.startActivity(intent)
        }
    }

    override fun contentLayoutID(): Int = R.layout.activity_video

    private var mRoomId: Int = 0
    /**
     * Expected to be non-null once getIntentData has run; the many !! uses below depend on that.
     */
    internal var mLastModel: InquiryOrderRecordsItem? = null

    internal var mVideoChatAdapter: VideoChatAdapter? = null
    /**
     * Newest message sits at index 0, because getMessage inserts at the front.
     */
    internal var mVideoChatList = ArrayList<OnMessage>()

    var mCanApplyRefund = false
    var mPayOrderId: String? = ""

    /**
     * Needs non-null extras; a missing or wrong KEY_MODEL value makes the cast throw.
     */
    override fun getIntentData(extras: Bundle?) {
        mRoomId = extras!!.getInt(KEY_ROOM_ID)
        mLastModel = extras.getSerializable(KEY_MODEL) as InquiryOrderRecordsItem
        mCanApplyRefund = extras.getBoolean(KEY_CAN_APPLY_REFUND, false)
        mPayOrderId = extras.getString(KEY_PAY_ORDER_ID)
        try {
            mEndTime = extras.getString(KEY_END_TIME)!!
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun initUI() {
        SetShowLeftTextClick("视频问诊")

        val bindIntent = Intent(this, SocketService::class.java)
        // Binding is asynchronous, so mConn.serviceMessenger stays null until onServiceConnected,
        // and sendMessage does nothing before then.
        bindService(bindIntent, mConn, Context.BIND_AUTO_CREATE)

        getLastTime()

        // Room parameters are posted only when this call starts the service, with a 1000 ms delay
        // so the new service exists before the event arrives; an already running service receives
        // no new VideoParams.
        if (!ServiceUtils.isServiceRunning(VideoService::class.java)) {
            ServiceUtils.startService(VideoService::class.java)
            Global.handler?.postDelayed(Runnable { EventUtil.post(EventUtil.VideoParams(mRoomId, mLastModel)) }, 1000)
        }

        mVideoChatAdapter = VideoChatAdapter(this, mVideoChatList)
        fvChat.setAdapter(mVideoChatAdapter)

    }

    //获取最后就诊时间
    private fun getLastTime() {
        // Turns the server's endTime into remaining seconds and starts the countdown; with no
        // endTime yet it shows the waiting text. It runs again on FirstInRommEvent.
        UserApi.infoById(mLastModel!!.id, object : XHttpCallBack<InquiryDetailModel>() {
            override fun onSuccess(result: InquiryDetailModel?) {
                if (result!!.success && ObjectUtils.isNotEmpty(result.data.endTime)) {
                    second = TimeUtil.countDownMinutesTime(result.data.endTime)

                    countDownTime(second)
                } else
                    tvTime.text = "等待患者进入"
            }

            override fun onFailure(e: Throwable?) {
                LogUtils.e("in getLastTime  onFailure")
            }
        })
    }

    var mCountDownTimerUtils: CountDownTimerUtils? = null

    //剩余时间倒计时
    var second = 0L

    private fun countDownTime(second: Long) {
        // Zero means nothing to count, so no timer is created and any earlier timer keeps running.
        // For example, 90 seconds becomes 90000 ms total with a tick every 1000 ms.
        if (second == 0L) return

        // Cancels the previous timer so that two timers never both write to tvTime.
        mCountDownTimerUtils?.cancel()
        mCountDownTimerUtils = CountDownTimerUtils(this, tvTime, second * 1000, 1000, mLastModel!!.id)
        mCountDownTimerUtils!!.start()

        mCountDownTimerUtils!!.setOnConfirmCallback(object : CountDownTimerUtils.Callback {
            override fun onConfirm() {

                // On success the running timer is cancelled and restarted from the new endTime.
                // The server's msg is shown either way, and a transport failure shows a fixed
                // toast instead.
                ConsultApi.extendVideoEndTime(mLastModel!!.id, object : XHttpCallBack<ApiResponseBase<InquiryOrderRecordsItem>>() {
                    override fun onSuccess(result: ApiResponseBase<InquiryOrderRecordsItem>?) {
                        if (result!!.success) {
                            mCountDownTimerUtils!!.cancel()
                            countDownTime(TimeUtil.countDownMinutesTime(result.data.endTime))
                        }
                        ToastUtils.showShort(result.msg)
                    }

                    override fun onFailure(e: Throwable?) {
                        ToastUtils.showShort("延长时间失败")
                    }
                })
            }
        })


        // Ends the call the same way as the hang-up button, then closes the screen.
        mCountDownTimerUtils!!.setOnFinishmCallback(object : CountDownTimerUtils.FinishCallback {
            override fun onFinish() {
                EventBus.getDefault().post(RefreshVideoEvent())
                EventUtil.post(EventUtil.VideoOperate(1))
                finish()
            }
        })
    }


    override fun onDestroy() {
        super.onDestroy()

        // mConn is initialised at declaration, so this check always passes and the service is
        // unbound.
        if (null != mConn)
            unbindService(mConn)

        if (mCountDownTimerUtils != null) {
            mCountDownTimerUtils!!.cancel()
        }
    }

    override fun initCallback() {

        // The refund button appears only when the caller allowed it, and it passes along the
        // possibly null pay order id.
        if (mCanApplyRefund) {
            SetShowRightTextClick("申请退款")
            getRightClick()!!.setOnClickListener {
                RefundDialog.build(it.context, mPayOrderId)
            }

        }

        ivNarrow.setOnClickListener {
            finish()
        }

        tvShot.setOnClickListener {
            EventUtil.post(EventUtil.VideoOperate(0))
        }

        // Sends the same code 1 that the countdown finish and VideoEndEvent send, but does not
        // finish here; closing waits for VideoExitRoom.
        tvHangUp.setOnClickListener {
            EventUtil.post(EventUtil.VideoOperate(1))

            // 视频问诊结束通知
            EventBus.getDefault().post(RefreshVideoEvent())
        }

        tvSend.setOnClickListener {
            // Text that is blank after trimming is rejected with a toast.
            if (ObjectUtils.isNotEmpty(etMessage.text.trim())) {
                // The sender is the logged-in user, the receiver is the order's patientId, and the
                // payload carries the order id. If any of them is missing, it throws instead of
                // sending a partial message.
                val send = OnMessage(
                        null,
                        "",
                        Global.userInfo?.id ?: throw NullPointerException(),
                        2,
                        mLastModel?.patientId ?: throw NullPointerException(),
                        OnMessageData(
                                null,
                                mLastModel?.id ?: throw NullPointerException(),
                                1,
                                etMessage.text.toString(),
                                null))

                sendMessage(send)
                etMessage.setText("")
            } else
                ToastUtils.showShort("发送信息不能为空！")
        }
    }

    //发送信息
    fun sendMessage(msg: OnMessage) {
        LogUtils.e(msg)
        // The message goes out as its toString form; a null messenger drops it without notice.
        mConn.serviceMessenger?.sendMessage(msg.toString())
    }

    //收到信息
    fun getMessage(message: OnMessage?, type: Int?, patientId: String?) {
        LogUtils.e("getMessage" + message)
        if (type != null) {
            //问诊中
            if (type == 2) {

                if (patientId!! == mLastModel?.id) {
                    mVideoChatList.add(0, message!!)
                    mVideoChatAdapter?.notifyItemInserted(0)
                    fvChat.feedView?.smoothScrollToPosition(0)
                }
            }
        }
    }

    //问诊结束
    fun inquiryDone(message: OnMessage?, type: Int?, patientId: String?) {
    }

    override fun onMessageEvent(event: MessageEvent) {
        super.onMessageEvent(event)
        when (event) {
            is EventUtil.VideoUserEnter -> {
                // Draws the remote user's stream into vvObject.
                event.trtcCloud.startRemoteView(event.userId, vvObject)
            }
            is EventUtil.VideoExitRoom -> {
                finish()
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: FirstInRommEvent) {
        getLastTime()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: VideoEndEvent) {
        EventBus.getDefault().post(RefreshVideoEvent())
        EventUtil.post(EventUtil.VideoOperate(1))
        ToastUtils.showShort("视频问诊已结束")
        finish()
    }

    /**
     * Codes 200, 201 and 400 carry chat data, which is passed on even when success is false, after
     * toasting msg. Code 3001 goes to inquiryDone, 3002 only toasts, and other codes are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: InVideoEvent){
        val model = event.model
        when (model.code) {
            200, 201, 400 -> {
                if (!model.success)
                    ToastUtils.showShort(model.msg)

                getMessage(model.data, model.data?.diagnosisType, model.data?.data?.patientInquiryId)
            }
            3001 -> inquiryDone(model.data, model.data?.diagnosisType, model.data?.id)
            3002 -> ToastUtils.showShort(model.msg)
        }
    }

    /**
     * Swallows both down and up events of the back key, so the screen closes only through
     * ivNarrow, the countdown finish or the end and exit events.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (event.keyCode == KeyEvent.KEYCODE_BACK)
            return true
        return super.dispatchKeyEvent(event)
    }

    var mConn: Conn = Conn(this)

    /**
     * Takes the WsManager from SocketService's LocalBinder. The cast throws if a different binder
     * arrives, and a null service throws NullPointerException.
     */
    class Conn(val activity: NewVideoActivity) : ServiceConnection {
        var serviceMessenger: WsManager? = null

        override fun onServiceDisconnected(name: ComponentName?) {

        }

        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            val s = (service as SocketService.LocalBinder).service ?: throw NullPointerException()
            serviceMessenger = s.getSocketManager()

        }
    }
}
