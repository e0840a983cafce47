/*
 * Binds a list of chat messages to a RecyclerView, picking one of two row layouts by whether the
 * sender id matches the logged-in user's id. convert casts the holder that onCreateViewHolder
 * built for the same view type and calls its bindData. bindData shows the optional date header,
 * then text, image or voice content by message type, and wires long-press copy and photo preview.
 * Both holder kinds share one MediaPlayer and the adapter's voice fields, so a voice click in
 * either kind of row can stop, restart or replace playback and reset the icon of the row clicked
 * before. stopVoice halts that shared player and its animation.
 */
package com.syrinor.onlinehospital.ui.core.ui.consult.adapter

import android.content.ClipboardManager
import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.media.MediaPlayer
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.syrinor.onlinehospital.Global
import com.syrinor.onlinehospital.R
import com.syrinor.onlinehospital.base.adapter.BaseRecyclerAdapter
import com.syrinor.onlinehospital.base.adapter.BaseViewHolder
import com.syrinor.onlinehospital.base.adapter.MultiItemCommonAdapter
import com.syrinor.onlinehospital.base.view.CircleImageView
import com.syrinor.onlinehospital.ui.common.ui.model.OnMessage
import com.syrinor.onlinehospital.ui.common.ui.model.OnMessageData
import com.syrinor.onlinehospital.ui.core.ui.consult.api.ConsultApi
import com.syrinor.onlinehospital.ui.core.ui.user.model.InquiryOrderRecordsItem
import com.syrinor.onlinehospital.util.GlideUtil
import com.syrinor.onlinehospital.util.TimeHandleUtil
import com.syrinor.onlinehospital.util.XPopupUtil
import java.io.IOException

