/*
 * Shows a chat conversation as a list of two row kinds: messages whose sender id matches the
 * logged-in user use the mine layout, and all others use the other layout. convert sends each
 * position to its holder's bindData. bindData sets the date row, then shows text, image or audio
 * for data.type 1, 2 or 3. Both holders share one MediaPlayer and the adapter's mAnimation,
 * mTempVoicePos, mTempVoiceIv and mTempClickMineHolder fields, so tapping audio in either layout
 * first resets the row tapped before. Long presses open a copy/recall popup. stopVoice lets the
 * owner halt playback.
 */
package com.syrinor.onlinehospital.ui.core.ui.consult.adapter

import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.ColorDrawable
import android.media.MediaPlayer
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.ToastUtils
import com.syrinor.onlinehospital.Global
import com.syrinor.onlinehospital.R
import com.syrinor.onlinehospital.base.adapter.BaseViewHolder
import com.syrinor.onlinehospital.base.adapter.MultiItemCommonAdapter2
import com.syrinor.onlinehospital.base.event.CommonEvent
import com.syrinor.onlinehospital.base.view.CircleImageView
import com.syrinor.onlinehospital.ui.common.ui.model.OnMessage
import com.syrinor.onlinehospital.ui.common.ui.model.OnMessageData
import com.syrinor.onlinehospital.ui.core.ui.consult.api.ConsultApi
import com.syrinor.onlinehospital.ui.core.ui.user.model.InquiryOrderRecordsItem
import com.syrinor.onlinehospital.util.DialogUtil
import com.syrinor.onlinehospital.util.GlideUtil
import com.syrinor.onlinehospital.util.TimeHandleUtil
import com.syrinor.onlinehospital.util.TimeUtil
import com.syrinor.onlinehospital.util.XPopupUtil
import org.greenrobot.eventbus.EventBus
import java.io.IOException
import java.text.SimpleDateFormat

/**
 * mModel is read only by OtherHolder, for the patient head image. mData is the list that
 * getItemViewType, convert and getItemCount index into.
 */
