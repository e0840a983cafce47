/*
 * Runs one chat screen for a single inquiry record, using intent extras to pick the record, the
 * conversation type, whether to bind the socket service and whether a refund may be offered.
 * initUI builds the adapter over mChatList and loads the first page, and a successful first page
 * then fetches unread messages and, if asked, binds SocketService. Text, quick replies, pictures
 * and voice recordings are all wrapped by message() into one encoded payload and sent through
 * sendMessageX, whose server reply comes back as a ReceiveChatEvent. EventBus handlers feed
 * getMessage, which drops duplicates by message id and inserts new messages at index 0. Text left
 * in the input box is saved per inquiry id in onDestroy and restored the next time initUI runs.
 */
package com.syrinor.onlinehospital.ui.core.ui.consult

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import com.blankj.utilcode.util.EncodeUtils
import com.blankj.utilcode.util.EncryptUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ObjectUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.ToastUtils
import com.syrinor.onlinehospital.Global
import com.syrinor.onlinehospital.R
import com.syrinor.onlinehospital.base.ApiResponseBase
import com.syrinor.onlinehospital.base.BaseActivity
import com.syrinor.onlinehospital.base.Const
import com.syrinor.onlinehospital.base.XHttpCallBack
import com.syrinor.onlinehospital.base.callback.UploadCallBack
import com.syrinor.onlinehospital.base.callback.XCallBack
import com.syrinor.onlinehospital.base.event.CommonEvent
import com.syrinor.onlinehospital.base.model.UploadModelData
import com.syrinor.onlinehospital.ui.common.ui.api.CommonApi
import com.syrinor.onlinehospital.ui.common.ui.model.MessageModel
import com.syrinor.onlinehospital.ui.common.ui.model.OnMessage
import com.syrinor.onlinehospital.ui.common.ui.model.OnMessageData
import com.syrinor.onlinehospital.ui.core.ui.consult.adapter.NewChatAdapter3
import com.syrinor.onlinehospital.ui.core.ui.consult.api.ConsultApi
import com.syrinor.onlinehospital.ui.core.ui.consult.event.ClickCommonOpinionEvent
import com.syrinor.onlinehospital.ui.core.ui.consult.event.InChatEvent
import com.syrinor.onlinehospital.ui.core.ui.consult.event.ReceiveChatEvent
import com.syrinor.onlinehospital.ui.core.ui.consult.event.RefreshConsultEvent
import com.syrinor.onlinehospital.ui.core.ui.consult.event.RefundEvent
import com.syrinor.onlinehospital.ui.core.ui.consult.model.HealthInfoBean
import com.syrinor.onlinehospital.ui.core.ui.consult.model.UnBase64MessageData
import com.syrinor.onlinehospital.ui.core.ui.prescription.DiagnosisActivity
import com.syrinor.onlinehospital.ui.core.ui.prescription.DiagnosisDetailActivity
import com.syrinor.onlinehospital.ui.core.ui.user.api.UserApi
import com.syrinor.onlinehospital.ui.core.ui.user.model.InquiryDetailModel
import com.syrinor.onlinehospital.ui.core.ui.user.model.InquiryOrderRecordsItem
import com.syrinor.onlinehospital.ui.socket.SocketService
import com.syrinor.onlinehospital.ui.socket.event.SocketConnectEvent
import com.syrinor.onlinehospital.util.AppUtil
import com.syrinor.onlinehospital.util.DialogUtil
import com.syrinor.onlinehospital.util.EventUtil
import com.syrinor.onlinehospital.util.TouchUtil
import com.syrinor.onlinehospital.view.RecordDialog
import com.czt.mp3recorder.MP3Recorder
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.tencent.android.tpush.XGPushConfig
import com.wei.socketlib.WsManager
import java.io.File
import java.text.SimpleDateFormat
import java.util.UUID
import kotlinx.android.synthetic.main.activity_new_chat.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

/**
 * State is spread over fields declared between the methods. Several of them, such as mType,
 * mCurrent, mDiagnosisType and mDiagnosisId, are written by network callbacks and read by click
 * handlers, so a handler can still see the initial value until its call completes.
 */
class ChatActivity : BaseActivity() {
    /**
     * These hold the same strings as the companion keys, so either spelling reads the same extra.
     */
    val KEY_MODEL = "KEY_MODEL"
    val KEY_OPEN_SOCKET = "KEY_OPEN_SOCKET"

