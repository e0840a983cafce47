/*
 * Shows one inquiry's chat between the logged-in doctor and a patient, and sends text, quick
 * replies, images and voice recordings over a socket service that the screen binds to. The launch
 * extras decide whether to bind the socket and which controls stay usable. History is loaded page
 * by page over HTTP into a newest-first list that the adapter shares. Incoming socket traffic
 * comes in as EventBus events and is filtered against this inquiry before it is shown. Each resume
 * reloads the inquiry detail, which sets the diagnosis button's mode and may open the patient
 * health dialog once.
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
import com.wei.socketlib.WsManager

import java.io.File
import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_new_chat.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class NewChatActivity : BaseActivity() {
    /**
     * Request code matched in onActivityResult to accept the picture picker's result; any other
     * code is ignored there.
     */
    val REQUEST_CODE = 1

    /**
     * Message category taken from the KEY_TYPE extra; outgoing messages carry it, and incoming
     * ones are dropped unless their diagnosisType equals it.
     */
    var mType: Int = 1
    private val keyModel: String = "KEY_MODEL"
    /**
     * Instance accessors that return the same strings as the companion constants, so reads through
     * either name match the extras written by actionStart.
     */
    val KEY_MODEL: String
        get() = keyModel
    private val keyOpenSocket: String = "KEY_OPEN_SOCKET"
    val KEY_OPEN_SOCKET: String
        get() = keyOpenSocket
    /**
     * The adapter gets this same list object, so inserting here and then calling
     * notifyItemInserted is what puts a new bubble on screen.
     */
    var mChatList: ArrayList<OnMessage> = arrayListOf()
    var mPhotoList: ArrayList<LocalMedia> = arrayListOf()
    internal var mChatAdapter: NewChatAdapter? = null
    internal var mLastModel: InquiryOrderRecordsItem? = null
    /**
     * History page number, starting at 1; each pull-to-refresh raises it by one before getFeeds
     * asks for that page.
     */
    var mCurrent: Int = 1
    var mIsOpen: Boolean = false
    var mPrescriptionType: Int = -1
    /**
     * Stays -1 until prescriptionPermission's callback sets 0, 1 or 2; the diagnosis button only
     * shows a loading toast while it is -1.
     */
    var mDiagnosisType: Int = -1
    var mDiagnosisId: String = ""
    /**
     * Used here only to read a recording's length in saveVoice; released in onDestroy.
     */
    var mMediaPlayer: MediaPlayer = MediaPlayer()
    var mMenuTitleList: ArrayList<String> = arrayListOf()
    /**
     * Set by the record dialog's dismiss callback after it has already saved; when true, ACTION_UP
     * skips its own save so one recording is not uploaded twice.
     */
    var mLongVoice: Boolean = false
    /**
     * Set while the finger is dragged outside the input bar in the upper area; releasing then
     * stops recording without uploading.
     */
    var mRecall: Boolean = false
    /**
     * Time of ACTION_DOWN in milliseconds, used to reject presses of 1000 ms or less.
     */
    var mInterval: Long = 0
    internal var mMP3Recorder: MP3Recorder? = null
    internal var mRecordDialog: RecordDialog? = null
    /**
     * Holds the socket manager once the service is bound; sendMessage fails until
     * onServiceConnected has run.
     */
    var mConn: Conn = Conn(this)
    var mIsBindService: Boolean = false
    var mPayOrderId: String? = ""
    var mCanApplyRefund: Boolean = false
    /**
     * Lets the patient health dialog open only once per screen instance, even though each onResume
     * asks for the inquiry detail again.
     */
    var mIsFirst: Boolean = true

    /**
     * True while the text box is shown, false while the hold-to-speak button replaces it; toggled
     * by llAudio.
     */
    var mIsText = true

    /**
     * Binds to SocketService and keeps its socket manager; it assumes the binder is
     * SocketService.LocalBinder and that its service is set.
     */
    class Conn(val activity: NewChatActivity) : ServiceConnection {

        /**
         * Null before the binding connects; onServiceDisconnected leaves the last value in place.
         */
        var serviceMessenger: WsManager? = null

        override fun onServiceDisconnected(name: ComponentName?) {
        }

        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            val localBinder = service as SocketService.LocalBinder
            serviceMessenger = localBinder.service!!.socketManager
        }
    }

    override fun contentLayoutID(): Int {
        return R.layout.activity_new_chat
    }

    override fun getIntentData(extras: Bundle?) {
        // The model extra must be present; a missing or null extras bundle makes the cast throw,
        // so the screen cannot start without an inquiry.
        mLastModel = extras?.getSerializable(keyModel) as InquiryOrderRecordsItem
        mIsOpen = extras.getBoolean(keyOpenSocket)
        mCanApplyRefund = extras.getBoolean(KEY_CAN_APPLY_REFUND)
        mPayOrderId = extras.getString(KEY_PAY_ORDER_ID)

        // Binding starts here, before the views exist, so the connection may already be in
        // progress by the time initUI runs.
        if (mIsOpen) {
            initSocket()
        }

        mType = extras?.getInt(KEY_TYPE) ?: throw NullPointerException()
    }

    private fun initSocket() {
        val intent = Intent(this, SocketService::class.java)
        mIsBindService = bindService(intent, mConn, Context.BIND_AUTO_CREATE)
    }

    override fun initUI() {
        SetShowLeftTextClick(mLastModel?.patientName)
        // Restores the draft saved under this inquiry's id in onDestroy and turns the send button
        // to the active background to match.
        var contentMessage = SPUtils.getInstance().getString(mLastModel!!.id)
        if (ObjectUtils.isNotEmpty(contentMessage)) {
            etMessage.setText(contentMessage)
            tvSend.setBackgroundResource(R.drawable.shape_bg_colorprimary_radius_6dp)
        }

        getCentreText()!!.visibility = View.GONE

        // 开启连接、特定状态或可申请退款时显示更多菜单
        if (mIsOpen || mLastModel!!.status == 1 || mLastModel!!.status == 4 || mLastModel!!.status == 41 || mCanApplyRefund) {
            // The overflow icon comes from the base layout; it is given an image and a menu
            // listener only when the condition above holds.
            var moreIv = this.findViewById<AppCompatImageView>(R.id.base_right_iv1)
            moreIv.setImageResource(R.mipmap.more)
            moreIv.setOnClickListener(NewChatMenuClickListener(this))
        }

        // Type 4 hides the prescription and diagnosis entries.
        if (mType == 4) {
            llPrescription.visibility = View.GONE
            llDiagnosis.visibility = View.GONE
        }

        mChatAdapter = NewChatAdapter(this, mLastModel, mChatList, MessageItemType())
        fvChat.setAdapter(mChatAdapter ?: throw NullPointerException())

        // Anything getFeeds throws, such as a null inquiry id or user id, is printed and the
        // screen keeps opening without history.
        try {
            getFeeds()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Fetches health data for a card number and shows the patient dialog on the first successful
     * reply only; failures are ignored.
     */
    private fun showHealthInfo(cardNum: String?) {
        ConsultApi.getHealthInfo(cardNum, object : XHttpCallBack<ApiResponseBase<HealthInfoBean>>() {
            override fun onSuccess(result: ApiResponseBase<HealthInfoBean>?) {
                if (result?.success!!) {
                    try {
                        // mIsFirst flips only after the dialog opens, so a reply that fails or
                        // throws lets a later resume try again.
                        if (mIsFirst) {
                            DialogUtil.showPaitentDialog(this@NewChatActivity, result?.data, cardNum)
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

    override fun initCallback() {
        // 刷新
        srlRefresh.setOnRefreshListener {
            // The page is raised before the request, so the first pull asks for page 2 because
            // page 1 was loaded in initUI.
            ++mCurrent
            getFeeds()
        }

        llPrescription.setOnClickListener {
            mChatAdapter!!.stopVoice()

            PrescribeListActivity.actionStart(it.context, mLastModel, mDiagnosisType, mDiagnosisId)
        }

        // Input works only for status 1, or for status 3 or 31 when returnVisitStatus is "1";
        // every other status gets the blocked controls in the else branch.
        if (mLastModel!!.status == 1 || ((mLastModel!!.status == 3 || mLastModel!!.status == 31) && mLastModel!!.returnVisitStatus == "1")) {
            // 键盘行为
            etMessage.addTextChangedListener(object : TextWatcher {
                // Only the send button's background follows the text; sending is checked again on
                // click.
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

            // 点击快捷回复
            iv_quick_reply.setOnClickListener(OpinionDialogClickListener)

            // 点击上传
            llUpload.setOnClickListener(UploadClickListener(this))

            // 语音输入
            if (ObjectUtils.isEmpty(mRecordDialog)) {
                // One dialog is reused across presses; the callback is registered again each time
                // initCallback runs.
                mRecordDialog = RecordDialog(this)
            }
            mRecordDialog!!.setOnDismissDialogCallback(object : RecordDialog.Callback {
                override fun onDismissDialog() {
                    // Marks the recording as already handled before saving, so a later ACTION_UP
                    // will not save the same file.
                    mLongVoice = true
                    saveVoice()
                }
            })

            llAudio.setOnClickListener(object : View.OnClickListener {
                override fun onClick(it: View) {
                    // The keyboard is hidden before the swap so it does not stay open over the
                    // hold-to-speak button.
                    KeyboardUtils.hideSoftInput(this@NewChatActivity)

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

            // Every recording is written to the same audio.mp3; saveVoice renames it away before
            // the next one.
            mMP3Recorder = MP3Recorder(File(Const.File.recordingPath, "audio.mp3"))

            tv_press_speak.setOnTouchListener(object : View.OnTouchListener {
                override fun onTouch(v: View, event: MotionEvent?): Boolean {
                    // Any touch on the button stops voice playback in the list first.
                    mChatAdapter!!.stopVoice()
                    when (event?.action) {
                        MotionEvent.ACTION_DOWN -> {
                            mInterval = System.currentTimeMillis()
                            mRecordDialog?.showDialog()
                            mLongVoice = false
                            mMP3Recorder?.start()
                        }
                        MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                            mRecordDialog?.dismissDialog()

                            // A drag-out cancel only stops the recorder; the file is left as
                            // audio.mp3 and is overwritten by the next recording.
                            if (mRecall) {
                                mRecall = false
                                mMP3Recorder?.stop()
                            } else if (!mLongVoice) {
                                // For example, a press of 1500 ms is saved and uploaded, while one
                                // of 800 ms is stopped with a too-short toast.
                                if (System.currentTimeMillis() - mInterval > 1000) {
                                    saveVoice()
                                } else {
                                    mMP3Recorder?.stop()
                                    ToastUtils.showShort("录音时间太短！")
                                }
                            }
                        }

                        MotionEvent.ACTION_MOVE -> {
                            // Outside llOperate, a raw Y under 1300 switches the dialog to cancel
                            // mode and one of 1300 or more switches it back; moves inside
                            // llOperate change nothing.
                            if (!TouchUtil.isPressInView(llOperate, event.rawX.toInt(), event.rawY.toInt()) && event.rawY.toInt() < 1300) {
                                mRecordDialog?.setRecall()
                                mRecall = true
                            } else if (!TouchUtil.isPressInView(llOperate, event.rawX.toInt(), event.rawY.toInt()) && event.rawY.toInt() >= 1300) {
                                mRecordDialog?.onVoice()
                                mRecall = false
                            }
                        }
                    }
                    // Returning true keeps the later MOVE and UP events of this gesture coming to
                    // this listener.
                    return true
                }

            })
        } else {
            // 问诊不在进行中时禁用输入
            llAudio.setOnClickListener { ToastUtils.showShort("当前问诊不在进行中！") }
            iv_quick_reply.setOnClickListener { ToastUtils.showShort("当前问诊不在进行中！") }
            llUpload.setOnClickListener { ToastUtils.showShort("当前问诊不在进行中！") }
            // The first touch turns off focus and clicking on the text box, so the keyboard cannot
            // open for an inactive inquiry.
            etMessage.setOnTouchListener(object : View.OnTouchListener {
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
            override fun onClick(it: View) {
                mChatAdapter!!.stopVoice()

                // Modes come from prescriptionPermission: 0 opens the read-only detail; 1 and 2
                // open the editor, in edit mode only if a diagnosis id is known.
                when (mDiagnosisType) {
                    -1 -> ToastUtils.showShort("正在加载中...")
                    0 -> DiagnosisDetailActivity.actionStart(it.context, mDiagnosisId)
                    1, 2 -> {
                        var isNotEmptyDiagnosis = ObjectUtils.isNotEmpty(mDiagnosisId)
                        if (isNotEmptyDiagnosis) {
                            DiagnosisActivity.actionStart(it.context, true, mDiagnosisId, mLastModel?.itemId, mLastModel?.id ?: throw NullPointerException(), mLastModel?.piAllergicHistory ?: "")
                        } else {
                            DiagnosisActivity.actionStart(it.context, false, mDiagnosisId, mLastModel?.itemId, mLastModel?.id ?: throw NullPointerException(), mLastModel?.piAllergicHistory ?: "")
                        }
                    }
                }
            }

        })

        tvSend.setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View) {
                // The trimmed text decides emptiness, but the message carries the untrimmed text,
                // so padding spaces are sent as typed.
                if (ObjectUtils.isNotEmpty(etMessage.text.trim())) {
                    var msg = OnMessage(
                        null,
                        "",
                        Global.userInfo?.id ?: throw NullPointerException(),
                        mType,
                        mLastModel?.patientId ?: throw NullPointerException(),
                        OnMessageData(
                            null,
                            mLastModel?.id ?: throw NullPointerException(),
                            1,
                            etMessage?.text.toString(),
                            null
                        )
                    )
                    // The box is cleared right after this call, whether or not the socket accepted
                    // the message.
                    sendMessage(msg)
                    etMessage.setText("")
                } else {
                    ToastUtils.showShort("发送信息不能为空！")
                }
            }
        })
    }

    /**
     * Stops the recorder, measures the file, renames it, then uploads it after a delay; the
     * duration goes with the message.
     */
    private fun saveVoice() {
        mMP3Recorder?.stop()

        // reset is needed because the same player measures every recording; setDataSource is only
        // allowed on a reset player.
        mMediaPlayer.reset()
        mMediaPlayer.setDataSource(Const.File.recordingPath + "/audio.mp3")
        mMediaPlayer.prepare()

        var fileName = System.currentTimeMillis().toString() + ".mp3"
        var duration: Int = 0
        // Whole seconds come from the millisecond length divided by 1000. For example, 3456
        // ms gives 3 + 1 = 4, and 12345 ms gives 12 + 1 = 13.
        duration = mMediaPlayer.duration / 1000 + 1

        // Renaming to a timestamp name frees audio.mp3 for the next recording while the upload
        // reads the renamed file.
        FileUtils.rename(Const.File.recordingPath + "/audio.mp3", fileName)

        // The upload runs 500 ms later on the shared handler, from the renamed path in the
        // recording folder.
        Global.handler?.postDelayed(object : Runnable {
            override fun run() {
                uploadAudio(
                    Uri.parse(Const.File.recordingPath + "/" + fileName),
                    mType,
                    duration
                )
            }
        }, 500)
    }

    // 开处方权限
    fun prescriptionPermission() {
        // Loads the inquiry detail and from it sets the diagnosis mode, its id, the button title
        // and the health dialog.
        UserApi.inquiryDetail(
            mLastModel?.id ?: throw NullPointerException(),
            object : XCallBack {
                override fun success(result: String, msg: String?) {
                    var inquiryDetailModel = GsonUtils.getGson().fromJson(
                        result,
                        InquiryDetailModel::class.java
                    )

                    var type: Int = 2
                    var title: String = ""
                    // Example: status 3 with no diagnosis id gives mode 2 "添加诊断"; status 3 with an
                    // id and hasRecipe false gives mode 1; status 3 with an id and a recipe, or
                    // any other status with an id, gives mode 0.
                    if ((inquiryDetailModel?.data?.status == 1 || inquiryDetailModel?.data?.status == 3 || inquiryDetailModel?.data?.status == 31) && ObjectUtils.isEmpty(
                            inquiryDetailModel?.data?.patientDiagnosticResultId
                        )
                    ) {
                        type = 2
                        title = "添加诊断"
                    } else if ((inquiryDetailModel?.data?.status == 1 || inquiryDetailModel?.data?.status == 3 || inquiryDetailModel?.data?.status == 31) && ObjectUtils.isNotEmpty(
                            inquiryDetailModel?.data?.patientDiagnosticResultId
                        ) && !inquiryDetailModel?.data?.hasRecipe!!
                    ) {
                        type = 1
                        title = "编辑诊断"
                    } else if (ObjectUtils.isNotEmpty(inquiryDetailModel?.data?.patientDiagnosticResultId)) {
                        type = 0
                        title = "查看诊断"
                    } else {
                        // With no diagnosis id and a status outside 1, 3 and 31, the button is
                        // hidden, the mode stays 2 and the title is empty.
                        llDiagnosis.visibility = View.GONE
                    }

                    mDiagnosisType = type
                    if (ObjectUtils.isNotEmpty(inquiryDetailModel?.data?.patientDiagnosticResultId)) {
                        // The id is only overwritten when present, so an earlier id survives a
                        // reply without one.
                        mDiagnosisId = inquiryDetailModel?.data?.patientDiagnosticResultId!!
                    }

                    // The health dialog is requested only when authorized is the string "1".
                    if ("1" == inquiryDetailModel?.data!!.authorized) {
                        showHealthInfo(inquiryDetailModel?.data!!.itemCardNumber)
                    }

                    tvDiagnosis.text = title
                }

                override fun fail(reason: String?) {
                    ToastUtils.showShort(reason)
                }
            })
    }

    /**
     * Shows a socket message only if its type equals mType and the given id equals this inquiry's
     * id; a null id throws.
     */
    fun getMessage(message: OnMessage?, type: Int?, patientId: String?) {
        if (type != mType || patientId!! != mLastModel?.id) {
            return
        }
        // Index 0 holds the newest message, so it goes in at the front and the list scrolls to
        // that position.
        mChatList.add(0, message ?: throw NullPointerException())
        mChatAdapter?.notifyItemInserted(0)
        fvChat.getFeedView()?.smoothScrollToPosition(0)

        // While the app is in the foreground the inquiry is marked read at once; otherwise a
        // refresh event is posted.
        if (AppUtil.isForeground(this)) {
            ConsultApi.read(mLastModel?.id ?: throw NullPointerException(), Global.userInfo?.id ?: throw NullPointerException())
        } else {
            EventBus.getDefault().post(RefreshConsultEvent())
        }
    }

    /**
     * Ends input for this inquiry by hiding the text box, send button, upload and voice entries;
     * the same type and id check as getMessage applies.
     */
    fun inquiryDone(message: OnMessage?, type: Int?, patientId: String?) {
        if (type != mType || patientId!! != mLastModel?.id) {
            return
        }

        etMessage.visibility = View.GONE
        tvSend.visibility = View.GONE
        llUpload.visibility = View.GONE
        llAudio.visibility = View.GONE
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // A touch outside the bottom bar hides the keyboard, and the event still goes to the
        // normal dispatch.
        if (!TouchUtil.isPressInView(llBottom, ev.rawX.toInt(), ev.rawY.toInt())) {
            KeyboardUtils.hideSoftInput(this)
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            var selectList = PictureSelector.obtainMultipleResult(data)
            if (ObjectUtils.isNotEmpty(selectList)) {
                // Each picked item is uploaded on its own and becomes its own message, so the
                // order they arrive in follows the uploads.
                for (item in selectList) {
                    uploadPhoto(item, mType)
                }
            }
        }
    }

    /**
     * Sorts socket replies by code: 200, 201 and 400 go to getMessage after a toast when success
     * is false; 3001 ends the inquiry; 3002 only shows the message; other codes are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: InChatEvent) {
        var result = event.model
        LogUtils.e("NewChatActivity", "onMessageEvent result" + result)

        when (result.code) {
            200, 201, 400 -> {
                if (!result.success) {
                    ToastUtils.showShort(result.msg)
                }

                getMessage(result.data, result.data?.diagnosisType, result.data?.data?.patientInquiryId)
            }
            3001 -> {
                // Unlike the chat codes, completion matches on the message's own id, not on
                // data.patientInquiryId.
                inquiryDone(result.data, result.data?.diagnosisType, result.data?.id)
            }
            3002 -> {
                ToastUtils.showShort(result.msg)
            }
        }
    }

    /**
     * Uploads one picture and, on success, sends a content-type-2 message whose body is the
     * returned file id.
     */
    fun uploadPhoto(localMedia: LocalMedia, type: Int) {
        CommonApi.uploadImgFile(localMedia, object : UploadCallBack {
            override fun success(result: UploadModelData) {
                var msg = OnMessage(
                    null,
                    "",
                    Global.userInfo?.id ?: throw NullPointerException(),
                    type,
                    mLastModel?.patientId ?: throw NullPointerException(),
                    OnMessageData(
                        null,
                        mLastModel?.id ?: throw NullPointerException(),
                        2,
                        result.uploadFileId,
                        null
                    )
                )
                sendMessage(msg)
            }

            override fun fail(reason: String?) {
                ToastUtils.showShort(reason)
            }

        })
    }

    /**
     * Sends the message's string form through the bound socket; a null manager or a false result
     * both show the failure toast.
     */
    fun sendMessage(msg: OnMessage) {
        LogUtils.e("SocketService", msg)

        if (mConn.serviceMessenger?.sendMessage(msg.toString()) == true) {

        } else {
            ToastUtils.showShort("发送失败，请检查连接状态！")
        }
    }

    /**
     * Requests page mCurrent of this inquiry's history, handled by ChattingCallBack, and marks the
     * inquiry read at the same time.
     */
    fun getFeeds() {
        ConsultApi.chatting(
            mLastModel?.id ?: throw NullPointerException(),
            mCurrent,
            ChattingCallBack(this)
        )

        ConsultApi.read(
            mLastModel?.id ?: throw NullPointerException(),
            Global.userInfo?.id ?: throw NullPointerException()
        )
    }

    /**
     * Uploads a recording and, on success, sends a content-type-3 message with the file id and the
     * duration in seconds from saveVoice.
     */
    fun uploadAudio(uri: Uri, type: Int, duration: Int) {
        CommonApi.upload(uri, object : UploadCallBack {
            override fun success(result: UploadModelData) {
                var msg = OnMessage(
                    null,
                    "",
                    Global.userInfo?.id ?: throw NullPointerException(),
                    type,
                    mLastModel?.patientId ?: throw NullPointerException(),
                    OnMessageData(
                        null,
                        mLastModel?.id ?: throw NullPointerException(),
                        3,
                        result.uploadFileId,
                        duration
                    )
                )

                sendMessage(msg)
            }

            override fun fail(reason: String?) {
                dismissLoading()
                ToastUtils.showShort("上传录音失败！")
            }

        })
    }

    override fun onResume() {
        super.onResume()

        // Runs on every resume, so a diagnosis added or edited in another screen changes the
        // button's mode and title on return.
        if (null != mLastModel) {
            prescriptionPermission()
        }
    }

    /**
     * After a refund, later reads of mCanApplyRefund see false.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: RefundEvent) {
        mCanApplyRefund = false
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: SocketConnectEvent) {
        // The banner is shown while the socket reports a lost connection and hidden once it
        // reconnects.
        if (event.isConnect) {
            ll_socket_connect.visibility = View.GONE
        } else {
            ll_socket_connect.visibility = View.VISIBLE
        }
    }

    /**
     * A chosen quick reply is sent as a content-type-1 text message, and the input box is cleared
     * just as after a typed send.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: ClickCommonOpinionEvent) {
        var msg = OnMessage(
            null,
            "",
            Global.userInfo?.id ?: throw NullPointerException(),
            mType,
            mLastModel?.patientId ?: throw NullPointerException(),
            OnMessageData(
                null,
                mLastModel?.id ?: throw NullPointerException(),
                1,
                event.content,
                null
            )
        )
        sendMessage(msg)
        etMessage.setText("")
    }

    override fun onDestroy() {
        super.onDestroy()

        // Removes the whole recording folder, including any renamed files left there.
        FileUtils.delete(Const.File.recordingPath)

        var content = etMessage.text.toString()

        // The unsent text is kept under the inquiry id for initUI to restore, or the old draft is
        // removed when the box is empty.
        if (ObjectUtils.isNotEmpty(content)) {
            SPUtils.getInstance().put(mLastModel!!.id, etMessage.text.toString())
        } else {
            SPUtils.getInstance().remove(mLastModel!!.id)
        }

        // Unbinds only if bindService reported success, and clears the flag so a second pass does
        // not unbind again.
        if (mIsBindService) {
            unbindService(mConn)
            mIsBindService = false
        }

        mChatAdapter!!.stopVoice()
        mMediaPlayer.release()
    }

    companion object {
        const val KEY_TYPE = "KEY_TYPE"
        const val KEY_OPEN_SOCKET: String = "KEY_OPEN_SOCKET"
        const val KEY_CAN_APPLY_REFUND = "KEY_CAN_APPLY_REFUND"
        const val KEY_PAY_ORDER_ID = "KEY_PAY_ORDER_ID"
        const val KEY_MODEL = "KEY_MODEL"

        /**
         * Starts the chat screen with the extras that getIntentData reads; the model must be
         * Serializable there because it is read back with getSerializable.
         */
        fun actionStart(
            context: Context,
            type: Int,
            model: InquiryOrderRecordsItem,
            openSocket: Boolean,
            canApplyRefund: Boolean,
            payOrderId: String?
        ) {
            val intent = Intent(context, NewChatActivity::class.java)
            intent.putExtra(KEY_TYPE, type)
            intent.putExtra(KEY_MODEL, model)
            intent.putExtra(KEY_OPEN_SOCKET, openSocket)
            intent.putExtra(KEY_CAN_APPLY_REFUND, canApplyRefund)
            intent.putExtra(KEY_PAY_ORDER_ID, payOrderId)
            context.startActivity(intent)
        }
    }
}
