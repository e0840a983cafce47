/*
 * Shows one chat between the logged-in user and a patient, identified by the CustomerServiceModel
 * passed in the intent. History is paged in by getFeeds() and merged into mChatList, with index 0
 * holding the newest message. Outgoing text, images and audio all pass through message(), which
 * encodes the fields, and then through sendMessageX(). Each send result is re-posted as a
 * ReceiveChatEvent, so a sent message reaches the list through the same getMessage() path as
 * socket pushes. After the first page loads, the socket service can be bound, and an unsent draft
 * is stored per consultation id when the screen is destroyed.
 */
package com.syrinor.onlinehospital.ui.core.ui.consult

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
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
import com.syrinor.onlinehospital.base.BaseActivity
import com.syrinor.onlinehospital.base.Const
import com.syrinor.onlinehospital.base.adapter.BaseRecyclerAdapter
import com.syrinor.onlinehospital.base.callback.PermissionCallBack
import com.syrinor.onlinehospital.base.callback.UploadCallBack
import com.syrinor.onlinehospital.base.callback.XCallBack
import com.syrinor.onlinehospital.base.model.UploadModelData
import com.syrinor.onlinehospital.ui.common.ui.api.CommonApi
import com.syrinor.onlinehospital.ui.common.ui.model.MessageModel
import com.syrinor.onlinehospital.ui.common.ui.model.OnMessage
import com.syrinor.onlinehospital.ui.common.ui.model.OnMessageData
import com.syrinor.onlinehospital.ui.core.ui.consult.adapter.NewChatAdapter3
import com.syrinor.onlinehospital.ui.core.ui.consult.api.ConsultApi
import com.syrinor.onlinehospital.ui.core.ui.consult.event.ClickCommonOpinionEvent
import com.syrinor.onlinehospital.ui.core.ui.consult.event.CustomerServiceEvent
import com.syrinor.onlinehospital.ui.core.ui.consult.event.InChatEvent
import com.syrinor.onlinehospital.ui.core.ui.consult.event.ReceiveChatEvent
import com.syrinor.onlinehospital.ui.core.ui.consult.event.RefreshConsultEvent
import com.syrinor.onlinehospital.ui.core.ui.consult.event.RefundEvent
import com.syrinor.onlinehospital.ui.core.ui.consult.model.CustomerServiceModel
import com.syrinor.onlinehospital.ui.core.ui.consult.model.HistoryMessageModel
import com.syrinor.onlinehospital.ui.core.ui.consult.model.UnBase64MessageData
import com.syrinor.onlinehospital.ui.core.ui.consult.model.UpdateStatusModel
import com.syrinor.onlinehospital.ui.core.ui.user.model.InquiryOrderRecordsItem
import com.syrinor.onlinehospital.ui.socket.SocketService
import com.syrinor.onlinehospital.ui.socket.event.SocketConnectEvent
import com.syrinor.onlinehospital.util.AppUtil
import com.syrinor.onlinehospital.util.DialogUtil
import com.syrinor.onlinehospital.util.EventUtil
import com.syrinor.onlinehospital.util.GlideEngine
import com.syrinor.onlinehospital.util.PermissionCustomUtil
import com.syrinor.onlinehospital.util.TimeUtil
import com.syrinor.onlinehospital.util.TouchUtil
import com.syrinor.onlinehospital.view.ListPopWindow
import com.syrinor.onlinehospital.view.RecordDialog
import com.czt.mp3recorder.MP3Recorder
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.tencent.android.tpush.XGPushConfig
import com.wei.socketlib.WsManager

import java.text.SimpleDateFormat
import java.util.UUID

import kotlinx.android.synthetic.main.activity_cusomter_service_chat.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

/**
 * 聊天
 */
class DKChatActivity : BaseActivity() {