    /**
     * The inquiry record this screen shows. Its id keys the history request, the saved draft in
     * SPUtils and the inquiry filter in getMessage. initUI and many callbacks dereference it with
     * !!, so it has to be non-null by the time they run.
     */
    internal var mLastModel: InquiryOrderRecordsItem? = null
    var mCanApplyRefund = false
    /**
     * From KEY_OPEN_SOCKET: when true, the first successful page load binds SocketService, and the
     * menu icon is shown whatever the status.
     */
    var mIsOpen = false

    companion object {
        const val KEY_TYPE = "KEY_TYPE"
        const val KEY_MODEL = "KEY_MODEL"
        const val KEY_OPEN_SOCKET = "KEY_OPEN_SOCKET"
        const val KEY_CAN_APPLY_REFUND = "KEY_CAN_APPLY_REFUND"
        const val KEY_PAY_ORDER_ID = "KEY_PAY_ORDER_ID"
        /**
         * Each value goes under the companion key that getIntentData reads back. The model travels
         * as a Serializable extra, so InquiryOrderRecordsItem must stay serializable for
         * getSerializable to return it. A null payOrderId is stored and read back as null.
         */
        fun actionStart(context: Context, type: Int, model: InquiryOrderRecordsItem, openSocket: Boolean, canApplyRefund: Boolean, payOrderId: String?) {
            val intent = Intent(context, ChatActivity::class.java)
            intent.putExtra(KEY_TYPE, type)
            intent.putExtra(KEY_MODEL, model)
            intent.putExtra(KEY_OPEN_SOCKET, openSocket)
            intent.putExtra(KEY_CAN_APPLY_REFUND, canApplyRefund)
            intent.putExtra(KEY_PAY_ORDER_ID, payOrderId)
            context.startActivity(intent)
        }
    }

    override fun contentLayoutID(): Int {
        return R.layout.activity_new_chat
    }

    /**
     * A missing bundle or missing KEY_MODEL makes the non-null cast throw, so the screen needs a
     * model. Missing booleans read as false and a missing type reads as 0.
     */
    override fun getIntentData(extras: Bundle?) {//获取intent数据
        mLastModel = extras?.getSerializable(KEY_MODEL) as InquiryOrderRecordsItem
        mIsOpen = extras.getBoolean(KEY_OPEN_SOCKET)
        mCanApplyRefund = extras.getBoolean(KEY_CAN_APPLY_REFUND)
        mPayOrderId = extras.getString(KEY_PAY_ORDER_ID)
        mType = extras.getInt(KEY_TYPE)
    }

    var mIsBindService = false

    /**
     * This binds SocketService rather than starting it, and BIND_AUTO_CREATE creates the service
     * if needed. The result is kept so onDestroy unbinds only after a successful bind. The socket
     * manager is usable only after mConn.onServiceConnected has run, which happens later.
     */
    private fun initSocket() {
        val it = Intent(this, SocketService::class.java)
        mIsBindService = bindService(it, mConn, BIND_AUTO_CREATE)//绑定后台服务
    }

    /**
     * initUI creates this over the same mChatList instance. onDrawMessageEvent replaces mChatList
     * with a new list and passes it to the adapter with updateList.
     */
    internal var mChatAdapter: NewChatAdapter3? = null

    override fun initUI() {  //初始化控件
        SetShowLeftTextClick(mLastModel?.patientName)
        // Clears the push-notification badge count when the chat opens.
        XGPushConfig.resetBadgeNum(this)
        // A draft that onDestroy stored under this inquiry's id is put back in the box, and the
        // send button gets the highlighted background to match.
        if (ObjectUtils.isNotEmpty(SPUtils.getInstance().getString(mLastModel!!.id))) {
            etMessage.setText(SPUtils.getInstance().getString(mLastModel!!.id))
            tvSend.setBackgroundResource(R.drawable.shape_bg_colorprimary_radius_6dp)
        }
        getCentreText()!!.visibility = View.GONE
        // The menu icon is shown under these conditions; MenuClickListener offers details, finishing
        // and a refund by the same flags. A RefundEvent clears mCanApplyRefund.
        if (mIsOpen || (mLastModel!!.status == 1) ||
                (mLastModel!!.status == 4) || (mLastModel!!.status == 41) || mCanApplyRefund) {
            findViewById<AppCompatImageView>(R.id.base_right_iv1).setImageResource(R.mipmap.more)
            findViewById<AppCompatImageView>(R.id.base_right_iv1).setOnClickListener(MenuClickListener(this))
        }
        // For type 4 the prescription and diagnosis entries are hidden.
        if (mType == 4) {
            llPrescription.visibility = View.GONE
            llDiagnosis.visibility = View.GONE
        }
        // The adapter shares mChatList, so getMessage's in-place inserts only need
        // notifyItemInserted.
        mChatAdapter = NewChatAdapter3(this, mLastModel, mChatList)
        fvChat.setAdapter(mChatAdapter)
        // Loads page mCurrent, which starts at 1.
        getFeeds()
    }