class NewChatAdapter3(var mContext: Context, var mModel: InquiryOrderRecordsItem?, var mData: List<OnMessage>) :
    MultiItemCommonAdapter2<OnMessage>(mContext, mData) {
    var mXPopupUtil: XPopupUtil? = XPopupUtil()
    var mTempLastClickVoice = -1
    /**
     * Animation of the row whose clip was started last. Each new tap, the completion listener and
     * stopVoice stop it and set it to null.
     */
    var mAnimation: AnimationDrawable? = null
    /**
     * One player for the whole list, so starting a clip in any row replaces the clip from any
     * other row.
     */
    var mMediaPlayer = MediaPlayer()
    /**
     * Position of the audio row tapped last. It starts at -1, so the first tap never counts as a
     * tap on the same row.
     */
    var mTempVoicePos = -1
    /**
     * True when mTempVoiceIv belongs to a MineHolder. It picks the left or right idle drawable
     * when that icon is restored.
     */
    var mTempClickMineHolder = false
    /**
     * Voice icon of the row tapped last. It is kept so a tap on a different row can put that icon
     * back to its idle drawable.
     */
    var mTempVoiceIv: ImageView? = null

    /**
     * Both mData and the base class's data are replaced, because this class reads mData while the
     * base class keeps its own reference. The whole list is then redrawn.
     */
    fun updateList(list: List<OnMessage>) {
        this.mData = list
        data = list
        notifyDataSetChanged()
    }

    /**
     * A message is TYPE_MINE (0) only when sendUserId equals the logged-in user's id. When
     * Global.userInfo is null, the right side is null.
     */
    override fun getItemViewType(position: Int): Int {
        return if (mData[position].sendUserId == Global.userInfo?.id) TYPE_MINE else TYPE_OTHER
    }

    /**
     * The data parameter is not used; the message is read again from mData. Each cast matches
     * because onCreateViewHolder builds MineHolder for TYPE_MINE and OtherHolder for every other
     * type.
     */
    override fun convert(holder: BaseViewHolder, position: Int, data: OnMessage) {
        val viewType = getItemViewType(position)
        val temp = mData[position]
        if (viewType == TYPE_MINE) {
            val mHolder = holder as MineHolder
            mHolder.bindData(temp, position)
        } else if (viewType == TYPE_OTHER) {
            val mHolder = holder as OtherHolder
            mHolder.bindData(temp, position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return if (viewType == TYPE_MINE) {
            val view = View.inflate(mContext, R.layout.item_mine, null)
            MineHolder(parent.context, view)
        } else {
            val view = View.inflate(mContext, R.layout.item_other, null)
            OtherHolder(parent.context, view)
        }
    }

    /**
     * Returns 0 for an empty list and the list size otherwise.
     */
    override fun getItemCount(): Int {
        return if (mData.isNotEmpty()) mData.size else 0
    }

    /**
     * Holder for the user's own messages. Its voice icon uses the left animation drawable, and its
     * long-press menu can offer recall.
     */
    inner class MineHolder(context: Context, itemView: View) :
        BaseViewHolder(context, itemView) {
        internal var ivHeadMine: CircleImageView? = itemView.findViewById(R.id.ivAvatar)
        internal var progressbar: View? = itemView.findViewById(R.id.progressbar)
        internal var tvDate: TextView? = itemView.findViewById(R.id.tvDate)
        internal var ivVoiceLeft: ImageView? = itemView.findViewById(R.id.iv_voice_left)

        /**
         * Property initializers and init blocks run in source order, so ivVoiceLeft is already
         * found here. This sets the idle animation drawable that showAudio later casts to
         * AnimationDrawable.
         */
        init {
            ivVoiceLeft!!.setBackgroundResource(R.drawable.play_animation_left)
        }

        internal var tvText: TextView? = itemView.findViewById(R.id.tvText)
        internal var llAudio: LinearLayout? = itemView.findViewById(R.id.llAudio)
        internal var tvDuration: TextView? = itemView.findViewById(R.id.tvDuration)
        internal var ivMine: ImageView? = itemView.findViewById(R.id.iv_mine)
        var mContext: Context? = context

        fun bindData(data: OnMessage, position: Int) {
            // An empty string is passed when user info or its head image is missing.
            GlideUtil.loadHeadImage(ivHeadMine!!, Global.userInfo?.headImg ?: "")

            // replaced right away by the next long-click listener
            tvText!!.setOnLongClickListener {
                val cm: ClipboardManager = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                cm.text = tvText!!.text.toString()
                ToastUtils.showShort("复制成功！")
                return@setOnLongClickListener false
            }

            // Returning false leaves the long press unconsumed.
            tvText!!.setOnLongClickListener {
                showPopMenu(tvText!!, data)
                return@setOnLongClickListener false
            }

            // ivMine and llAudio return true so a long press does not also open the photo or
            // start playback.
            ivMine!!.setOnLongClickListener {
                showPopMenu(ivMine!!, data)
                return@setOnLongClickListener true
            }

            llAudio!!.setOnLongClickListener {
                showPopMenu(llAudio!!, data)
                return@setOnLongClickListener true
            }

            // The progress bar is set on every bind because a recycled row keeps the previous
            // message's visibility.
            if (data.isLoading) {
                progressbar!!.visibility = View.VISIBLE
            } else {
                progressbar!!.visibility = View.GONE
            }

            ivMine?.setOnClickListener {
                LogUtils.e("NewChatAdapter", "data" + data.data)
                mXPopupUtil?.showPhoto(
                    itemView.context,
                    ivMine!!,
                    GlideUtil.getRealUrl(data.data.content)
                )
            }

            // isShowDate is forced non-null. Both branches set visibility so a recycled row does
            // not keep a stale date.
            if (data.data.isShowDate!!) {
                tvDate!!.visibility = View.VISIBLE
                tvDate!!.text = TimeHandleUtil.convertYMDHM(data.data.createTime)
            } else {
                tvDate!!.visibility = View.GONE
            }

            // Any type other than 1, 2 or 3 changes none of the three content views.
            when (data.data.type) {
                1 -> showText(data.data.content)
                2 -> showImage(data.data.content)
                3 -> {
                    mTempLastClickVoice = position
                    showAudio(data.data, position)
                }
            }
        }

        /**
         * min comes from TimeUtil.dateMethod between the message's createTime and now, formatted
         * as yyyyMMddHHmmss. For an image or audio view with min above 2, no menu opens. Text
         * always gets a menu: copy plus recall when min is 2 or less, copy only when it is larger.
         */
        fun showPopMenu(view: View, model: OnMessage) {
            val min = TimeUtil.dateMethod(
                model.data.createTime,
                TimeUtils.getNowString(SimpleDateFormat("yyyyMMddHHmmss"))
            )
            if (min > 2 && view != tvText) {
                return
            }
            val menuLayout = LayoutInflater.from(context).inflate(R.layout.menu_chat_message, null)
            val popMenu = PopupWindow(menuLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            popMenu.isFocusable = true// 设置PopupWindow可获得焦点
            popMenu.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            popMenu.isOutsideTouchable = true
            val maginWid: Int
            // Example with a view 200 px wide and a menu 120 px wide: the text case gives 100 - 60
            // = 40. The other branch gives 100 - 30 = 70.
            if (view == tvText && min <= 2) {
                maginWid = SizeUtils.getMeasuredWidth(view) / 2 - SizeUtils.getMeasuredWidth(menuLayout) / 2
            } else {
                maginWid = SizeUtils.getMeasuredWidth(view) / 2 - SizeUtils.getMeasuredWidth(menuLayout) / 4
            }

            popMenu.showAsDropDown(view, maginWid, 0, Gravity.CENTER_HORIZONTAL)
            val dkCopy = menuLayout.findViewById<TextView>(R.id.dkCopy)
            val dkDraw = menuLayout.findViewById<TextView>(R.id.dkDraw)
            // Copy applies only to text, so image and audio menus show recall alone.
            if (view != tvText) {
                dkCopy.visibility = View.GONE
            }
            // Because of the early return above, this hides recall only in a text menu. The result
            // is a copy-only menu.
            if (min > 2) {
                dkDraw.visibility = View.GONE
            }

            //复制
            dkCopy.setOnClickListener {
                popMenu.dismiss()
                val cm: ClipboardManager = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                cm.text = tvText!!.text.toString()
                ToastUtils.showShort("复制成功！")
            }

            //撤回
            dkDraw.setOnClickListener {
                popMenu.dismiss()
                DialogUtil.showConfirmationDialog(context, "提示", "是否确定要撤回这条消息", object : DialogUtil.OnConfirmCallback {
                    override fun onCancel(dialog: DialogInterface?) {

                    }

                    override fun onConfirm() {
                        EventBus.getDefault().post(CommonEvent.DrawMessageEvent(model))
                    }

                })
            }

        }

        /**
         * Each show method sets all three content views, since the row may have shown another
         * message type before.
         */
        fun showText(content: String) {
            tvText?.visibility = View.VISIBLE
            llAudio?.visibility = View.GONE
            tvText?.text = content
            ivMine?.visibility = View.GONE
        }

        fun showImage(url: String) {
            ivMine?.visibility = View.VISIBLE
            GlideUtil.loadChatImage(mContext, ivMine!!, url)
            tvText?.visibility = View.GONE
            llAudio?.visibility = View.GONE
        }

        /**
         * The duration label appends "'s " to the number, so a duration of 5 shows as "5's ".
         */
        fun showAudio(data: OnMessageData, position: Int) {
            llAudio?.visibility = View.VISIBLE
            ivMine?.visibility = View.GONE
            tvText?.visibility = View.GONE
            tvDuration?.text = data.duration.toString() + "'s "

            // The listener captures this row's data and position, so a recycled row gets a new
            // listener on every bind.
            llAudio?.setOnClickListener {
                // A duration of 0 or less only shows a toast. The tap is still recorded below as
                // the last one.
                if (data.duration!! > 0) {
                    // Stops any animation still running, whichever row it belongs to, before this
                    // row's drawable is taken.
                    if (mAnimation != null && mAnimation!!.isRunning) {
                        mAnimation!!.stop()
                        mAnimation = null
                    }
                    mAnimation = ivVoiceLeft!!.background as AnimationDrawable

                    // A second tap on the row that is playing stops the clip and restores the idle
                    // icon. It returns early because the last-tap fields already point at this
                    // row.
                    if (mMediaPlayer.isPlaying && position == mTempVoicePos) {
                        mMediaPlayer.stop()
                        if (mAnimation != null && mAnimation!!.isRunning) {
                            mAnimation!!.stop()
                            mAnimation = null
                        }
                        ivVoiceLeft!!.background = null
                        ivVoiceLeft!!.setBackgroundResource(R.drawable.play_animation_left)
                        return@setOnClickListener
                    }

                    // Same row but no longer playing: a fresh drawable is loaded so the animation
                    // restarts from its first frame.
                    if (!mMediaPlayer.isPlaying && position == mTempVoicePos) {
                        LogUtils.e("in not isPlaying")
                        ivVoiceLeft!!.background = null// 停上一个动画，播放当前动画
                        ivVoiceLeft!!.setBackgroundResource(R.drawable.play_animation_left)
                        mAnimation = ivVoiceLeft!!.background as AnimationDrawable
                    } else if (mTempVoiceIv != null) {
                        if (mTempClickMineHolder) {
                            mTempVoiceIv!!.background = null
                            mTempVoiceIv!!.setBackgroundResource(R.drawable.play_animation_left)// 停上一个动画，播放当前动画
                        } else {
                            mTempVoiceIv!!.background = null
                            mTempVoiceIv!!.setBackgroundResource(R.drawable.play_animation_right)// 停上一个动画，播放当前动画
                        }
                    }
                    // reset returns the player to the idle state so setDataSource is valid
                    // whatever the player did before.
                    mMediaPlayer.reset()
                    try {
                        // The clip URL is Global.fileUrl plus the download path, with the message
                        // content as the attachment id.
                        mMediaPlayer.setDataSource(Global.fileUrl + "/download/?attachmentId=" + data.content)
                        // The clip loads in the background and starts once it is prepared.
                        mMediaPlayer.setOnPreparedListener { it.start() }
                        mMediaPlayer.prepareAsync()
                        // The animation starts right away, before preparation finishes. If
                        // setDataSource throws, the IOException is only logged.
                        mAnimation!!.start()
                    } catch (e: IOException) {
                        LogUtils.e("NewChatAdapter", e)
                    }
                    // The completion listener is replaced on every tap, so it restores only the
                    // icon of the row started last.
                    mMediaPlayer.setOnCompletionListener {
                        if (mAnimation != null && mAnimation!!.isRunning) {
                            mAnimation!!.stop()
                            mAnimation = null
                        }
                        ivVoiceLeft!!.background = null
                        ivVoiceLeft!!.setBackgroundResource(R.drawable.play_animation_left)
                    }
                } else {
                    ToastUtils.showShort("语音时长太短！")
                }
                // Recorded after both branches, so the next tap can tell whether it hits the same
                // row.
                mTempVoicePos = position
                mTempVoiceIv = ivVoiceLeft
                mTempClickMineHolder = true
            }
        }
    }

    /**
     * Holder for the other party's messages. It uses the patient head image, a right-side voice
     * icon and an unread dot, and its menu offers copy only.
     */
    inner class OtherHolder(context: Context, itemView: View) :
        BaseViewHolder(context, itemView) {
        var ivAvatar: CircleImageView? = itemView.findViewById(R.id.ivAvatar)
        var tvDate: TextView? = itemView.findViewById(R.id.tvDate)

        var ivObject: ImageView? = itemView.findViewById(R.id.iv_object)
        var ivVoiceRight: ImageView? = itemView.findViewById(R.id.iv_voice_right)
        var tvText: TextView? = itemView.findViewById(R.id.tvText)
        var llAudio: LinearLayout? = itemView.findViewById(R.id.llAudio)
        var ivVoiceRead: ImageView? = itemView.findViewById(R.id.iv_voice_read)
        var tvDuration: TextView? = itemView.findViewById(R.id.tvDuration)
        var mContext: Context? = context

        fun bindData(data: OnMessage, position: Int) {
            // The head image comes from mModel. An empty string is passed when mModel or its head
            // image is null.
            GlideUtil.loadHeadImage(ivAvatar!!, mModel?.patientHeadImg ?: "")
            ivObject?.setOnClickListener {
                mXPopupUtil?.showPhoto(itemView.context, ivObject!!, GlideUtil.getRealUrl(data.data.content))
            }

            // Only text rows get a long-press menu here. Images and audio have none.
            tvText!!.setOnLongClickListener {
                showPopMenu(tvText!!)
                return@setOnLongClickListener false
            }

            if (data.data.isShowDate!!) {
                tvDate!!.visibility = View.VISIBLE
                tvDate!!.text = TimeHandleUtil.convertYMDHM(data.data.createTime)
            } else {
                tvDate!!.visibility = View.GONE
            }
            // The unread dot shows only for audio messages (type 3) whose voiceIsRead is "0".
            if ("0" == data.data.voiceIsRead && data.data.type == 3) {
                ivVoiceRead!!.visibility = View.VISIBLE
            } else {
                ivVoiceRead!!.visibility = View.GONE
            }
            when (data.data.type) {
                1 -> showText(data.data.content)
                2 -> showImage(data.data.content)
                3 -> {
                    mTempLastClickVoice = position
                    showAudio(data.data, position)
                }
            }
        }

        /**
         * Copy-only menu. Recall is hidden because these are not the user's messages.
         */
        fun showPopMenu(view: View) {
            val menuLayout = LayoutInflater.from(context).inflate(R.layout.menu_chat_message, null)
            val popMenu = PopupWindow(menuLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            popMenu.isFocusable = true// 设置PopupWindow可获得焦点
            popMenu.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            popMenu.isOutsideTouchable = true
            // Same offset as the non-text branch in MineHolder: half the view width minus a
            // quarter of the menu width.
            val maginWid = SizeUtils.getMeasuredWidth(view) / 2 - SizeUtils.getMeasuredWidth(menuLayout) / 4
            popMenu.showAsDropDown(view, maginWid, 0, Gravity.CENTER_HORIZONTAL)
            val dkCopy = menuLayout.findViewById<TextView>(R.id.dkCopy)
            val dkDraw = menuLayout.findViewById<TextView>(R.id.dkDraw)
            dkDraw.visibility = View.GONE
            dkCopy.setOnClickListener {
                popMenu.dismiss()
                val cm: ClipboardManager = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                cm.text = tvText!!.text.toString()
                ToastUtils.showShort("复制成功！")
            }
        }


        fun showText(content: String) {
            tvText?.visibility = View.VISIBLE
            ivObject?.visibility = View.GONE
            llAudio?.visibility = View.GONE
            tvText?.text = content
        }

        fun showImage(url: String) {
            ivObject?.visibility = View.VISIBLE
            GlideUtil.loadChatImage(mContext, ivObject!!, url)
            tvText?.visibility = View.GONE
            llAudio?.visibility = View.GONE
        }

        fun showAudio(data: OnMessageData, position: Int) {
            llAudio?.visibility = View.VISIBLE
            ivObject?.visibility = View.GONE
            tvText?.visibility = View.GONE
            tvDuration?.text = data.duration.toString() + "'s "

            llAudio?.setOnClickListener {
                // The first tap on an unread clip calls ConsultApi.updateVoiceReadState with the
                // message id and hides the dot. This happens before the duration check, so it also
                // runs for clips too short to play.
                if ("0" == data.voiceIsRead) {
                    ConsultApi.updateVoiceReadState(data.id)
                    ivVoiceRead!!.visibility = View.GONE
                }
                if (data.duration!! > 0) {
                    if (mAnimation != null && mAnimation!!.isRunning) {
                        mAnimation!!.stop()
                        mAnimation = null
                    }
                    mAnimation = ivVoiceRight!!.background as AnimationDrawable

                    if (mMediaPlayer.isPlaying && position == mTempVoicePos) {
                        mMediaPlayer.stop()
                        if (mAnimation != null && mAnimation!!.isRunning) {
                            mAnimation!!.stop()
                            mAnimation = null
                        }
                        ivVoiceRight!!.background = null
                        ivVoiceRight!!.setBackgroundResource(R.drawable.play_animation_right)
                        return@setOnClickListener
                    }

                    if (!mMediaPlayer.isPlaying && position == mTempVoicePos) {
                        LogUtils.e("in not isPlaying")
                        ivVoiceRight!!.background = null// 停上一个动画，播放当前动画
                        ivVoiceRight!!.setBackgroundResource(R.drawable.play_animation_right)
                        mAnimation = ivVoiceRight!!.background as AnimationDrawable
                    } else if (mTempVoiceIv != null) {
                        if (mTempClickMineHolder) {
                            mTempVoiceIv!!.background = null
                            mTempVoiceIv!!.setBackgroundResource(R.drawable.play_animation_left)// 停上一个动画，播放当前动画
                        } else {
                            mTempVoiceIv!!.background = null
                            mTempVoiceIv!!.setBackgroundResource(R.drawable.play_animation_right)// 停上一个动画，播放当前动画
                        }
                    }
                    mMediaPlayer.reset()
                    try {
                        mMediaPlayer.setDataSource(Global.fileUrl + "/download/?attachmentId=" + data.content)
                        mMediaPlayer.setOnPreparedListener { it.start() }
                        mMediaPlayer.prepareAsync()
                        mAnimation!!.start()
                    } catch (e: IOException) {
                        LogUtils.e("NewChatAdapter", e)
                    }
                    mMediaPlayer.setOnCompletionListener{
                        if (mAnimation != null && mAnimation!!.isRunning) {
                            mAnimation!!.stop()
                            mAnimation = null
                        }
                        ivVoiceRight!!.background = null
                        ivVoiceRight!!.setBackgroundResource(R.drawable.play_animation_right)
                    }
                } else {
                    ToastUtils.showShort("语音时长太短！")
                }
                // Recorded as an other-row tap, so a later tap elsewhere restores this icon with
                // the right-side drawable.
                mTempVoiceIv = ivVoiceRight
                mTempVoicePos = position
                mTempClickMineHolder = false
            }
        }
    }

    /**
     * Stops the shared player and any running animation. The icon's drawable is left as it is.
     */
    fun stopVoice() {
        mMediaPlayer.stop()
        if (mAnimation != null) {
            if (mAnimation!!.isRunning) {
                mAnimation!!.stop()
                mAnimation = null
            }
        }
    }

    /**
     * View type values that getItemViewType returns and onCreateViewHolder maps to the two
     * holders.
     */
    companion object {
        val TYPE_MINE = 0
        var TYPE_OTHER = 1
            private set
    }
}