    /**
     * Ties the gallery request in initCallback to the result check in onActivityResult; both must
     * use the same value.
     */
    val REQUEST_CODE = 0X01
    /**
     * Newest message first: getMessage inserts live messages at 0, while getFeeds appends older
     * pages at the end; entries are de-duplicated by data id.
     */
    var mChatList = arrayListOf<OnMessage>()//历史列表
    var mPhotoList = arrayListOf<LocalMedia>()//图片列表
    /**
     * History page number, starting at 1; pull-to-refresh raises it and a failed load lowers it
     * again so the same page is retried.
     */
    var mCurrent = 1
    var mMediaPlayer = MediaPlayer()
    /**
     * Rebuilt on every menu tap, so the entry never appears twice.
     */
    var mMenuTitleList = arrayListOf<String>()
    /**
     * Holds the socket manager once the service is bound; before that its serviceMessenger is null
     * and sendMessage reports failure.
     */
    var mConn = Conn(this)
    var mPayOrderId: String? = ""
    internal var mLastModel: CustomerServiceModel? = null
    /**
     * Set from bindService's return value so onDestroy unbinds only when a binding was made.
     */
    var mIsBindService = false
    /**
     * Sent as the type with every outgoing message; incoming messages whose diagnosisType differs
     * are ignored by getMessage and inquiryDone.
     */
    var mType = 5
    /**
     * Only 1 enables the input bar, sending and the end-consultation menu; any other value hides
     * llBottom.
     */
    var mStatus = 1
    /**
     * Read from the intent; when true, the socket service is bound after the first history page
     * loads successfully.
     */
    var mIsOpen = false//是否打开socket
    internal var mChatAdapter: NewChatAdapter3? = null
    internal var mRecordDialog: RecordDialog? = null
    internal var mMP3Recorder: MP3Recorder? = null
    var mInterval = 0L
    var mRecall = false

    companion object {
        const val KEY_MODEL = "KEY_MODEL"
        const val KEY_STATUS = "KEY_STATUS"
        const val KEY_OPEN_SOCKET = "KEY_OPEN_SOCKET"

        /**
         * The model travels as a Serializable extra and is read back with getSerializable in
         * getIntentData.
         */
        fun actionStart(context: Context, mStatus: Int, model: CustomerServiceModel, openSocket: Boolean) {
            val intent = Intent(context, DKChatActivity::class.java)
            intent.putExtra(KEY_STATUS, mStatus)
            intent.putExtra(KEY_MODEL, model)
            intent.putExtra(KEY_OPEN_SOCKET, openSocket)
            context.startActivity(intent)
        }
    }

    override fun contentLayoutID(): Int {
        return R.layout.activity_cusomter_service_chat
    }

    override fun getIntentData(data: Bundle?) {
        // initUI and the later methods dereference mLastModel with !!, so this must run before
        // them with a model in the extras.
        mLastModel = data?.getSerializable(KEY_MODEL) as CustomerServiceModel
        mIsOpen = data!!.getBoolean(KEY_OPEN_SOCKET)
        mStatus = data.getInt(KEY_STATUS)
    }

    private fun initSocket() {
        val socketIntent = Intent(this, SocketService::class.java)
        // BIND_AUTO_CREATE starts the service if needed; Conn.onServiceConnected then picks up its
        // socket manager.
        mIsBindService = bindService(socketIntent, mConn, Context.BIND_AUTO_CREATE)
    }

    override fun initUI() {
        SetShowLeftTextClick(mLastModel?.patientName)
        // Clears the app's push badge count when the chat opens.
        XGPushConfig.resetBadgeNum(this)

        // Drafts are keyed by consultation id, matching what onDestroy stores, so each patient
        // chat restores its own unsent text.
        val content = SPUtils.getInstance().getString(mLastModel!!.id)
        if (ObjectUtils.isNotEmpty(content)) {
            etMessage.setText(content)
            // The send button is coloured explicitly, so a restored draft shows an active button
            // without relying on the TextWatcher.
            tvSend.setBackgroundResource(R.drawable.shape_bg_colorprimary_radius_6dp)
        }
        getCentreText()!!.visibility = View.GONE
        if (mStatus == 1) {
            findViewById<AppCompatImageView>(R.id.base_right_iv1).setImageResource(R.mipmap.more)
            findViewById<AppCompatImageView>(R.id.base_right_iv1).setOnClickListener {
                mMenuTitleList.clear()
                mMenuTitleList.add("结束咨询")
                val listPop = ListPopWindow(it.context)
                listPop.setData(mMenuTitleList)
                listPop.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClick<String> {
                    override fun itemClick(position: Int, text: String) {
                        if ("结束咨询".equals(text)) {
                            DialogUtil.showConfirmationDialog(
                                it.context,
                                "确定",
                                "您确认要结束该患者咨询吗？",
                                object : DialogUtil.OnConfirmCallback {
                                    override fun onCancel(dialog: DialogInterface?) {
                                    }

                                    override fun onConfirm() {
                                        // Ending the consultation is done on the server; only a
                                        // successful result refreshes other screens through
                                        // RefreshConsultEvent and closes this one, while the
                                        // server message is shown in every case.
                                        ConsultApi.finishCustomerService(mLastModel?.id!!, object : XCallBack {
                                            override fun success(result: String, msg: String?) {
                                                val model = GsonUtils.fromJson(result, UpdateStatusModel::class.java)
                                                if (model.success) {
                                                    EventBus.getDefault().post(RefreshConsultEvent())
                                                    finish()
                                                }
                                                ToastUtils.showShort(model.msg)
                                            }

                                            override fun fail(reason: String?) {
                                                ToastUtils.showShort(reason)
                                            }
                                        })
                                    }
                                })
                        }
                        // The popup closes after any item tap, whether or not the confirmation
                        // dialog was opened.
                        listPop.dismiss()
                    }
                })
                listPop.showAsDropDown(it)
            }
        }
        // The adapter only needs the patient's head image from this item; the other fields keep
        // their defaults.
        val inquiryItem = InquiryOrderRecordsItem()
        inquiryItem.patientHeadImg = mLastModel?.patientHeadImg
        mChatAdapter = NewChatAdapter3(this, inquiryItem, mChatList)
        fvChat.setAdapter(mChatAdapter)

