/*
 * Displays a chat conversation in a RecyclerView, choosing one of two row layouts per message by
 * comparing its sender with the logged-in user in Global.userInfo. The adapter keeps its own copy
 * of the messages in mData, filled by setData and addData, and every change rebinds all rows. Each
 * holder's bindData shows or hides the date header, then switches on the message type to show
 * text, an image or a voice clip. All rows share one MediaPlayer and the mStopPlaying callback, so
 * starting a clip in any row first resets the animation of the row that was playing before.
 */
package com.syrinor.onlinehospital.ui.core.ui.consult.adapter

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.media.MediaPlayer
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ObjectUtils
import com.syrinor.onlinehospital.Global
import com.syrinor.onlinehospital.R
import com.syrinor.onlinehospital.base.view.CircleImageView
import com.syrinor.onlinehospital.ui.common.ui.model.OnMessage
import com.syrinor.onlinehospital.ui.common.ui.model.OnMessageData
import com.syrinor.onlinehospital.util.GlideUtil
import com.syrinor.onlinehospital.util.TimeHandleUtil
import com.syrinor.onlinehospital.util.XPopupUtil

class NewChatAdapter2(var mContext: Context):RecyclerView.Adapter<RecyclerView.ViewHolder>(){
    /**
     * One player shared by every row; each audio click resets it and loads a new clip, so only one
     * clip plays at a time.
     */
    var mMediaPlayer = MediaPlayer()
    /**
     * Opens the full-size image popup when an image bubble is tapped.
     */
    var mXPopupUtil:XPopupUtil? = XPopupUtil()
    // Stops and resets the animation of the row whose clip is currently loaded in mMediaPlayer.
    private var mStopPlaying: (() -> Unit)? = null
    /**
     * View-type codes returned by getItemViewType and checked in onCreateViewHolder and
     * onBindViewHolder.
     */
    companion object {
        val TYPE_MINE= 0
        var TYPE_OTHER = 1
            private set
    }
    var mData = arrayListOf<OnMessage>()
    /**
     * Copies the elements of data into mData, so later changes to the caller's list do not reach
     * the adapter; an empty list clears the chat.
     */
    fun setData(data:List<OnMessage>) {
        mData.clear()
        mData.addAll(data)
        notifyDataSetChanged()
    }
    /**
     * Appends one message to the end; a null message adds nothing but still rebinds every row.
     */
    fun addData(message:OnMessage?) {
        if (message!=null) {
            mData.add(message)
        }
        notifyDataSetChanged()
    }

    /**
     * A message whose sendUserId equals the logged-in user's id gives TYPE_MINE (0), anything else
     * TYPE_OTHER (1); if Global.userInfo is null the right side is null, so a message counts as
     * mine only if its sendUserId is also null.
     */
    override fun getItemViewType(position: Int): Int {
        val sendUserId = mData[position].sendUserId
        return  if (sendUserId == Global.userInfo?.id){
            TYPE_MINE
        }else{
            TYPE_OTHER
        }
    }
   /**
    * Rebinds every row from mData as it stands; the list itself is not changed.
    */
   fun update() {
       notifyDataSetChanged()
   }

    /**
     * Inflates item_mine for the user's own messages and item_other for everyone else's; the
     * holder class must match the type, since onBindViewHolder casts to it.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == TYPE_MINE) {
            val view = View.inflate(mContext, R.layout.item_mine, null)
            MineHolder(view)
        } else {
            val view = View.inflate(mContext, R.layout.item_other, null)
            OtherHolder(view)
        }
    }

    /**
     * Returns mData.size; an empty list gives 0 either way.
     */
    override fun getItemCount(): Int {
        if (mData.size > 0) return mData.size
        return 0
    }