class NewChatAdapter(
    var mContext: Context,
    var mModel: InquiryOrderRecordsItem?,
    var mData: List<OnMessage>,
    mItemType: BaseRecyclerAdapter.ConmonItemType<OnMessage>
) : MultiItemCommonAdapter<OnMessage>(mContext, mData, mItemType) {
    /**
     * The voice-icon animation currently tied to playback, shared by every row; each click handler
     * and the completion listener stop it and set it to null before switching rows.
     */
    var mAnimation: AnimationDrawable? = null
    var mTempLastClickVoice = -1
    /**
     * One player for the whole list, so starting a clip in any row always replaces the previous
     * clip, and listeners set on it belong to the row clicked last.
     */
    var mMediaPlayer: MediaPlayer = MediaPlayer()
    /**
     * Adapter position of the last clicked voice row, or -1 before any click; comparing it with
     * the clicked position tells a replay or stop apart from a switch to another row.
     */
    var mTempVoicePos = -1
    /**
     * Icon of the last clicked voice row, reset to its idle drawable when a different row is
     * clicked.
     */
    var mTempVoiceIv: ImageView? = null
    /**
     * True when the last clicked row was a MineHolder, which selects play_animation_left instead
     * of play_animation_right when resetting mTempVoiceIv.
     */
    var mTempClickMineHolder = false
    /**
     * Nullable, so the photo click handlers check it before showing a preview.
     */
    var mXPopupUtil: XPopupUtil? = XPopupUtil()

    /**
     * The view type comes from the message data, not the row index; with no user info loaded, the
     * comparison is against a null id.
     */
    override fun getItemViewType(position: Int): Int {
        return if (mData[position].sendUserId == Global.userInfo?.id) {
            TYPE_MINE
        } else {
            TYPE_OTHER
        }
    }

    /**
     * The type is recomputed from mData rather than taken from data, so the cast matches the
     * holder onCreateViewHolder made for this position.
     */
    override fun convert(holder: BaseViewHolder, position: Int, data: OnMessage) {
        val itemType = getItemViewType(position)
        val temp = mData[position]
        if (itemType == TYPE_MINE) { //自己消息
            (holder as MineHolder).bindData(temp, position)
        } else if (itemType == TYPE_OTHER) { //对方消息
            (holder as OtherHolder).bindData(temp, position)
        }
    }

    /**
     * Each view type gets its own layout and holder class, which is what makes the casts in
     * convert hold.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {

        val holder: BaseViewHolder
        if (viewType == TYPE_MINE) {
            holder = MineHolder(parent.context, View.inflate(mContext, R.layout.item_mine, null))
        } else {
            holder =
                OtherHolder(parent.context, View.inflate(mContext, R.layout.item_other, null))
        }
        return holder
    }

    /**
     * Returns the list size, or 0 for an empty list.
     */
    override fun getItemCount(): Int {
        if (mData.size > 0) {
            return mData.size
        } else {
            return 0
        }
    }

    /**
     * 他人消息
     */
    inner class OtherHolder(context: Context, itemView: View) :
        BaseViewHolder(context, itemView) {
        /**
         * View references are looked up once in init and reused for every message this holder
         * binds.
         */
        var ivAvatar: CircleImageView? = null
        var tvDate: TextView? = null
        var ivObject: ImageView? = null
        var ivVoiceRight: ImageView? = null
        var tvText: TextView? = null
        var llAudio: LinearLayout? = null
        var ivVoiceRead: ImageView? = null
        var tvDuration: TextView? = null
        var mContext: Context? = null

        init {
            ivAvatar = itemView.findViewById(R.id.ivAvatar)
            tvDate = itemView.findViewById(R.id.tvDate)
            ivObject = itemView.findViewById(R.id.iv_object)
            ivVoiceRight = itemView.findViewById(R.id.iv_voice_right)
            tvText = itemView.findViewById(R.id.tvText)
            llAudio = itemView.findViewById(R.id.llAudio)
            ivVoiceRead = itemView.findViewById(R.id.iv_voice_read)
            tvDuration = itemView.findViewById(R.id.tvDuration)
            mContext = context
        }


        /**
         * Other-side rows show the patient head image from mModel, using an empty string when it
         * or its head image is null.
         */
        fun bindData(data: OnMessage, position: Int) {
            GlideUtil.loadHeadImage(
                ivAvatar!!,
                if (mModel?.patientHeadImg == null) "" else mModel?.patientHeadImg
            )
            //图片
            ivObject?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (mXPopupUtil != null) {
                        mXPopupUtil!!.showPhoto(
                            itemView.context,
                            ivObject!!,
                            GlideUtil.getRealUrl(data.data.content)
                        )
                    }
                }

            })
            // Copies whatever text the row shows; returning false leaves the long press
            // unconsumed.
            tvText!!.setOnLongClickListener(object : View.OnLongClickListener {
                override fun onLongClick(v: View?): Boolean {
                    val cm = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    cm.setText(tvText!!.text.toString())
                    ToastUtils.showShort("复制成功！")
                    return false
                }
            })
            // The !! throws if isShowDate is null, so every bound message needs it set.
            if (data.data.isShowDate!!) {
                tvDate!!.visibility=View.VISIBLE
                tvDate!!.text = TimeHandleUtil.convertYMDHM(data.data.createTime)
            } else {
                tvDate!!.visibility=View.GONE
            }
            // The unread dot appears only for voice messages whose voiceIsRead is "0"; the click
            // handler in showAudio hides it again.
            if ("0" == data.data.voiceIsRead && data.data.type == 3) {
                ivVoiceRead!!.visibility = View.VISIBLE
            } else {
                ivVoiceRead!!.visibility = View.GONE
            }
            // Type 1 shows text, 2 an image, 3 a voice clip; for any other type the views keep
            // whatever visibility an earlier message left on this recycled holder.
            when (data.data.type) {
                1 -> {
                    //文本
                    showText(data.data.content)
                }
                2 -> {
                    showImage(data.data.content)
                }
                3 -> {
                    mTempLastClickVoice = position
                    showAudio(data.data, position)
                }
            }
        }

        /**
         * Each show method makes one content view visible and hides the other two, because holders
         * are recycled across message types.
         */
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
            // Duration is shown as the number followed by "'s ", for example 5 gives "5's ".
            tvDuration?.text = data.duration.toString() + "\'s "
            llAudio?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Marks the clip as read on first play and hides the dot at once, without
                    // waiting for the request to complete.
                    if ("0".equals(data.voiceIsRead)) {
                        ConsultApi.updateVoiceReadState(data.id)
                        ivVoiceRead!!.visibility = View.GONE
                    }
                    // Clips with no positive duration only show a short toast, but the position
                    // and icon below are still recorded.
                    if (data.duration!! > 0) {
                        if (mAnimation != null && mAnimation!!.isRunning) {
                            mAnimation!!.stop()
                            mAnimation = null
                        }
                        // Requires the icon background to be an AnimationDrawable; the cast throws
                        // otherwise.
                        mAnimation = ivVoiceRight!!.background as AnimationDrawable
                        // Clicking the row that is playing stops it, restores the idle drawable
                        // and returns before the shared fields are updated.
                        if (mMediaPlayer.isPlaying && position == mTempVoicePos) {
                            mMediaPlayer.stop()
                            if (mAnimation != null && mAnimation!!.isRunning) {
                                mAnimation!!.stop()
                                mAnimation = null
                            }
                            ivVoiceRight!!.background = null
                            ivVoiceRight!!.setBackgroundResource(R.drawable.play_animation_right)
                            return
                        } else if (!mMediaPlayer.isPlaying && position == mTempVoicePos) {
                            LogUtils.e("in not isPlaying")
                            ivVoiceRight!!.background = null
                            ivVoiceRight!!.setBackgroundResource(R.drawable.play_animation_right)
                            mAnimation = ivVoiceRight!!.background as AnimationDrawable
                        } else if (mTempVoiceIv != null) {
                            if (mTempClickMineHolder) {
                                mTempVoiceIv!!.background = null
                                mTempVoiceIv!!.setBackgroundResource(R.drawable.play_animation_left)
                            } else {
                                mTempVoiceIv!!.background = null
                                mTempVoiceIv!!.setBackgroundResource(R.drawable.play_animation_right)
                            }
                        }
                        // reset returns the player to the idle state, which setDataSource needs
                        // after any earlier playback.
                        mMediaPlayer.reset()
                        try {
                            // Builds the clip address from the message content, for example
                            // content 42 gives Global.fileUrl followed by
                            // "/download/?attachmentId=42".
                            mMediaPlayer.setDataSource(Global.fileUrl + "/download/?attachmentId=" + data.content)
                            // The clip loads in the background and starts once it is prepared.
                            mMediaPlayer.setOnPreparedListener { it.start() }
                            mMediaPlayer.prepareAsync()
                            // The animation starts right away while the clip still loads; if
                            // setDataSource throws, this line is skipped and only a log entry
                            // remains.
                            mAnimation!!.start()
                        } catch (e: IOException) {
                            LogUtils.e("NewChatAdapter", e)
                        }
                        // Replaces any earlier completion listener, so only this row's icon is
                        // restored when the shared player finishes.
                        mMediaPlayer.setOnCompletionListener(object : MediaPlayer.OnCompletionListener {
                            override fun onCompletion(mp: MediaPlayer?) {
                                if (mAnimation != null && mAnimation!!.isRunning) {
                                    mAnimation!!.stop()
                                    mAnimation = null
                                }
                                ivVoiceRight!!.background = null
                                ivVoiceRight!!.setBackgroundResource(R.drawable.play_animation_right)
                            }
                        })
                    } else {
                        ToastUtils.showShort("语音时长太短！")
                    }
                    // Recorded after every click that gets here, including the short-duration
                    // case, so the next click on another row resets this icon.
                    mTempVoiceIv = ivVoiceRight
                    mTempVoicePos = position
                    mTempClickMineHolder = false
                }
            })
        }

    }

    /**
     * 自己的消息
     */
    inner class MineHolder(context: Context, itemView: View) :
        BaseViewHolder(context, itemView) {
        /**
         * Same row structure as OtherHolder, with a progress view for pending sends and no unread
         * dot.
         */
        internal var ivHeadMine: CircleImageView? = null
        internal var progressbar: View? = null
        internal var tvDate: TextView? = null
        internal var ivVoiceLeft: ImageView? = null
        internal var tvText: TextView? = null
        internal var llAudio: LinearLayout? = null
        internal var tvDuration: TextView? = null
        internal var ivMine: ImageView? = null
        var mContext: Context? = null

        init {
            ivHeadMine = itemView.findViewById(R.id.ivAvatar)
            progressbar = itemView.findViewById(R.id.progressbar)
            tvDate = itemView.findViewById(R.id.tvDate)
            ivVoiceLeft = itemView.findViewById(R.id.iv_voice_left)
            // Sets the animation drawable up front, so the AnimationDrawable cast in showAudio
            // holds from the first click.
            ivVoiceLeft!!.setBackgroundResource(R.drawable.play_animation_left)
            tvText = itemView.findViewById(R.id.tvText)
            llAudio = itemView.findViewById(R.id.llAudio)
            tvDuration = itemView.findViewById(R.id.tvDuration)
            ivMine = itemView.findViewById(R.id.iv_mine)
            mContext = context
        }

        fun bindData(data: OnMessage, position: Int) {
            // An empty string is passed when user info or its head image is missing.
            GlideUtil.loadHeadImage(ivHeadMine!!, Global.userInfo?.headImg ?: "")
            //复制事件
            tvText!!.setOnLongClickListener(object : View.OnLongClickListener {
                override fun onLongClick(v: View?): Boolean {
                    val cm = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    cm.setText(tvText!!.text.toString())
                    ToastUtils.showShort("复制成功！")
                    return false
                }
            })
            // The progress view follows data.isLoading, so it only shows while the message is
            // marked as loading.
            if (data.isLoading) {
                progressbar!!.visibility = View.VISIBLE
            } else {
                progressbar!!.visibility = View.GONE
            }
            // The preview listener can only fire while ivMine is visible, that is, for image
            // messages.
            ivMine?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    LogUtils.e("NewChatAdapter", "data" + data.data)
                    if (mXPopupUtil != null) {
                        mXPopupUtil!!.showPhoto(
                            itemView.context,
                            ivMine!!,
                            GlideUtil.getRealUrl(data.data.content)
                        )
                    }
                }

            })
            // As in OtherHolder, a null isShowDate throws here.
            if (data.data.isShowDate!!) {
                tvDate!!.visibility=View.VISIBLE
                tvDate!!.text = TimeHandleUtil.convertYMDHM(data.data.createTime)
            } else {
              tvDate!!.visibility= View.GONE
            }
            // Same type mapping as OtherHolder; voice rows on this side never show a read-state
            // dot.
            when (data.data.type) {
                1 -> {
                    showText(data.data.content)
                }
                2 -> {
                    showImage(data.data.content)
                }
                3 -> {
                    mTempLastClickVoice = position
                    showAudio(data.data, position)
                }
            }
        }

        /**
         * Hides the other content views, since a recycled holder may have shown an image or a clip
         * before.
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
         * Mirrors OtherHolder.showAudio with the left-side icon and drawable, without the
         * read-state update.
         */
        fun showAudio(data: OnMessageData, position: Int) {
            llAudio?.visibility = View.VISIBLE
            ivMine?.visibility = View.GONE
            tvText?.visibility = View.GONE
            tvDuration?.text = data.duration.toString() + "\'s "
            llAudio?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Durations of zero or less only show a short toast and skip playback.
                    if (data.duration!! > 0) {
                        if (mAnimation != null && mAnimation!!.isRunning) {
                            mAnimation!!.stop();
                            mAnimation = null
                        }
                        mAnimation = ivVoiceLeft!!.background as AnimationDrawable
                        // A second click on the playing row stops it and returns, leaving
                        // mTempVoicePos pointing at this row.
                        if (mMediaPlayer.isPlaying && position == mTempVoicePos) {
                            mMediaPlayer.stop();
                            if (null != mAnimation && mAnimation!!.isRunning) {
                                mAnimation!!.stop()
                                mAnimation = null
                            }
                            ivVoiceLeft!!.background = null
                            ivVoiceLeft!!.setBackgroundResource(R.drawable.play_animation_left)
                            return
                        } else if (!mMediaPlayer.isPlaying && position == mTempVoicePos) {
                            LogUtils.e("in not isPlaying")
                            ivVoiceLeft!!.background = null
                            ivVoiceLeft!!.setBackgroundResource(R.drawable.play_animation_left)
                            mAnimation = ivVoiceLeft!!.background as AnimationDrawable
                        } else if (mTempVoiceIv != null) {
                            if (mTempClickMineHolder) {
                                mTempVoiceIv!!.background = null
                                mTempVoiceIv!!.setBackgroundResource(R.drawable.play_animation_left)
                            } else {
                                mTempVoiceIv!!.background = null
                                mTempVoiceIv!!.setBackgroundResource(R.drawable.play_animation_right)
                            }
                        }

                        // Idle state is needed before setDataSource; prepareAsync then starts
                        // playback through the prepared listener.
                        mMediaPlayer.reset();
                        try {
                            mMediaPlayer.setDataSource(Global.fileUrl + "/download/?attachmentId=" + data.content)
                            mMediaPlayer.setOnPreparedListener { it.start() }
                            mMediaPlayer.prepareAsync()
                            mAnimation!!.start()
                        } catch (e: IOException) {
                            LogUtils.e("NewChatAdapter", e)
                        }
                        // The listener captures this row's ivVoiceLeft, so completion resets only
                        // the row that started the clip.
                        mMediaPlayer.setOnCompletionListener(object : MediaPlayer.OnCompletionListener {
                            override fun onCompletion(mp: MediaPlayer?) {
                                if (null != mAnimation && mAnimation!!.isRunning) {
                                    mAnimation!!.stop()
                                    mAnimation = null
                                }
                                ivVoiceLeft!!.background = null
                                ivVoiceLeft!!.setBackgroundResource(R.drawable.play_animation_left)
                            }
                        })

                    } else {
                        ToastUtils.showShort("语音时长太短！")
                    }
                    // Setting mTempClickMineHolder to true here tells the next click to reset this
                    // icon with play_animation_left.
                    mTempVoicePos = position
                    mTempVoiceIv = ivVoiceLeft
                    mTempClickMineHolder = true
                }
            })
        }
    }

    /**
     * View-type ids returned by getItemViewType and checked in convert and onCreateViewHolder.
     */
    companion object {


        /**
         * 类型 自己发送的消息
         */
        val TYPE_MINE = 0
        /**
         * 类型 别人的消息
         */
        val TYPE_OTHER = 1
    }

    /**
     * Stops the shared player and any running icon animation; the icon drawable and mTempVoicePos
     * are left as they are, so the next click on the same row is treated as a replay.
     */
    fun stopVoice(){
        mMediaPlayer.stop()
        if (mAnimation != null && mAnimation!!.isRunning) {
            mAnimation!!.stop()
            mAnimation = null
        }
    }

}