        getFeeds()
    }

    override fun initCallback() {
        // The page is advanced before loading; getFeeds undoes the increment on failure.
        srlRefresh.setOnRefreshListener {
            mCurrent++
            getFeeds()
        }
        if (mStatus == 1) {

            // Only swaps the send button background between active and grey; sending itself is
            // checked again on click.
            etMessage.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    if (ObjectUtils.isNotEmpty(s.toString())) {
                        tvSend.setBackgroundResource(R.drawable.shape_bg_colorprimary_radius_6dp)
                    } else {
                        tvSend.setBackgroundResource(R.drawable.shape_bg_gray_radius_6dp)
                    }
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            })

            llUpload.setOnClickListener {
                // Voice playback is stopped before leaving for the gallery.
                mChatAdapter!!.stopVoice()
                PermissionCustomUtil.call(
                    Manifest.permission_group.STORAGE,
                    object : PermissionCallBack {
                        override fun success() {
                            // Up to 9 images can be picked, compressed at quality 60 when larger
                            // than 100 (minimumCompressSize); results arrive in onActivityResult
                            // under REQUEST_CODE.
                            PictureSelector.create(this@DKChatActivity)
                                .openGallery(PictureMimeType.ofImage())
                                .maxSelectNum(9)
                                .imageEngine(GlideEngine.createGlideEngine())
                                .isCompress(true)
                                .compressFocusAlpha(false)
                                .minimumCompressSize(100)
                                .compressQuality(60)
                                .forResult(REQUEST_CODE)
                        }
                    })
            }
            tvSend.setOnClickListener {
                // The trimmed text is checked, so whitespace-only input is rejected, but the
                // untrimmed text is what gets sent.
                if (ObjectUtils.isNotEmpty(etMessage.text.trim())) {
                    // The button stays hidden behind the progress view until sendMessageX's
                    // callback restores it, which blocks double taps during a send.
                    tvSend?.visibility = View.INVISIBLE
                    tvProgress?.visibility = View.VISIBLE
                    sendMessageX(message(etMessage.text.toString(), "1", ""))
                } else {
                    ToastUtils.showShort("发送信息不能为空！")
                }
            }

        } else {
            llBottom.visibility = View.GONE
        }
    }

    private fun sendMessageX(content: String?) {
        // A fresh message id is formed as the MD5 of a random UUID plus the current time in
        // milliseconds, so each call gets its own id.
        ConsultApi.sendMessage(EncryptUtils.encryptMD5ToString("${UUID.randomUUID()}${System.currentTimeMillis()}"),
            Global.getUserInfo()?.id ?: "",
            mLastModel?.patientId ?: "",
            "${mType}",
            content ?: "",
            object : XCallBack {
                override fun success(result: String, msg: String?) {
                    val model = GsonUtils.fromJson(result, MessageModel::class.java)
                    // Posting the server result as a ReceiveChatEvent lets getMessage insert it;
                    // its id check keeps a copy that also arrives over the socket from being added
                    // twice.
                    EventBus.getDefault().post(ReceiveChatEvent(model))
                    tvSend?.visibility = View.VISIBLE
                    tvProgress?.visibility = View.INVISIBLE
                    // The input is cleared only on success, so a failed send keeps the text for a
                    // retry, and only while it still holds the sent text.
                    if (content == message(etMessage?.text.toString(), "1", "")) {
                        etMessage?.setText("")
                    }
                    LogUtils.d(result)
                }

                override fun fail(reason: String?) {
                    tvSend?.visibility = View.VISIBLE
                    tvProgress?.visibility = View.INVISIBLE
                    ToastUtils.showShort("发送失败，$reason")
                }
            })
    }


    /**
     * Builds the wire form of a message: the fields are serialized to JSON, then Base64-encoded,
     * then URL-encoded. Null arguments become empty strings, and the fourth field is always empty.
     * The output depends only on the inputs and the current model and user, which is why
     * sendMessageX can compare two encodings to tell whether the box still holds the sent text.
     * Type "1" is used for typed text, "2" for uploaded image ids and "3" for audio ids with a
     * duration.
     */
    fun message(content: String?, type: String?, duration: String?): String {
        val message = UnBase64MessageData(
            mLastModel?.id ?: "",
            Global.getUserInfo()?.id ?: "",
            mLastModel?.patientId ?: "",
            "",
            content ?: "",
            type ?: "",
            duration ?: ""
        )
        return EncodeUtils.urlEncode(EncodeUtils.base64Encode2String(GsonUtils.toJson(message).toByteArray()))
    }

    private fun readMessage(messageId: String?) {
        // Reports messages as read; the result is only logged and no local state changes.
        ConsultApi.readMessage(messageId, object : XCallBack {
            override fun success(result: String, msg: String?) {
                LogUtils.d(result)
            }

            override fun fail(reason: String?) {
                LogUtils.e(reason)
            }
        })
    }

    private fun unReadMessage() {
        // Fetches unread messages for this consultation and feeds each new one into the normal
        // receive path.
        ConsultApi.unReadMessage(mLastModel?.id ?: "", "${mType}", object : XCallBack {
            override fun success(result: String, msg: String?) {
                LogUtils.e(result)
                val array = JSONObject(result).getJSONArray("data")
                for (i in 0 until array.length()) {
                    val obj = array.getJSONObject(i)
                    var model: OnMessageData? =
                        GsonUtils.fromJson(obj.toString(), OnMessageData::class.java)
                    // An item whose id matches the id of an entry already in mChatList is dropped
                    // by nulling it.
                    for (j in mChatList) {
                        if (j?.id == model?.id) {
                            model = null
                        }
                    }
                    if (model != null) {
                        model.patientInquiryId = mLastModel?.id ?: ""
                        // The key is the current time as yyyyMMddHHmmss, so items handled within
                        // the same second share a key.
                        val mKey: String = TimeUtils.getNowString(SimpleDateFormat("yyyyMMddHHmmss"))
                        // Wraps the item in a MessageModel with success true and code 200 so
                        // onReceiveChatEvent routes it to getMessage. The current user id is taken
                        // with !!, which requires a logged-in user.
                        EventBus.getDefault().post(
                            ReceiveChatEvent(
                                MessageModel(
                                    true,
                                    200,
                                    "成功",
                                    mKey,
                                    OnMessage(
                                        "",
                                        model.id,
                                        mLastModel?.patientId ?: "",
                                        mType,
                                        Global.getUserInfo()?.id!!,
                                        model
                                    )
                                )
                            )
                        )
                    }
                }
            }

            override fun fail(reason: String?) {
                LogUtils.e(reason)
            }
        })
    }

    /**
     * Hides the input, send and upload controls when a matching type and id arrive; patientId must
     * be non-null once the type matches.
     */
    fun inquiryDone(message: OnMessage?, type: Int?, patientId: String?) {
        if (type != null && type == mType) {
            if (patientId!! == mLastModel?.id) {
                etMessage.visibility = View.GONE
                tvSend_layout.visibility = View.GONE
                llUpload.visibility = View.GONE
            }
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Any touch outside the bottom bar closes the keyboard; the event is still dispatched
        // normally, so taps keep working.
        if (!TouchUtil.isPressInView(llBottom, ev.rawX.toInt(), ev.rawY.toInt())) {
            KeyboardUtils.hideSoftInput(this)
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            val imgList = PictureSelector.obtainMultipleResult(data)
            if (ObjectUtils.isNotEmpty(imgList)) {
                // Each picked image is uploaded and sent as its own message.
                imgList.forEach {
                    uploadPhoto(it, mType)
                }
            }
        }
    }

    private fun getMessage(
        message: OnMessage?,
        diagnosisType: Int?,
        mInquiryId: String?
    ) {
        // Only messages of this screen's type and consultation are accepted; mInquiryId must be
        // non-null once the type matches.
        if (diagnosisType != null && diagnosisType == mType) {
            if (mInquiryId!! == mLastModel?.id) {
                var has = false
                // Scans the whole list by data id, so a message already present from history, an
                // earlier push or the send echo is not inserted again.
                for (i in mChatList) {
                    val localId = i.data?.id
                    val serverId = message?.data?.id
                    if (localId == serverId) {
                        has = true
                    }
                }
                if (!has) {
                    mChatList.add(0, message!!)
                    mChatAdapter?.notifyItemInserted(0)
                    fvChat.getFeedView()?.smoothScrollToPosition(0)
                    // A message from the other side seen while this screen is in the foreground is
                    // reported read at once. Our own echoes and background arrivals instead post
                    // RefreshConsultEvent so list screens can update.
                    if (AppUtil.isForeground(this) && message.sendUserId != Global.getUserInfo()?.id) {
                        readMessage(message.data?.id)
                    } else {
                        EventBus.getDefault().post(RefreshConsultEvent())
                    }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveChatEvent(event: ReceiveChatEvent) {
        val model = event.model
        when (model.code) {
            // Codes 200, 201 and 400 all reach getMessage; a failed result shows its message but
            // is still offered for insertion, and other codes are ignored.
            200, 201, 400 -> {
                if (!model.success)
                    ToastUtils.showShort(model.msg)
                getMessage(model.data, model.data?.diagnosisType, model.data?.data?.patientInquiryId)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCustomerServiceEvent(event: CustomerServiceEvent) {
        val model = event.model
        // Closes the chat when the event concerns this consultation.
        if (model.id == mLastModel?.id) {
            finish()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: InChatEvent) {
        val model = event.model
        when (model.code) {
            200, 201, 400 -> {
                if (!model.success)
                    ToastUtils.showShort(model.msg)
                getMessage(model.data, model.data?.diagnosisType, model.data?.data?.patientInquiryId)
            }
            // The message's own id is passed as the id that inquiryDone compares with the
            // consultation id.
            3001 -> {
                inquiryDone(model.data, model.data?.diagnosisType, model.data?.id)
            }
            3002 -> {
                // Only shows the server text; the list is not changed.
                ToastUtils.showShort(model.msg)
            }
        }
    }

    fun uploadPhoto(localMedia: LocalMedia, type: Int) {
        CommonApi.uploadImgFile(
            localMedia,
            object : UploadCallBack {
                override fun success(result: UploadModelData) {
                    // The uploaded file id becomes the content of a type "2" message.
                    sendMessageX(message(result.uploadFileId, "2", ""))
                }

                override fun fail(reason: String?) {
                    ToastUtils.showShort(reason)
                }
            })
    }

    fun sendMessage(msg: OnMessage) {
        LogUtils.e("SocketService", msg)
        // A null messenger (not yet bound) counts as failure, just like a false return from the
        // socket.
        if (mConn.serviceMessenger?.sendMessage(msg.toString()) != true) {
            ToastUtils.showShort("发送失败，请检查连接状态！")
        }
    }

    /**
     * 获取消息
     */
    fun getFeeds() {
        // Loads one page of history for mCurrent and merges it into mChatList.
        ConsultApi.chatting(mLastModel?.id!!, mCurrent, object : XCallBack {
            override fun success(result: String, msg: String?) {
                LogUtils.e("NewChatActivity", "result $result")
                // Ends the refresh spinner first, and only if the view is still available when the
                // callback arrives.
                if (srlRefresh != null) srlRefresh.finishRefresh()
                val model = GsonUtils.fromJson(result, HistoryMessageModel::class.java)
                if (ObjectUtils.isNotEmpty(model) && model.success && ObjectUtils.isNotEmpty(model.data)) {
                    val records = model.data?.records
                    if (!records!!.isEmpty()) {
                        // Marks which records show a date header. With a page [A, B, C], A is
                        // flagged when TimeUtil.dateMethod(B's time, A's time) returns more than
                        // 1, and likewise B against C. The last record, C, is always flagged.
                        for (i in records.indices) {
                            if (i + 1 != records.size) {
                                val day = TimeUtil.dateMethod(
                                    records[i + 1]?.data?.createTime,
                                    records[i]?.data?.createTime
                                )
                                if (day > 1) {
                                    records[i]?.data?.isShowDate = true
                                }
                            } else {
                                records[i]?.data?.isShowDate = true

                            }
                        }

                        // Appends only records whose data id is not in the list yet, so reloading
                        // or overlapping pages cause no duplicates.
                        for (item in records) {
                            var has = false
                            for (mItem in mChatList) {
                                val localId = item?.data?.id
                                val serverId = mItem?.data?.id
                                if (localId == serverId) {
                                    has = true
                                }
                            }
                            if (!has) {
                                mChatList.add(item)
                            }
                        }
                        mChatAdapter?.update()
                        // On the first page the list scrolls to the newest message and is revealed
                        // only after a 300 ms delay.
                        if (mCurrent == 1) {
                            fvChat.getFeedView()?.smoothScrollToPosition(0)
                            Global.getHandler()?.postDelayed({
                                fvChat.visibility = View.VISIBLE
                            }, 300)
                        }

                        //已读消息上报
                        val list = mChatList.filter { it.data.isRead == "0" }
                        val builder = StringBuilder()
                        list.forEach {
                            builder.append("${it.data.id},")
                        }
                        if (list.isNotEmpty()) {
                            ConsultApi.readMessage(builder.toString(), object : XCallBack {
                                override fun success(result: String, msg: String?) {
                                    LogUtils.d(result)
                                }

                                override fun fail(reason: String?) {
                                    LogUtils.e(reason)
                                }
                            })
                        }
                    }
                }
                // Runs for any successful first-page response, even an empty one, but not from the
                // fail branch; later pages never rebind.
                if (mCurrent == 1 && mIsOpen) {
                    initSocket()
                }
            }

            override fun fail(reason: String?) {
                if (srlRefresh != null) srlRefresh.finishRefresh()
                // Rolls back the page advanced by pull-to-refresh, so page 1 is never lowered.
                if (mCurrent > 1) mCurrent--
                ToastUtils.showShort(reason)
            }
        })
    }

    fun uploadAudio(uri: Uri, type: Int, duration: Int) {
        // Uploads the recording; on success it is sent as a type "3" message carrying the duration
        // as text.
        CommonApi.upload(uri, object : UploadCallBack {
            override fun fail(reason: String?) {
                dismissLoading()
                ToastUtils.showShort("上传录音失败！")
            }

            override fun success(result: UploadModelData) {
                sendMessageX(message(result.uploadFileId, "3", duration.toString()))
            }
        })
    }

    override fun onResume() {
        super.onResume()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: RefundEvent) {
    }

    /**
     * Receives the bound SocketService. The cast requires a local binder from the same process,
     * and the socket manager stored here is what sendMessage writes to.
     */
    class Conn(val activity: DKChatActivity) : ServiceConnection {
        var serviceMessenger: WsManager? = null

        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            val localBinder: SocketService.LocalBinder = service as SocketService.LocalBinder
            serviceMessenger = localBinder.service!!.socketManager
        }

        override fun onServiceDisconnected(name: ComponentName?) {}

    }

    /**
     * SOCKET连接状态更新
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: SocketConnectEvent) {
        // Shows the connection warning bar while the socket is down and hides it once connected.
        if (event.isConnect) {
            ll_socket_connect?.visibility = View.GONE
        } else {
            ll_socket_connect?.visibility = View.VISIBLE
        }
    }

    /**
     * 点击通用意见
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: ClickCommonOpinionEvent) {
        // Sends the preset text as a type "1" message and clears the box right away, unlike the
        // send button, which clears only after success.
        sendMessageX(message(event.content, "1", ""))
        etMessage.setText("")
    }

    override fun onStop() {
        super.onStop()
        if (ObjectUtils.isNotEmpty(mLastModel)) {
            // Posted on every stop, not only when finishing, with this consultation's id.
            EventBus.getDefault().post(EventUtil.ReadMessageEvent(mLastModel?.id!!))
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Deletes the recording file so it does not outlive the screen.
        FileUtils.delete(Const.File.recordingPath)
        //保存当前输入内容
        if (ObjectUtils.isNotEmpty(etMessage.text.toString())) {
            SPUtils.getInstance().put(
                mLastModel!!.id,
                etMessage.text.toString()
            )
        } else {
            SPUtils.getInstance().remove(
                mLastModel!!.id
            )
        }

        // Unbinds only once and only if initSocket actually bound.
        if (mIsBindService) {
            unbindService(mConn)
            mIsBindService = false
        }
        // Stops adapter playback and frees the player; the adapter must have been created in
        // initUI.
        mChatAdapter!!.stopVoice()
        mMediaPlayer.release()
    }
}