    /**
     * Recomputes the view type from the message, so the cast below matches the holder created for
     * that same type.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewType = getItemViewType(position)
        val temp = mData[position]
        if (viewType == TYPE_MINE) {
            val mineHolder = holder as MineHolder
            mineHolder.bindData(temp)
        } else if (viewType == TYPE_OTHER) {
            val otherHolder = holder as OtherHolder
            otherHolder.bindData(temp)
        }
    }
    /**
     * Row for messages sent by the logged-in user; text, image and voice views all live in one
     * layout, and bindData shows only the one matching the message type.
     */
    inner class MineHolder(itemView:View):RecyclerView.ViewHolder(itemView) {
        internal var ivVoiceLeft: ImageView? = null
        internal var ivVoiceRight: ImageView? = null
        internal var ivAvatar:CircleImageView? = null
        internal var tvDate:TextView? = null
        internal var tvText:TextView? = null
        internal var llAudio:LinearLayout? = null
        internal var tvDuration:TextView? = null

        internal var ivMine:ImageView? = null
        init {
            ivAvatar = itemView.findViewById(R.id.ivAvatar)
            tvDate = itemView.findViewById(R.id.tvDate)
            ivVoiceLeft = itemView.findViewById(R.id.iv_voice_left)
            // The background must be an AnimationDrawable, because the audio click handler casts
            // it to one to run the playing animation.
            ivVoiceLeft!!.setBackgroundResource(R.drawable.play_animation_left)
            tvText = itemView.findViewById(R.id.tvText)
            llAudio = itemView.findViewById(R.id.llAudio)
            tvDuration = itemView.findViewById(R.id.tvDuration)
            ivMine = itemView.findViewById(R.id.iv_mine)

        }

        fun bindData(data:OnMessage) {
            // Always shows the logged-in user's own avatar; throws if Global.userInfo or its
            // headImg is null.
            GlideUtil.loadHeadImage(this.ivAvatar!!, Global.userInfo?.headImg!!)
            // The listener is set on every bind and captures this message's content, so a recycled
            // row opens the image of the message it currently shows.
            ivMine?.setOnClickListener{
                mXPopupUtil?.showPhoto(itemView.context,ivMine!!,GlideUtil.getRealUrl(data.data.content))
            }
            val isShowDate = data.data.isShowDate
            // isShowDate must be non-null or !! throws; when false the header is taken out of the
            // layout with GONE.
            if (isShowDate!!) {
                tvDate!!.visibility = View.VISIBLE
                val convertYMDHM = TimeHandleUtil.convertYMDHM(data.data.createTime);
                tvDate!!.text = convertYMDHM
            } else {
                tvDate!!.visibility = View.GONE
            }
            // 1 is text, 2 is an image, 3 is voice; any other value leaves the content views as a
            // previous binding of this recycled row left them.
            when(data.data.type) {
                1-> {
                    showText(data.data.content)
                }
                2-> {
                    showImage(data.data.content)
                }
                3-> {
                    showAudio(data.data)
                }
            }
        }

        fun showText(content:String) {
            this.tvText?.visibility = View.VISIBLE
            // ObjectUtils.isNotEmpty here only checks that ivMine was found in the layout before
            // touching it.
            if (ObjectUtils.isNotEmpty(ivMine)) this.ivMine?.visibility = View.GONE
            this.llAudio?.visibility = View.GONE
            this.tvText?.text = content
        }
        fun showImage(url:String) {
            if (ObjectUtils.isNotEmpty(ivMine)) {
                this.ivMine?.visibility = View.VISIBLE
                GlideUtil.loadImage(this.ivMine!!, url)
            }
            this.tvText?.visibility = View.GONE
            this.llAudio?.visibility = View.GONE
        }
        fun showAudio(data:OnMessageData) {
            this.llAudio?.visibility = View.VISIBLE
            if (ObjectUtils.isNotEmpty(ivMine)) this.ivMine?.visibility = View.GONE
            this.tvText?.visibility = View.GONE
            // A duration of 12 shows as "12's ".
            this.tvDuration?.text = "${data.duration}'s "
            // On click: stop the row that was playing, reset the shared player, load this clip and
            // prepare it asynchronously, then record how to reset this row when the clip ends or
            // another one starts.
            this.llAudio?.setOnClickListener {
                var mAnimation: AnimationDrawable? = null
                // Runs before reset so the previously playing row's animation is stopped and its
                // background restored.
                mStopPlaying?.invoke()
                mStopPlaying = null
                // Uses the drawable this row holds now; mStopPlaying swaps in a fresh one, so each
                // playback starts the animation from its first frame.
                mAnimation = this.ivVoiceLeft!!.background as AnimationDrawable
                mMediaPlayer.reset()
                try {
                    // For content "abc" the source is Global.fileUrl followed by
                    // /download/?attachmentId=abc.
                    mMediaPlayer.setDataSource(Global.fileUrl + "/download/?attachmentId=" + data.content)
                } catch (e: Exception) {
                    // If the source cannot be set nothing plays, and mStopPlaying stays null, so
                    // no row is reset later.
                    return@setOnClickListener
                }
                // prepareAsync() returns at once; playback and the animation start once the remote
                // stream is ready to play.
                mMediaPlayer.setOnPreparedListener {
                    it.start()
                    mAnimation?.start()
                }
                mMediaPlayer.prepareAsync()
                // Each click replaces the completion listener; the row that was playing before is
                // reset through mStopPlaying when another clip starts.
                mStopPlaying = {
                    if (mAnimation != null) {
                        // The animation is stopped only while it runs; the background is replaced
                        // below in either case.
                        if (mAnimation!!.isRunning) {
                            mAnimation!!.stop()
                            mAnimation = null
                        }
                    }
                    ivVoiceLeft!!.background = null
                    ivVoiceLeft!!.setBackgroundResource(R.drawable.play_animation_left)
                }
                // When the clip ends this row is reset and the callback cleared, so the next click
                // has nothing earlier to stop.
                mMediaPlayer!!.setOnCompletionListener {
                    mStopPlaying?.invoke()
                    mStopPlaying = null
                }
            }
        }
    }
    /**
     * Row for messages from anyone else; it follows MineHolder but uses iv_object for images and
     * ivVoiceRight with play_animation_right for voice.
     */
    inner class OtherHolder(itemView:View):RecyclerView.ViewHolder(itemView) {
        internal var ivVoiceLeft:ImageView? = null
        internal var ivVoiceRight: ImageView? = null
        internal var ivAvatar:CircleImageView? = null
        internal var tvDate:TextView? = null
        internal var ivObject:ImageView? = null
        internal var tvText:TextView? = null
        internal var llAudio:LinearLayout? = null
        internal var tvDuration:TextView? = null
        init {
            ivAvatar = itemView.findViewById(R.id.ivAvatar)
            tvDate = itemView.findViewById(R.id.tvDate)
            ivObject = itemView.findViewById(R.id.iv_object)
            if (itemViewType == TYPE_MINE) {
                ivVoiceLeft = itemView.findViewById(R.id.iv_voice_left)
                ivVoiceLeft!!.setBackgroundResource(R.drawable.play_animation_left)
            } else {
                ivVoiceRight = itemView.findViewById(R.id.iv_voice_right)
                ivVoiceRight!!.setBackgroundResource(R.drawable.play_animation_right)
            }
            tvText = itemView.findViewById(R.id.tvText)
            llAudio = itemView.findViewById(R.id.llAudio)
            tvDuration = itemView.findViewById(R.id.tvDuration)
        }
        fun bindData(data:OnMessage) {
            GlideUtil.loadHeadImage(this.ivAvatar!!, Global.userInfo?.headImg!!)
            ivObject?.setOnClickListener {
                mXPopupUtil?.showPhoto(itemView.context,ivObject!!,GlideUtil.getRealUrl(data.data.content))
            }
            val isShowDate = data.data.isShowDate
            if (isShowDate!!) {
                this.tvDate!!.visibility = View.VISIBLE
                val convertYMDHM = TimeHandleUtil.convertYMDHM(data.data.createTime)
                this.tvDate!!.text = convertYMDHM
            } else {
                this.tvDate!!.visibility = View.GONE
            }
            when(data.data.type) {
                1-> {
                    showText(data.data.content)
                }
                2-> {
                    showImage(data.data.content)
                }
                3-> {
                    showAudio(data.data)
                }
            }
        }
        fun showText(content : String)  {
            this.tvText?.visibility = View.VISIBLE
            this.ivObject?.visibility = View.GONE
            this.llAudio?.visibility = View.GONE
            this.tvText?.text = content
        }
        fun showImage(url:String) {
            this.ivObject?.visibility = View.VISIBLE
            // item_other must contain iv_object, since !! throws otherwise.
            GlideUtil.loadImage(this.ivObject!!, url)
            this.tvText?.visibility = View.GONE
            this.llAudio?.visibility = View.GONE
        }

        fun showAudio(data:OnMessageData) {
            this.llAudio?.visibility = View.VISIBLE
            this.ivObject?.visibility = View.GONE
            this.tvText?.visibility = View.GONE
            this.tvDuration?.text = "${data.duration}'s "
            this.llAudio?.setOnClickListener {
                var mAnimation: AnimationDrawable? = null
                mStopPlaying?.invoke()
                mStopPlaying = null
                // The cast needs ivVoiceRight to be non-null with an AnimationDrawable background,
                // which the else branch of init provides.
                mAnimation = this.ivVoiceRight!!.background as AnimationDrawable
                // reset, setDataSource, the prepared listener and prepareAsync share one try here,
                // so a failure in any of them returns before mStopPlaying is set.
                try {
                    mMediaPlayer.reset()
                    mMediaPlayer.setDataSource(Global.fileUrl + "/download/?attachmentId=" + data.content)
                    mMediaPlayer.setOnPreparedListener {
                        it.start()
                        mAnimation?.start()
                    }
                    mMediaPlayer.prepareAsync()
                } catch (e: Exception) {
                    return@setOnClickListener
                }
                // Restores play_animation_right, so the next playback of this row starts from the
                // first frame.
                mStopPlaying = {
                    if (mAnimation != null) {
                        if (mAnimation!!.isRunning) {
                            mAnimation!!.stop()
                            mAnimation = null
                        }
                    }
                    ivVoiceRight!!.background = null
                    ivVoiceRight!!.setBackgroundResource(R.drawable.play_animation_right)
                }
                mMediaPlayer.setOnCompletionListener {
                    mStopPlaying?.invoke()
                    mStopPlaying = null
                }
            }
        }
    }
}
