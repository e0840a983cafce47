/*
 * Shows the chat for one patient inquiry and lets the doctor send text, images, voice clips and
 * quick replies in it. getIntentData reads the inquiry model and flags from the launching Intent
 * and may bind SocketService, whose WsManager is later used by sendMessage. initUI and
 * initCallback dereference mLastModel, so they depend on getIntentData having run first. initUI
 * shows up to eleven messages cached in a LitePal ChatRoom, or calls getFeeds when nothing is
 * cached, and each pull-to-refresh pages further through that cache. onResume recomputes the
 * diagnosis button from inquiryDetail, the @Subscribe methods react to socket and UI events, and
 * onDestroy stores the unsent draft under the inquiry id.
 */
package com.syrinor.onlinehospital.ui.core.ui.consult

import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.IBinder
import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.widget.AppCompatImageView

import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ObjectUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.syrinor.onlinehospital.Global
import com.syrinor.onlinehospital.R
import com.syrinor.onlinehospital.base.ApiResponseBase
import com.syrinor.onlinehospital.base.BaseActivity
import com.syrinor.onlinehospital.base.Const
import com.syrinor.onlinehospital.base.XHttpCallBack
import com.syrinor.onlinehospital.base.callback.UploadCallBack
import com.syrinor.onlinehospital.base.callback.XCallBack
import com.syrinor.onlinehospital.base.model.UploadModelData
import com.syrinor.onlinehospital.ui.common.ui.api.CommonApi
import com.syrinor.onlinehospital.ui.common.ui.model.ChatRequestItem
import com.syrinor.onlinehospital.ui.common.ui.model.ChatRoom
import com.syrinor.onlinehospital.ui.common.ui.model.ChatRoomMessage
import com.syrinor.onlinehospital.ui.common.ui.model.OnMessage
import com.syrinor.onlinehospital.ui.common.ui.model.OnMessageData
import com.syrinor.onlinehospital.ui.core.ui.consult.adapter.NewChatAdapter
import com.syrinor.onlinehospital.ui.core.ui.consult.api.ConsultApi
import com.syrinor.onlinehospital.ui.core.ui.consult.event.ClickCommonOpinionEvent
import com.syrinor.onlinehospital.ui.core.ui.consult.event.InChatEvent
import com.syrinor.onlinehospital.ui.core.ui.consult.event.RefreshConsultEvent
import com.syrinor.onlinehospital.ui.core.ui.consult.event.RefundEvent
import com.syrinor.onlinehospital.ui.core.ui.consult.model.HealthInfoBean
import com.syrinor.onlinehospital.ui.core.ui.prescription.DiagnosisActivity
import com.syrinor.onlinehospital.ui.core.ui.prescription.DiagnosisDetailActivity
import com.syrinor.onlinehospital.ui.core.ui.user.api.UserApi
import com.syrinor.onlinehospital.ui.core.ui.user.model.InquiryDetailModel
import com.syrinor.onlinehospital.ui.core.ui.user.model.InquiryOrderRecordsItem
import com.syrinor.onlinehospital.ui.socket.SocketService
import com.syrinor.onlinehospital.ui.socket.event.SocketConnectEvent
import com.syrinor.onlinehospital.util.AppUtil
import com.syrinor.onlinehospital.util.DialogUtil
import com.syrinor.onlinehospital.util.TouchUtil
import com.syrinor.onlinehospital.view.RecordDialog
import com.czt.mp3recorder.MP3Recorder
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.wei.socketlib.WsManager

import java.io.File
import java.io.Serializable

import kotlinx.android.synthetic.main.activity_new_chat.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.litepal.LitePal

class ChatOfflineActivity : BaseActivity() {

    /**
     * 是否打开长连接
     */
    var mIsOpen = false

    /**
     * These hold the same strings as the companion constants, so the keys read in getIntentData
     * match those written by actionStart.
     */
    val KEY_MODEL = "KEY_MODEL"
    val KEY_OPEN_SOCKET = "KEY_OPEN_SOCKET"