    /**
     * Keeps the patient dialog from showHealthInfo to one showing per activity instance, even
     * though prescriptionPermission runs on every onResume.
     */
    var mIsFirst = true

    /**
     * Only a successful response opens the dialog; failures and unsuccessful responses do nothing.
     * If the dialog call throws, mIsFirst stays true, so a later resume tries again.
     */
    private fun showHealthInfo(cardNum: String?) {
        ConsultApi.getHealthInfo(cardNum, object : XHttpCallBack<ApiResponseBase<HealthInfoBean>>() {
            override fun onSuccess(t: ApiResponseBase<HealthInfoBean>?) {
                if (t!!.success) {
                    try {
                        if (mIsFirst) {
                            DialogUtil.showPaitentDialog(this@ChatActivity, t.data, cardNum)
                            mIsFirst = false
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }

            override fun onFailure(e: Throwable?) {

            }
        })
    }

    /**
     * Every input is wired from mLastModel's status at this moment. The listeners are not rebuilt
     * when the status changes later, and inquiryDone hides inputs instead.
     */
    override fun initCallback() {//设计回调
        srlRefresh.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(it: RefreshLayout) {
                // Pull-to-refresh increments mCurrent before loading. getFeeds decrements it again
                // on failure, so the same page is requested on the next pull.
                mCurrent += 1
                getFeeds()
            }
        })
        llPrescription.setOnClickListener {
            // Stops any playing voice message, then opens PrescribeListActivity with the diagnosis
            // type and id as last loaded by prescriptionPermission.
            mChatAdapter!!.stopVoice()
            PrescribeListActivity.actionStart(it.context, mLastModel, mDiagnosisType, mDiagnosisId)
        }
        when {
            // Input is enabled only for status 1, or for status 3 or 31 with returnVisitStatus
            // "1". Every other status gets handlers that only show a toast.
            mLastModel!!.status == 1 ||
                    ((mLastModel!!.status == 3
                            || mLastModel!!.status == 31)
                            && mLastModel!!.returnVisitStatus == "1") -> {
                // Turns the send button highlighted or gray as the box becomes non-empty or empty.
                // Text of only spaces counts as non-empty here, although tvSend rejects it after
                // trimming.
                etMessage.addTextChangedListener(object : TextWatcher {
                    override fun afterTextChanged(s: Editable?) {
                        if (ObjectUtils.isNotEmpty(s.toString())) {
                            tvSend.setBackgroundResource(R.drawable.shape_bg_colorprimary_radius_6dp)
                        } else {
                            tvSend.setBackgroundResource(R.drawable.shape_bg_gray_radius_6dp)
                        }
                    }

                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                    }

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    }
                })
                iv_quick_reply.setOnClickListener(OpinionDialogClickListener)
                llUpload.setOnClickListener(StorageClickListener(this))
                // An existing dialog is reused. When RecordDialog reports its own dismissal, the
                // recording is saved and mLongVoice is set, which makes the later ACTION_UP skip
                // its own save.
                if (ObjectUtils.isEmpty(mRecordDialog)) {
                    mRecordDialog = RecordDialog(this)
                }
                mRecordDialog!!.setOnDismissDialogCallback(object : RecordDialog.Callback {
                    override fun onDismissDialog() {
                        mLongVoice = true
                        saveVoice()
                    }

                })
                llAudio.setOnClickListener(
                        object : View.OnClickListener {
                            override fun onClick(it: View) {
                                KeyboardUtils.hideSoftInput(this@ChatActivity)
                                // mIsText switches between the text box and the press-to-talk
                                // button. The label always names the mode the user can switch to
                                // next.
                                mIsText = !mIsText
                                if (mIsText) {
                                    tv_voice.text = "语音"
                                    iv_voice.setImageResource(R.mipmap.tuwen_yuyin_ic)
                                    tv_press_speak.visibility = View.GONE
                                    etMessage.visibility = View.VISIBLE
                                } else {
                                    tv_voice.text = "文字"
                                    iv_voice.setImageResource(R.mipmap.pen)
                                    tv_press_speak.visibility = View.VISIBLE
                                    etMessage.visibility = View.GONE
                                }

                            }

                        }
                )

                // The folder is created before the recorder gets its output file. Each recording
                // overwrites the same audio.mp3, and onDestroy deletes the folder.
                File(Const.File.recordingPath).mkdirs()
                mMP3Recorder = MP3Recorder(File(Const.File.recordingPath, "audio.mp3"))
                // Returns true for every event, so this view receives the whole gesture from
                // ACTION_DOWN on. Any playing voice message is stopped first.
                tv_press_speak.setOnTouchListener { _, event ->
                    mChatAdapter!!.stopVoice()
                    when (event?.action) {
                        MotionEvent.ACTION_DOWN -> {
                            // mInterval marks the press time, and both the short-press check and
                            // saveVoice's duration are measured from it.
                            mInterval = System.currentTimeMillis()
                            mRecordDialog?.showDialog()
                            mLongVoice = false
                            mMP3Recorder?.start()
                        }
                        MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                            mRecordDialog?.dismissDialog()
                            // A recording cancelled by sliding away is stopped and dropped.
                            // Otherwise, unless the dialog already saved it, a press longer than
                            // 1000 ms is saved and a shorter one is stopped with a toast. For
                            // example, a hold of 800 ms gives the toast and a hold of 1500 ms is
                            // uploaded.
                            if (mRecall) {
                                mRecall = false
                                mMP3Recorder?.stop()
                            } else if (!mLongVoice) {
                                if ((System.currentTimeMillis() - mInterval) > 1000) {
                                    saveVoice()
                                } else {
                                    mMP3Recorder?.stop()
                                    ToastUtils.showShort("录音时间太短！")
                                }
                            }
                        }
                        MotionEvent.ACTION_MOVE -> {
                            // Outside llOperate the raw y coordinate decides: under 1300 pixels
                            // (higher on screen) arms cancellation, and 1300 or more disarms it.
                            // Moves inside llOperate change nothing.
                            if (!TouchUtil.isPressInView(llOperate, event.rawX.toInt(), event.rawY.toInt()) && event.rawY <1300) {// 滑到输入区域上方，松开即取消
                                mRecordDialog?.setRecall()
                                mRecall = true
                            } else if (!TouchUtil.isPressInView(llOperate, event.rawX.toInt(), event.rawY.toInt()) && event.rawY>=1300) {// 回到下方，继续录音
                                mRecordDialog?.onVoice()
                                mRecall = false
                            }
                        }


                    }
                    true
                }
            }
            else -> {
                // With input disabled, each control only shows the not-in-progress toast.
                llAudio.setOnClickListener {
                    ToastUtils.showShort("当前问诊不在进行中！")
                }
                iv_quick_reply.setOnClickListener {
                    ToastUtils.showShort("当前问诊不在进行中！")
                }
                llUpload.setOnClickListener {
                    ToastUtils.showShort("当前问诊不在进行中！")
                }
                // Consuming every touch keeps the box from gaining focus, and on the first release
                // it is also made unfocusable and unclickable.
                etMessage.setOnTouchListener { _, event ->
                    if (event?.action == MotionEvent.ACTION_UP) {
                        ToastUtils.showShort("当前问诊不在进行中！")
                        etMessage.isFocusable = false
                        etMessage.isFocusableInTouchMode = false
                        etMessage.isClickable = false
                    }
                    true
                }
            }
        }
        // Acts on mDiagnosisType from prescriptionPermission. Types 1 and 2 open
        // DiagnosisActivity, with the first argument true only when a diagnosis id exists. Type 0
        // opens the detail view. -1, the initial value, means that call hasn't finished and shows
        // a loading toast.
        llDiagnosis.setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(it: View) {
                        mChatAdapter!!.stopVoice()
                        when (mDiagnosisType) {
                            1, 2 -> {
                                if (ObjectUtils.isNotEmpty(mDiagnosisId)) {
                                    DiagnosisActivity.actionStart(it.context, true, mDiagnosisId, mLastModel?.itemId,
                                            mLastModel?.id!!, mLastModel!!.piAllergicHistory ?: "")
                                } else {
                                    DiagnosisActivity.actionStart(it.context, false, mDiagnosisId, mLastModel?.itemId, mLastModel?.id!!, mLastModel!!.piAllergicHistory ?: "")
                                }
                            }
                            0 -> {
                                DiagnosisDetailActivity.actionStart(it.context, mDiagnosisId)
                            }
                            -1 -> {
                                ToastUtils.showShort("正在加载中...")
                            }
                        }
                    }
                }
        )
        tvSend.setOnClickListener {
            // The trimmed text must be non-empty, but the untrimmed text is what gets sent. The
            // send button is swapped for a progress view until sendMessageX's callback restores
            // it.
            if (ObjectUtils.isNotEmpty((etMessage.text.trim()))) {
                tvSend?.visibility = View.INVISIBLE
                tvProgress?.visibility = View.VISIBLE
                val str = message(etMessage.text.toString(), "1", "")
                sendMessageX(str)
            } else {
                ToastUtils.showShort("发送信息不能为空！")
            }
        }
    }

    /**
     * 发送信息
     */
    private fun sendMessageX(content: String?) {
        // The message id is the MD5 hex string of a random UUID joined with the current time in
        // milliseconds, so each call gets a new id. The content is passed on exactly as message()
        // encoded it.
        val uuid = UUID.randomUUID()
        val key = uuid.toString() + System.currentTimeMillis()
        val messageId = EncryptUtils.encryptMD5ToString(key)
        ConsultApi.sendMessage(messageId, Global.userInfo?.id
                ?: "", mLastModel?.patientId ?: "", mType.toString(), content ?: "", object : XCallBack {
            override fun success(result: String, msg: String?) {
                // The server's reply is posted as a ReceiveChatEvent, so a sent message reaches
                // the list through onReceiveChatEvent and getMessage, the same way as an incoming
                // one.
                val model = GsonUtils.fromJson(result, MessageModel::class.java)
                EventBus.getDefault().post(ReceiveChatEvent(model))
                tvSend?.visibility = View.VISIBLE
                tvProgress?.visibility = View.INVISIBLE
                // The box is cleared only if its current text still encodes to the sent payload.
                // Text typed during the request, or a picture or voice send, leaves it as it is.
                if (content == message(etMessage?.text.toString(), "1", "")) {
                    etMessage?.setText("")
                }
                LogUtils.d(result)
            }

            override fun fail(reason: String?) {
                tvSend?.visibility = View.VISIBLE
                tvProgress?.visibility = View.INVISIBLE
                ToastUtils.showShort("发送失败，${reason}")
            }
        })
    }

    /**
     * Serializes UnBase64MessageData to JSON, Base64-encodes the bytes, then URL-encodes the
     * result. The same inputs with the same inquiry and user give the same string, which
     * sendMessageX relies on to compare drafts. Callers use type "1" for text, "2" for an uploaded
     * image file id, and "3" for an uploaded audio file id with its duration in seconds.
     */
    fun message(content: String?, type: String?, duration: String?) = EncodeUtils.urlEncode(EncodeUtils.base64Encode2String(GsonUtils.toJson(UnBase64MessageData(
            mLastModel?.id ?: "",
            Global.userInfo?.id ?: "",
            mLastModel?.patientId ?: "", "", content ?: "", type ?: "", duration ?: ""
    )).toByteArray()))

    /**
     * Marks the given ids as read on the server. Success posts RefreshConsultEvent, and failure is
     * only logged.
     */
    private fun readMessage(messageIds: String?) {
        ConsultApi.readMessage(messageIds, object : XCallBack {
            override fun success(result: String, msg: String?) {
                EventBus.getDefault().post(RefreshConsultEvent())
            }

            override fun fail(reason: String?) {
                LogUtils.e(reason)
            }
        })
    }


    /**
     * Fetches this inquiry's unread messages. Any whose id matches an entry's id in mChatList is
     * skipped, and the rest are re-posted as locally built ReceiveChatEvents with code 200 and the
     * current time. getMessage then checks duplicates again by data id.
     */
    private fun unReadMessage() {
        ConsultApi.unReadMessage(mLastModel?.id ?: "",
                mType.toString(), object : XCallBack {
            override fun success(result: String, msg: String?) {
                LogUtils.e(result)
                val jsonObject = JSONObject(result)
                val jsonArray = jsonObject.getJSONArray("data")
                for (i in 0 until jsonArray.length()) {
                    val jsonObject = jsonArray.getJSONObject(i)
                    var bean: OnMessageData? = GsonUtils.fromJson(jsonObject?.toString(), OnMessageData::class.java)
                    mChatList.forEach {
                        if (it?.id == bean?.id) {
                            bean = null
                        }
                    }
                    if (bean != null) {
                        // Setting patientInquiryId to this inquiry's id lets the message pass
                        // getMessage's inquiry filter.
                        bean?.patientInquiryId = mLastModel?.id ?: ""
                        EventBus.getDefault().post(ReceiveChatEvent(MessageModel(true, 200, "成功", TimeUtils.getNowString(SimpleDateFormat("yyyyMMddHHmmss")),
                                OnMessage("", bean?.id, mLastModel?.patientId ?: "", mType, Global.userInfo?.id!!, bean))))
                    }
                }
            }

            override fun fail(reason: String?) {
                LogUtils.e(reason)
            }
        })
    }

    /**
     * Set while the finger is in the cancel zone during a recording. ACTION_UP then drops the
     * recording and resets this flag.
     */
    var mRecall = false
    /**
     * Reset on each ACTION_DOWN and set when the dialog saves the recording itself.
     */
    var mLongVoice = false

    var mInterval: Long = 0

    /**
     * 录音
     */
    internal var mRecordDialog: RecordDialog? = null
    internal var mMP3Recorder: MP3Recorder? = null

    /**
     * The recording is only read after a 500 ms delay following stop(), and the duration is
     * computed before that delay, so it does not include it. For example, a press released after
     * 2.2 s is sent as 2 seconds, because integer division drops the fraction.
     */
    private fun saveVoice() {
        mMP3Recorder?.stop()
        val duration = ((System.currentTimeMillis() - mInterval) / 1000).toInt()
        Handler().postDelayed({
            val file = File(Const.File.recordingPath, "audio.mp3")
            uploadAudio(Uri.fromFile(file), mType, duration)
        }, 500)
    }

    val REQUEST_CODE = 0X01
    /**
     * Index 0 holds the most recently inserted message; getMessage inserts there and scrolls to
     * it.
     */
    var mChatList: ArrayList<OnMessage> = ArrayList()
    var mPhotoList: ArrayList<LocalMedia> = ArrayList()
    /**
     * Conversation type from KEY_TYPE. It is sent with each message and unread request, and any
     * incoming event with a different type is ignored.
     */
    var mType = 1
    /**
     * Page number for getFeeds, starting at 1; only page 1 also fetches unread messages and binds
     * the socket.
     */
    var mCurrent = 1

    var mPrescriptionType = -1
    /**
     * Stays -1 until prescriptionPermission's first success sets it to 0, 1 or 2.
     */
    var mDiagnosisType = -1
    /**
     * Empty until a diagnosis result id arrives. Later calls only overwrite it with a non-empty id
     * and never reset it to empty.
     */
    var mDiagnosisId = ""
    var mMediaPlayer = MediaPlayer()
    var mMenuTitleList = arrayListOf<String>()


    var mConn: Conn = Conn(this)

    /**
     * Receives the binding to SocketService and keeps its socketManager. serviceMessenger stays
     * null until onServiceConnected runs.
     */
    class Conn(val activity: ChatActivity) : ServiceConnection {
        var serviceMessenger: WsManager? = null
        override fun onServiceDisconnected(p0: ComponentName?) {
        }

        override fun onServiceConnected(p0: ComponentName?, p1: IBinder?) {
            // The binder is cast to SocketService.LocalBinder; a binder of any other type would
            // throw here.
            val localBinder: SocketService.LocalBinder = p1 as SocketService.LocalBinder
            serviceMessenger = localBinder.service!!.socketManager
        }
    }


    var mPayOrderId: String? = ""


    /**
     * Runs on every onResume, so coming back from a diagnosis screen reloads the state. Status 1,
     * 3 or 31 with no result id gives type 2 (add). The same statuses with a result id and
     * hasRecipe false give type 1 (edit). Any other case with a result id gives type 0 (view). For
     * example, status 3 with a result id and hasRecipe true is view-only. Without a result id, the
     * entry is hidden, the type stays 2 and the label is set to empty.
     */
    fun prescriptionPermission() {
        UserApi.inquiryDetail(mLastModel?.id!!, object : XCallBack {
            override fun success(result: String, msg: String?) {
                val model = GsonUtils.getGson().fromJson<InquiryDetailModel>(result, InquiryDetailModel::class.java)
                val detail = model.data
                var type = 2
                var text = ""
                when {
                    (detail?.status == 1
                            || detail?.status == 3
                            || detail?.status == 31)
                            && ObjectUtils.isEmpty(detail.patientDiagnosticResultId) -> {
                        type = 2
                        text = "添加诊断"
                    }
                    (detail?.status == 1
                            || detail?.status == 3
                            || detail?.status == 31)
                            && ObjectUtils.isNotEmpty(detail.patientDiagnosticResultId)
                            && detail.hasRecipe == false -> {
                        type = 1
                        text = "编辑诊断"
                    }
                    else-> {
                        if (ObjectUtils.isNotEmpty(detail?.patientDiagnosticResultId)){
                            type = 0
                            text = "查看诊断"
                        }else{
                            llDiagnosis.visibility = View.GONE
                        }
                    }
                }
                mDiagnosisType = type
                if (ObjectUtils.isNotEmpty(detail?.patientDiagnosticResultId)) {
                    mDiagnosisId = detail?.patientDiagnosticResultId!!
                }
                // The health card is looked up only when authorized is "1", and the dialog still
                // appears at most once because of mIsFirst.
                if ("1" == detail?.authorized) {
                    showHealthInfo(detail.itemCardNumber)
                }
                tvDiagnosis.text = text
            }

            override fun fail(reason: String?) {
                ToastUtils.showShort(reason)
            }
        })
    }

    /**
     * Events for another type or another inquiry are dropped, and a null patientId throws at the
     * !!. A message whose data id is already listed is ignored, so a message that arrives from the
     * send reply, the socket and the unread fetch is shown once. Two messages that both have a
     * null data id count as duplicates.
     */
    private fun getMessage(message: OnMessage?, type: Int?, patientId: String?) {
        if (type != mType || patientId!! != mLastModel?.id) return
        var isBe = false
        mChatList.forEach {
            if (it?.data?.id == message?.data?.id) {
                isBe = true
                // This only ends the current lambda call and the loop goes on, which doesn't
                // change the result.
                return@forEach
            }
        }
        if (isBe) {
            return
        }
        mChatList.add(0, message!!)
        mChatAdapter?.notifyItemInserted(0)
        fvChat.feedView?.smoothScrollToPosition(0)
        // Messages from other senders are marked read while the app is in the foreground. The
        // user's own messages, and any message while in the background, only post
        // RefreshConsultEvent.
        if (AppUtil.isForeground(this) && message.sendUserId != Global.userInfo?.id) {
            readMessage(message.data?.id)
        } else {
            EventBus.getDefault().post(RefreshConsultEvent())
        }
    }

    /**
     * Handles code 3001. The inquiry is matched against message.id rather than
     * data.patientInquiryId, then the text box, send area, upload and voice buttons are hidden.
     * Nothing on this screen shows them again.
     */
    fun inquiryDone(message: OnMessage?, type: Int?, patientId: String?) {
        if (type != mType || patientId!! != mLastModel?.id) return
        etMessage.visibility = View.GONE
        tvSend_layout.visibility = View.GONE
        llUpload.visibility = View.GONE
        llAudio.visibility = View.GONE
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDrawMessageEvent(event: CommonEvent.DrawMessageEvent) {
        // Only after the server confirms the recall is every entry with that data id removed. This
        // builds a new list, which replaces mChatList and is passed to the adapter.
        ConsultApi.drawMessage(event.data.data.id, object : XCallBack {
            override fun success(result: String, msg: String?) {
                val list = arrayListOf<OnMessage>()
                mChatList.forEach {
                    if (event.data.data.id != it?.data?.id) {
                        list.add(it)
                    }
                }
                mChatList = list
                mChatAdapter?.updateList(mChatList)
                fvChat.feedView?.smoothScrollToPosition(0)
                ToastUtils.showShort("消息撤回成功")
            }

            override fun fail(reason: String?) {
                ToastUtils.showShort("消息撤回失败")
            }
        })
    }

    /**
     * A touch outside the bottom input bar hides the keyboard, and the event is then dispatched as
     * usual, so it still reaches its view.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        val inputView = findViewById<LinearLayout>(R.id.llBottom)
        if (!TouchUtil.isPressInView(inputView, ev.rawX.toInt(), ev.rawY.toInt())) {
            KeyboardUtils.hideSoftInput(this@ChatActivity)
        }
        return super.dispatchTouchEvent(ev)
    }



    /**
     * Handles the picker result for REQUEST_CODE; each picked item is uploaded and sent as its own
     * message.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            val selectList = PictureSelector.obtainMultipleResult(data)
            if (ObjectUtils.isNotEmpty(selectList)) {
                selectList.forEach {
                    uploadPhoto(it, mType)
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveChatEvent(event: ReceiveChatEvent) {
        val result = event.model
        // Codes 200, 201 and 400 are shown in the list; an unsuccessful result first shows its
        // text as a toast. Other codes are ignored.
        when (result.code) {
            200, 201, 400 -> {
                if (!result.success) {
                    ToastUtils.showShort(result.msg)
                }
                getMessage(result.data, result.data?.diagnosisType, result.data?.data?.patientInquiryId)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: InChatEvent) {
        val result = event.model
        // Handles codes 200, 201 and 400 the same way as onReceiveChatEvent. Code 3001 closes the
        // input area, and 3002 only shows the server's text.
        when (result.code) {
            200, 201, 400 -> {
                if (!result.success) {
                    ToastUtils.showShort(result.msg)
                }
                getMessage(result.data, result.data?.diagnosisType, result.data?.data?.patientInquiryId)
            }
            3001 -> {
                inquiryDone(result.data, result.data?.diagnosisType, result.data?.id)
            }
            3002 -> {
                ToastUtils.showShort(result.msg)
            }
        }
    }

    /**
     * 上传图片
     */
    fun uploadPhoto(localMedia: LocalMedia, type: Int) {
        // On success the returned file id is wrapped as a type "2" message and sent like text.
        CommonApi.uploadImgFile(localMedia, object : UploadCallBack {
            override fun success(result: UploadModelData) {
                val data = message(result.uploadFileId ?: "", "2", "")
                sendMessageX(data)
            }

            override fun fail(reason: String?) {
                ToastUtils.showShort(reason)
            }
        })
    }

    fun sendMessage(msg: OnMessage) {
        LogUtils.e("SocketService", msg)
        // Sends msg.toString() over the socket manager bound through Conn. Before the service
        // connects, the elvis throws NullPointerException. A false return from the socket shows a
        // toast.
        val isSuccess = mConn.serviceMessenger?.sendMessage(msg.toString())
                ?: throw NullPointerException()
        if (!isSuccess) {
            ToastUtils.showShort("发送失败，请检查连接状态！")
        }
    }

    /**
     * 获取消息
     */
    fun getFeeds() {
        ConsultApi.chatting(mLastModel?.id!!, mCurrent, object : XCallBack {
            override fun success(result: String, msg: String?) {
                // The reply is a page (data.records); FeedsCallback parses it, marks the dates and
                // shows the list.
                FeedsCallback(this@ChatActivity).success(result, msg)
                // Unread fetching and socket binding happen only after a successful page 1, so
                // they run once per open and not on later pages.
                if (mCurrent == 1) {
                    unReadMessage()
                    if (mIsOpen) {
                        initSocket()
                    }
                }
            }

            override fun fail(reason: String?) {
                // For example, a refresh moves mCurrent from 1 to 2; if that request fails it
                // drops back to 1, so the next pull asks for page 2 again.
                mCurrent -= 1
                srlRefresh.finishRefresh()
                ToastUtils.showShort(reason)
            }
        })
    }

    /**
     * 语音部分
     */
    var mIsText = true

    /**
     * 上传录音
     */
    fun uploadAudio(uri: Uri, type: Int, duration: Int) {
        // Success sends a type "3" message with the uploaded file id and the duration in seconds.
        // Failure dismisses the loading indicator and shows a toast.
        CommonApi.upload(uri, object : UploadCallBack {
            override fun fail(reason: String?) {
                dismissLoading()
                ToastUtils.showShort("上传录音失败！")
            }

            override fun success(result: UploadModelData) {
                val data = message(result.uploadFileId ?: "", "3", duration.toString())
                sendMessageX(data)
            }

        })
    }

    override fun onResume() {
        super.onResume()
        // Diagnosis state is refreshed on every resume, including the first, whenever mLastModel
        // is set.
        if (mLastModel != null) {
            prescriptionPermission()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: RefundEvent) {
        mCanApplyRefund = false
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: SocketConnectEvent) {
        // The connection banner is shown while the socket reports disconnected and hidden once it
        // connects.
        if (event.isConnect) {
            ll_socket_connect.visibility = View.GONE
        } else {
            ll_socket_connect.visibility = View.VISIBLE
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: ClickCommonOpinionEvent) {
        // A chosen common phrase is sent as a text message, and the box is cleared right away
        // without waiting for the send result.
        val str = message(event.content, "1", "")
        sendMessageX(str)
        etMessage.setText("")
    }

    override fun onStop() {
        super.onStop()
        // Every stop posts ReadMessageEvent with the inquiry id, whether or not messages arrived.
        if (ObjectUtils.isNotEmpty(mLastModel)) {
            EventBus.getDefault().post(EventUtil.ReadMessageEvent(mLastModel?.id!!))
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Deletes the recording folder. Then a non-empty draft is stored under the inquiry id, or
        // the key is removed when the box is empty, and initUI restores it next time.
        FileUtils.delete(Const.File.recordingPath)
        val content = etMessage.text.toString()
        if (ObjectUtils.isNotEmpty(content)) {
            SPUtils.getInstance().put(mLastModel!!.id, etMessage.text.toString())
        } else {
            SPUtils.getInstance().remove(mLastModel!!.id)
        }
        // Unbinds only if bindService succeeded, and resets the flag so it is not unbound twice.
        if (mIsBindService) {
            unbindService(mConn)
            mIsBindService = false
        }
        mChatAdapter!!.stopVoice()
        mMediaPlayer.release()
    }

}