    /**
     * Chat type taken from KEY_TYPE and sent as the type of every outgoing message; getMessage and
     * inquiryDone act only on events with this type, and the value 4 hides the prescription and
     * diagnosis entries.
     */
    var mType = 1
    /**
     * onActivityResult handles only results that carry this code and RESULT_OK.
     */
    val REQUEST_CODE = 1
    /**
     * Newest message first: sends are inserted at index 0, and older cached pages are appended at
     * the end. It is handed to NewChatAdapter at construction, and the code here calls update or
     * notifyItemInserted after changing it.
     */
    var mChatList = ArrayList<OnMessage>()
    var mPhotoList = ArrayList<LocalMedia>()
    /**
     * Set while the finger is dragged out of llOperate into the upper area; on release the
     * recording is stopped and not uploaded.
     */
    var mRecall: Boolean = false

    internal var mChatAdapter: NewChatAdapter? = null
    /**
     * Time of ACTION_DOWN in milliseconds; on release, a press of 1000 ms or less is discarded
     * with a toast.
     */
    var mInterval: Long = 0
    /**
     * Set when RecordDialog's dismiss callback has already saved the recording, so the release
     * branch does not save it a second time; cleared at each new press.
     */
    var mLongVoice = false
    /**
     * Page counter starting at 1. Each pull-to-refresh increments it before getMoreRecord reads
     * it, and getFeeds sends it as the page to fetch.
     */
    var mCurrent = 1
    var mPrescriptionType = -1
    /**
     * -1 until prescriptionPermission sets 0, 1 or 2; the llDiagnosis click chooses view, edit or
     * add from it, and -1 only shows a loading toast.
     */
    var mDiagnosisType = -1

    var mDiagnosisId = ""

    /**
     * Used only to read the length of a finished recording in saveVoice; released in onDestroy.
     */
    var mMediaPlayer: MediaPlayer = MediaPlayer()

    var mMenuTitleList = ArrayList<String>()
    internal var mRecordDialog: RecordDialog? = null

    /**
     * Socket服务
     */
    var mConn: Conn = Conn(this)

    /**
     * Created only in initCallback's active-inquiry branch, so it is null otherwise, and every use
     * goes through ?.
     */
    internal var mMP3Recorder: MP3Recorder? = null

    /**
     * The inquiry shown here. Its id is the LitePal room id, the SPUtils draft key and the
     * patientInquiryId of outgoing messages.
     */
    internal var mLastModel: InquiryOrderRecordsItem? = null
    /**
     * Messages of the cached ChatRoom, or null when none were cached; getMoreRecord pages only
     * through this list.
     */
    var mHistoryMessageList: ArrayList<ChatRoomMessage>? = null
    /**
     * Holds the result of bindService, so onDestroy unbinds only when a binding was made.
     */
    var mIsBindService = false
    /**
     * Taken from the Intent and cleared by RefundEvent; initUI uses it as one of the conditions
     * for showing the more button.
     */
    var mCanApplyRefund = false
    var mPayOrderId: String? = ""

    override fun contentLayoutID() = R.layout.activity_new_chat

    /**
     * A null bundle or an absent model throws, from the ?. chain with !! or from the cast. Absent
     * boolean keys read as false and an absent type reads as 0. The socket is bound before mType
     * is read.
     */
    override fun getIntentData(extras: Bundle?) {
        mLastModel = extras?.getSerializable(KEY_MODEL) as InquiryOrderRecordsItem
        mIsOpen = extras?.getBoolean(KEY_OPEN_SOCKET)!!
        mCanApplyRefund = extras?.getBoolean(KEY_CAN_APPLY_REFUND)!!
        mPayOrderId = extras.getString(KEY_PAY_ORDER_ID)
        if (mIsOpen)
            initSocket()
        mType = extras?.getInt(KEY_TYPE)!!
    }

    /**
     * BIND_AUTO_CREATE starts SocketService if needed. The connection arrives later through
     * Conn.onServiceConnected, not during this call.
     */
    private fun initSocket() {
        //开启长连接
        val startService = Intent(this, SocketService::class.java)
        mIsBindService = bindService(startService, mConn, Context.BIND_AUTO_CREATE)
    }

    /**
     * Socket连接类。
     */
    class Conn(val activity: ChatOfflineActivity) : ServiceConnection {
        var serviceMessenger: WsManager? = null
        override fun onServiceDisconnected(name: ComponentName?) {

        }

        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            // The cast requires the binder to be SocketService.LocalBinder, and the !! throws if
            // getService returns null.
            val localBinder = service as SocketService.LocalBinder
            serviceMessenger = localBinder.getService()!!.socketManager
        }
    }

    override fun initUI() {
        SetShowLeftTextClick(mLastModel?.patientName)
        // Restores the draft that onDestroy saved under this inquiry id, and colours tvSend the
        // way the text watcher does for non-empty text.
        val mContent = SPUtils.getInstance().getString(mLastModel!!.id)
        if (ObjectUtils.isNotEmpty(mContent)) {
            etMessage.setText(mContent)
            tvSend.setBackgroundResource(R.drawable.shape_bg_colorprimary_radius_6dp)
        }
        getCentreText()!!.visibility = View.GONE

        // The more button is wired only when the socket flag is set, the status is 1, 4 or 41, or
        // a refund can be requested; otherwise the icon keeps no listener from this code.
        if (mIsOpen || mLastModel!!.status == 1 || mLastModel!!.status == 4 || mLastModel!!.status == 41 || mCanApplyRefund) {
            findViewById<AppCompatImageView>(R.id.base_right_iv1).setImageResource(R.mipmap.more)
            findViewById<AppCompatImageView>(R.id.base_right_iv1).setOnClickListener(MoreClickListener(this))
        }

        if (mType == 4) {
            llPrescription.visibility = View.GONE
            llDiagnosis.visibility = View.GONE
        }

        mChatAdapter = NewChatAdapter(this, mLastModel, mChatList, MessageItemType())
        fvChat.setAdapter(mChatAdapter)

        // Passing true to find loads the associated messageList along with the room; limit(1)
        // takes at most one room for this inquiry id.
        val chatRoom: MutableList<ChatRoom> =
            LitePal.where("roomId = ?", mLastModel!!.id).limit(1).find(ChatRoom::class.java, true)
        LogUtils.e("ChatOfflineActivity", "LitePal chatRoom2 $chatRoom")
        if (ObjectUtils.isNotEmpty(chatRoom) && ObjectUtils.isNotEmpty(chatRoom[0].messageList)) {

            mHistoryMessageList = chatRoom[0].messageList

            val messageList = ArrayList<OnMessage>()

            val size = mHistoryMessageList!!.size
            // The break after index 10 makes the first page indices 0..10, eleven messages.
            // getMoreRecord then starts page 2 at index 11.
            for (index in 0 until size) {
                LogUtils.e("ChatOfflineActivity", "index $index")
                val message = chatRoom[0].messageList[index]
                if (index > 10)
                    break
                // Converts each cached ChatRoomMessage to OnMessage; a null voiceIsRead throws at
                // the !!.
                messageList.add(
                    OnMessage(
                        message.heartBeat,
                        message.chatId,
                        message.sendUserId,
                        message.diagnosisType,
                        message.recUserId,
                        OnMessageData(
                            message.createTime,
                            message.patientInquiryId,
                            message.type,
                            message.content,
                            message.duration,
                            message.voiceIsRead!!,
                            message.chatId,
                            "1",
                            message.isShowDate
                        ),
                        message.isLoading
                    )
                )

            }
            mChatList.addAll(messageList)
            mChatAdapter?.update()
            // The list is scrolled to position 0, the newest message, and made visible 300 ms
            // later through Global.handler; if that handler is null, this code never makes it
            // visible.
            if (mCurrent == 1) {
                fvChat.feedView?.smoothScrollToPosition(0)
                Global.handler?.postDelayed(object : Runnable {
                    override fun run() {
                        fvChat.visibility = View.VISIBLE
                    }
                }, 300)
            }
        } else {
            // No cached room or an empty cached list: the first page comes from the server
            // instead.
            getFeeds()
        }
    }

    /**
     * Makes the patient dialog appear at most once per activity instance, although
     * prescriptionPermission runs on every onResume.
     */
    var mIsFirst = true

    /**
     * Fetches health info by card number and shows the patient dialog on the first successful
     * reply. Exceptions thrown while showing the dialog are printed and dropped, and a failed
     * request does nothing.
     */
    private fun showHealthInfo(cardNum: String) {
        ConsultApi.getHealthInfo(cardNum, object : XHttpCallBack<ApiResponseBase<HealthInfoBean>>() {

            override fun onSuccess(result: ApiResponseBase<HealthInfoBean>?) {
                if (result!!.success) {
                    try {
                        if (mIsFirst) {
                            DialogUtil.showPaitentDialog(this@ChatOfflineActivity, result.data, cardNum)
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
     * Input mode: true shows the text box, false shows the press-to-speak button; llAudio flips
     * it.
     */
    var mIsText = true

    /**
     * Writing is enabled only for status 1, or for status 3 or 31 with returnVisitStatus "1".
     * Otherwise the input controls get listeners that only show toasts, and the recorder and
     * record dialog are never created.
     */
    override fun initCallback() {
        srlRefresh.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // getMoreRecord reads only mHistoryMessageList, so a chat first loaded through
                // getFeeds gains no rows here.
                mCurrent++
                getMoreRecord()
            }
        })
        llPrescription.setOnClickListener {
            // Playback is stopped before leaving the screen, here and in the other navigation and
            // recording handlers.
            mChatAdapter!!.stopVoice()
            PrescribeListActivity.actionStart(it.context, mLastModel, mDiagnosisType, mDiagnosisId)
        }
        if (mLastModel!!.status == 1 || ((mLastModel!!.status == 3 || mLastModel!!.status == 31) && mLastModel!!.returnVisitStatus == "1")) {
            // Only recolours tvSend; whether a send happens is decided again in tvSend's click
            // handler.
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
            llUpload.setOnClickListener(GalleryClickListener(this))
            // Keeps one RecordDialog per activity, so the dismiss callback below is registered on
            // the same instance that the touch handler shows.
            if (ObjectUtils.isEmpty(mRecordDialog)) {
                mRecordDialog = RecordDialog(this)
            }
            mRecordDialog!!.setOnDismissDialogCallback(object : RecordDialog.Callback {
                override fun onDismissDialog() {
                    mLongVoice = true
                    saveVoice()
                }
            })

            llAudio.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    KeyboardUtils.hideSoftInput(this@ChatOfflineActivity)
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

            })

            // Every recording goes to the same audio.mp3; saveVoice renames it to a timestamped
            // name before upload, so the next press starts a new file.
            mMP3Recorder = MP3Recorder(File(Const.File.recordingPath, "audio.mp3"))

            // Returning true for every event consumes the whole gesture, so the button gets no
            // click handling. Playback is stopped on every event.
            tv_press_speak.setOnTouchListener(object : View.OnTouchListener {
                @SuppressLint("ClickableViewAccessibility")
                override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                    mChatAdapter!!.stopVoice()
                    val x = event?.action
                    // Press: note the start time, show the dialog, clear mLongVoice and start
                    // recording.
                    if (x != null && x == MotionEvent.ACTION_DOWN) {
                        mInterval = System.currentTimeMillis()
                        mRecordDialog?.showDialog()
                        mLongVoice = false
                        mMP3Recorder?.start()
                    } else if (x != null && x == MotionEvent.ACTION_UP || x != null && x == MotionEvent.ACTION_CANCEL) {
                        mRecordDialog?.dismissDialog()
                        if (mRecall) {
                            mRecall = false
                            mMP3Recorder?.stop()
                        } else {
                            if (!mLongVoice) {
                                if (System.currentTimeMillis() - mInterval > 1000) {
                                    saveVoice()
                                } else {
                                    mMP3Recorder?.stop()
                                    ToastUtils.showShort("录音时间太短！")
                                }
                            }
                        }
                    } else if (x != null && x == MotionEvent.ACTION_MOVE) {
                        // Outside llOperate, a rawY under 1300 switches the dialog to recall and a
                        // rawY of 1300 or more switches it back. For example, a finger at y 900
                        // sets recall and then at y 1400 clears it. Moves inside llOperate change
                        // nothing.
                        if (!TouchUtil.isPressInView(llOperate, event!!.rawX.toInt(), event.rawY.toInt()) && event.rawY.toInt() < 1300) {
                            mRecordDialog?.setRecall()
                            mRecall = true
                        } else if (!TouchUtil.isPressInView(llOperate, event!!.rawX.toInt(), event.rawY.toInt()) && event.rawY.toInt() >= 1300) {
                            mRecordDialog?.onVoice()
                            mRecall = false
                        }
                    }
                    return true
                }
            })
        } else {
            // Inactive inquiry: these controls only explain that the chat cannot be used.
            llAudio.setOnClickListener(VoiceUnavailableClickListener)
            iv_quick_reply.setOnClickListener(ReplyUnavailableClickListener)
            llUpload.setOnClickListener(UploadUnavailableClickListener)
            // The first touch shows a toast and removes focusability, so the box cannot receive
            // input afterwards.
            etMessage.setOnTouchListener(object : View.OnTouchListener {
                @SuppressLint("ClickableViewAccessibility")
                override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                    ToastUtils.showShort("当前问诊不在进行中！")
                    etMessage.isFocusable = false
                    etMessage.isFocusableInTouchMode = false
                    etMessage.isClickable = false
                    return true
                }

            })
        }
        llDiagnosis.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                mChatAdapter!!.stopVoice()
                // Values 1 and 2 both open DiagnosisActivity. Its boolean is true when a diagnosis
                // id is known, otherwise false. A null inquiry id throws at null!!.
                when (mDiagnosisType) {
                    -1 -> ToastUtils.showShort("正在加载中...")
                    0 -> DiagnosisDetailActivity.actionStart(v.context, mDiagnosisId) //查看诊断
                    1, 2 ->
                        if (ObjectUtils.isNotEmpty(mDiagnosisId)) {
                            DiagnosisActivity.actionStart(
                                v.context,
                                true,
                                mDiagnosisId,
                                mLastModel?.itemId,
                                mLastModel?.id ?: null!!,
                                mLastModel!!.piAllergicHistory
                                    ?: ""
                            )
                        } else {
                            DiagnosisActivity.actionStart(
                                v.context,
                                false,
                                mDiagnosisId,
                                mLastModel?.itemId,
                                mLastModel?.id ?: null!!,
                                mLastModel!!.piAllergicHistory ?: ""
                            ) //添加 编辑
                        }


                }
            }
        })


        // Text uses message type 1, the type this file also gives quick replies; images use 2 and
        // voice uses 3. Unlike those paths, this one does not call sendMessage. It stores a
        // ChatRequestItem and inserts a loading placeholder at index 0.
        tvSend.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (ObjectUtils.isNotEmpty(etMessage.text.trim())) {
                    ChatRequestItem(
                        mType,
                        mLastModel?.patientId!!,
                        mLastModel?.id!!,
                        1,
                        etMessage.text.toString()
                    ).save()
                    val data = OnMessageData(
                        null,
                        mLastModel?.id!!,
                        1,
                        etMessage.text.toString(),
                        null
                    )
                    var model =
                        OnMessage(null, "", Global.userInfo?.id!!, mType, mLastModel?.patientId!!, data)

                    model.loading = true
                    mChatList.add(0, model)
                    mChatAdapter?.notifyItemInserted(0)
                    fvChat.feedView?.smoothScrollToPosition(0)
                    etMessage.setText("")
                } else {
                    ToastUtils.showShort("发送信息不能为空！")
                }
            }
        })
    }


    /**
     * Reads the local cache synchronously, so the refresh indicator is finished at once instead of
     * after a request.
     */
    private fun getMoreRecord() {
        if (srlRefresh != null) {
            srlRefresh.finishRefresh()
        }
        if (ObjectUtils.isNotEmpty(mHistoryMessageList)) {

            val messageList = ArrayList<OnMessage>()

            LogUtils.e("ChatOfflineActivity", "page ${mCurrent * 10}")

            LogUtils.e("ChatOfflineActivity", "mHistoryMessageList!!.size ${mHistoryMessageList!!.size}")

            // Pages hold 10 messages, indexed from the newest cached one. With 25 cached messages:
            // page 2 takes indices 11..20, because the start follows the previous page's last index
            // and the end is mCurrent * 10 + 1 while more remain.
            // Page 3 takes 21..24, the tail. When fewer than mCurrent * 10 exist and the cache has
            // 10 or fewer, nothing is added.
            if (mHistoryMessageList!!.size < mCurrent * 10) {
                if (mHistoryMessageList!!.size > 10) {
                    for (index in (mCurrent - 1) * 10 + 1 until mHistoryMessageList!!.size) {
                        LogUtils.e("ChatOfflineActivity", "index $index")
                        val message = mHistoryMessageList!![index]
                        messageList.add(
                            OnMessage(
                                message.heartBeat,
                                message.chatId,
                                message.sendUserId,
                                message.diagnosisType,
                                message.recUserId,
                                OnMessageData(
                                    message.createTime,
                                    message.patientInquiryId,
                                    message.type,
                                    message.content,
                                    message.duration,
                                    message.voiceIsRead!!,
                                    message.chatId,
                                    "1",
                                    message.isShowDate
                                ),
                                message.isLoading
                            )
                        )

                    }
                }
            } else {
                for (index in (mCurrent - 1) * 10 + 1 until if (mCurrent * 10 < mHistoryMessageList!!.size) {
                    mCurrent * 10 + 1
                } else {
                    mHistoryMessageList!!.size
                }) {
                    val message = mHistoryMessageList!![index]
                    messageList.add(
                        OnMessage(
                            message.heartBeat,
                            message.chatId,
                            message.sendUserId,
                            message.diagnosisType,
                            message.recUserId,
                            OnMessageData(
                                message.createTime,
                                message.patientInquiryId,
                                message.type,
                                message.content,
                                message.duration,
                                message.voiceIsRead!!,
                                message.chatId,
                                "1",
                                message.isShowDate
                            ),
                            message.isLoading
                        )
                    )

                }
            }

            // Older messages go after those already shown, which keeps the newest-first order of
            // mChatList.
            mChatList.addAll(messageList)
            mChatAdapter?.update()
        }
        if (mCurrent == 1) {
            fvChat.feedView?.smoothScrollToPosition(0)
            Global.handler?.postDelayed(object : Runnable {
                override fun run() {
                    fvChat.visibility = View.VISIBLE
                }
            }, 300)
        }

    }

    /**
     * Must run after recording has been stopped or is about to be: it stops the recorder, measures
     * the file and renames it. The upload is posted 500 ms later on Global.handler, and nothing is
     * uploaded if that handler is null.
     */
    private fun saveVoice() {
        mMP3Recorder?.stop()
        // MediaPlayer accepts setDataSource only in the idle state, so reset is needed before
        // measuring each new recording. prepare is synchronous, and it throws if the file cannot
        // be read.
        mMediaPlayer.reset()
        mMediaPlayer.setDataSource(Const.File.recordingPath + "/audio.mp3")
        mMediaPlayer.prepare()
        val fileName = System.currentTimeMillis().toString() + ".mp3"
        val duration: Int
        // Seconds are the millisecond count divided by 1000: 3456 ms gives 3, and 12345 ms gives
        // 12. The value sent to uploadAudio is this number plus one, so 4 and 13.
        duration = mMediaPlayer.duration / 1000
        FileUtils.rename(Const.File.recordingPath + "/audio.mp3", fileName)
        Global.handler?.postDelayed(object : Runnable {
            override fun run() {
                uploadAudio(Uri.parse(Const.File.recordingPath + "/" + fileName), mType, duration + 1)
            }
        }, 500)
    }

    /**
     * Decides the diagnosis button from the inquiry detail. Status 1, 3 or 31 with no diagnostic
     * result gives 2 "add", and with a result but no recipe gives 1 "edit". Any other case with a
     * result gives 0 "view": status 3 with a result and hasRecipe true lands here. With no result
     * and another status, llDiagnosis is hidden while the type stays 2 and the label is empty.
     */
    fun prescriptionPermission() {
        UserApi.inquiryDetail(mLastModel?.id!!, object : XCallBack {
            override fun success(result: String, msg: String?) {
                val model = GsonUtils.getGson().fromJson(result, InquiryDetailModel::class.java)
                var diagnosisType = 2
                var diagnosisValue = ""
                if ((model.data?.status == 1 || model.data?.status == 3 || model.data?.status == 31) && ObjectUtils.isEmpty(model.data!!.patientDiagnosticResultId)) {
                    diagnosisType = 2
                    diagnosisValue = "添加诊断"


                } else if ((model.data?.status == 1 || model.data?.status == 3 || model.data?.status == 31)
                    && ObjectUtils.isNotEmpty(model.data!!.patientDiagnosticResultId)
                    && !model.data!!.hasRecipe
                ) {
                    diagnosisType = 1
                    diagnosisValue = "编辑诊断"
                } else if (ObjectUtils.isNotEmpty(model.data?.patientDiagnosticResultId) ) {
                    diagnosisType = 0
                    diagnosisValue = "查看诊断"
                    //查看诊断

                } else {
                    llDiagnosis.visibility = View.GONE
                }
                mDiagnosisType = diagnosisType

                // mDiagnosisId is overwritten only by a non-empty id, so an earlier value is kept
                // when the reply has none.
                if (ObjectUtils.isNotEmpty(model.data?.patientDiagnosticResultId)) {
                    mDiagnosisId = model.data!!.patientDiagnosticResultId
                }
                if ("1" == model.data!!.authorized) {
                    showHealthInfo(model.data!!.itemCardNumber)
                }

                tvDiagnosis.text = diagnosisValue
            }

            override fun fail(reason: String?) {
                ToastUtils.showShort(reason)
            }
        })
    }

    /**
     * Handles an incoming chat message for this inquiry. In the foreground it marks the chat read
     * on the server; otherwise it posts RefreshConsultEvent. A null patientId throws at the !!.
     */
    fun getMessage(message: OnMessage?, type: Int?, patientId: String?) {
        if (type == mType && patientId!! == mLastModel?.id) {
            if (AppUtil.isForeground(this)) {
                ConsultApi.read(mLastModel?.id!!, Global.userInfo?.id!!)
            } else {
                EventBus.getDefault().post(RefreshConsultEvent())
            }
        }
    }

    /**
     * Hides every input control once the inquiry ends; there is no code here that shows them
     * again.
     */
    fun inquiryDone(message: OnMessage?, type: Int?, patientId: String?) {
        // The caller passes result.data.id here, while getMessage receives data.patientInquiryId;
        // both are compared with the inquiry id.
        if (type == mType && patientId!! == mLastModel?.id) {
            etMessage.visibility = View.GONE
            tvSend.visibility = View.GONE
            llUpload.visibility = View.GONE
            llAudio.visibility = View.GONE
        }
    }

    /**
     * Any touch outside llBottom hides the keyboard, and the event is still dispatched normally so
     * the touched view receives it.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (!TouchUtil.isPressInView(llBottom, ev.rawX.toInt(), ev.rawY.toInt())) {
            KeyboardUtils.hideSoftInput(this)
        }


        return super.dispatchTouchEvent(ev)
    }

    /**
     * Each selected picture gets its own upload and, on success, its own socket message.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            val selectList = PictureSelector.obtainMultipleResult(data)
            if (ObjectUtils.isNotEmpty(selectList)) {
                for (model in selectList) {
                    uploadPhoto(model, mType)
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: InChatEvent) {
        val result = event.model
        LogUtils.e("NewChatActivity", "onMessageEvent result$result")
        // Codes 200, 201 and 400 are treated as chat messages, 3001 as the inquiry ending and 3002
        // as a notice to show. Any other code is ignored.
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
            3002 -> ToastUtils.showShort(result.msg)
        }
    }

    /**
     * Uploads first, then sends a type 2 message whose content is the uploaded file id; a failed
     * upload only shows a toast.
     */
    fun uploadPhoto(localMedia: LocalMedia, type: Int) {
        CommonApi.uploadImgFile(localMedia, object : UploadCallBack {
            override fun success(result: UploadModelData) {
                val data = OnMessageData(
                    null,
                    mLastModel?.id!!,
                    2,
                    result.uploadFileId,
                    null
                )
                val model =
                    OnMessage(
                        null,
                        "",
                        Global.userInfo?.id!!,
                        type,
                        mLastModel?.patientId!!,
                        data
                    )
                sendMessage(model)
            }

            override fun fail(reason: String?) {
                ToastUtils.showShort(reason)
            }
        })
    }

    /**
     * The socket payload is the text produced by OnMessage.toString; no local list row is added
     * here.
     */
    fun sendMessage(msg: OnMessage) {
        LogUtils.e("SocketService", msg)
        // Sends through the bound service. Until onServiceConnected runs, serviceMessenger is
        // null and the send counts as failed. A false return from the socket only shows a
        // toast.
        if (mConn.serviceMessenger?.sendMessage(msg.toString()) != true) {
            ToastUtils.showShort("发送失败，请检查连接状态！")
        }
    }

    /**
     * Asks for page mCurrent of the offline chat, with the reply handled by GetFeedsCallBack, and
     * marks the chat read in parallel.
     */
    fun getFeeds() {
        ConsultApi.getChattingOffline(mLastModel?.id!!, mCurrent, GetFeedsCallBack(this))
        ConsultApi.read(mLastModel?.id!!, Global.userInfo?.id!!)
    }


    /**
     * On success, sends a type 3 message that carries the file id and the duration from saveVoice.
     * On failure, dismisses the loading state and shows a toast.
     */
    fun uploadAudio(uri: Uri, type: Int, duration: Int) {
        CommonApi.upload(uri, object : UploadCallBack {
            override fun fail(reason: String?) {
                dismissLoading()
                ToastUtils.showShort("上传录音失败！")
            }

            override fun success(result: UploadModelData) {
                val data = OnMessageData(
                    null,
                    mLastModel?.id!!,
                    3,
                    result.uploadFileId,
                    duration
                )
                val model =
                    OnMessage(
                        null,
                        "",
                        Global.userInfo?.id!!,
                        type,
                        mLastModel?.patientId!!,
                        data
                    )
                sendMessage(model)
            }
        })
    }

    /**
     * Runs again after returning from DiagnosisActivity or PrescribeListActivity, so
     * mDiagnosisType, mDiagnosisId and the label are reloaded from the server.
     */
    override fun onResume() {
        super.onResume()
        if (mLastModel != null) {
            prescriptionPermission()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: RefundEvent) {
        // Only the flag is cleared; a more button already wired in initUI stays.
        mCanApplyRefund = false
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: SocketConnectEvent) {
        // Shows the connection banner while the socket is reported as disconnected.
        if (event.isConnect) {
            ll_socket_connect.visibility = View.GONE
        } else ll_socket_connect.visibility = View.VISIBLE
    }

    /**
     * Sends the chosen quick reply straight over the socket as type 1 and empties the text box,
     * which also drops any draft typed there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: ClickCommonOpinionEvent) {
        val data = OnMessageData(
            null,
            mLastModel?.id!!,
            1,
            event.content,
            null
        )
        val model =
            OnMessage(null, "", Global.userInfo?.id!!, mType, mLastModel?.patientId!!, data)
        sendMessage(model)
        etMessage.setText("")
    }

    /**
     * Deletes the whole recording directory, saves a non-empty draft under the inquiry id or
     * removes the old one, then unbinds only if bindService succeeded.
     */
    override fun onDestroy() {
        super.onDestroy()
        FileUtils.delete(Const.File.recordingPath)
        if (ObjectUtils.isNotEmpty(etMessage.text.toString())) {
            SPUtils.getInstance().put(mLastModel!!.id, etMessage.text.toString());
        } else SPUtils.getInstance().remove(mLastModel!!.id)
        if (mIsBindService) {
            unbindService(mConn)
            mIsBindService = false
        }
        mChatAdapter!!.stopVoice()
        mMediaPlayer.release()

    }

    companion object {
        const val KEY_OPEN_SOCKET = "KEY_OPEN_SOCKET"
        const val KEY_TYPE = "KEY_TYPE"
        const val KEY_MODEL = "KEY_MODEL"
        const val KEY_CAN_APPLY_REFUND = "KEY_CAN_APPLY_REFUND"
        const val KEY_PAY_ORDER_ID = "KEY_PAY_ORDER_ID"
        fun actionStart(
            context: Context,
            type: Int,
            model: InquiryOrderRecordsItem,
            openSocket: Boolean,
            canApplyRefund: Boolean,
            payOrderId: String?
        ) {
            val intent = Intent(context, ChatOfflineActivity::class.java)
            intent.putExtra(KEY_TYPE, type)
            // The Serializable cast selects the putExtra overload that getIntentData reads back
            // with getSerializable.
            intent.putExtra(KEY_MODEL, model as Serializable)
            intent.putExtra(KEY_OPEN_SOCKET, openSocket)
            intent.putExtra(KEY_CAN_APPLY_REFUND, canApplyRefund)
            intent.putExtra(KEY_PAY_ORDER_ID, payOrderId)
            context.startActivity(intent)
        }
    }
}
