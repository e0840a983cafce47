/*
 * Binds chat messages into rows of two view types: type 0 shows the logged-in user's avatar and
 * type 1 shows the patient avatar from the order record. convert stores the row's views in
 * adapter-wide fields and then picks showText, showImage or showAudio by message type. Those three
 * methods read the stored fields, so they are only correct when called right after convert has
 * bound the same row. One MediaPlayer serves every audio row, so tapping a clip resets whatever
 * was playing before.
 */
package com.syrinor.onlinehospital.ui.core.ui.consult.adapter

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.media.MediaPlayer
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ObjectUtils
import com.syrinor.onlinehospital.Global
import com.syrinor.onlinehospital.R
import com.syrinor.onlinehospital.base.adapter.BaseRecyclerAdapter
import com.syrinor.onlinehospital.base.adapter.BaseViewHolder
import com.syrinor.onlinehospital.base.adapter.MultiItemCommonAdapter
import com.syrinor.onlinehospital.base.view.CircleImageView
import com.syrinor.onlinehospital.ui.common.ui.model.OnMessage
import com.syrinor.onlinehospital.ui.common.ui.model.OnMessageData
import com.syrinor.onlinehospital.ui.core.ui.user.model.InquiryOrderRecordsItem
import com.syrinor.onlinehospital.util.GlideUtil
import com.syrinor.onlinehospital.util.TimeHandleUtil
import com.syrinor.onlinehospital.util.XPopupUtil

/**
 * 消息列表的Adapter
 *
 */
class ChatAdapter(var mContext: Context, var mModel: InquiryOrderRecordsItem?, var mData: List<OnMessage>, mItemType: BaseRecyclerAdapter.ConmonItemType<OnMessage>) : MultiItemCommonAdapter<OnMessage>(mContext, mData, mItemType) {

    /**
     * These fields are overwritten on every convert call and hold only the views of the row bound
     * most recently.
     */
    internal var ivAvatar: CircleImageView? = null//头像
    internal var tvDate: TextView? = null//日期
    internal var ivVoiceLeft: ImageView? = null//语音图标
    internal var ivVoiceRight: ImageView? = null
    internal var tvText: TextView? = null//文本内容
    internal var ivMine: ImageView? = null//图片内容
    internal var ivObject: ImageView? = null
    internal var llAudio: LinearLayout? = null//语音内容布局
    internal var tvDuration: TextView? = null//语音时间
    /**
     * Shared by all audio rows; each tap resets it before loading a new source.
     */
    var mMediaPlayer: MediaPlayer = MediaPlayer()
    internal var mXPopupUtil: XPopupUtil? = XPopupUtil()
    override fun convert(holder: BaseViewHolder, position: Int, data: OnMessage) {
        ivAvatar = holder.getView(R.id.ivAvatar) as CircleImageView?
        tvDate = holder.getView(R.id.tvDate) as TextView?
        if (holder.itemViewType == 0) {//left
            ivVoiceLeft = holder.getView(R.id.iv_voice_left) as ImageView?
            ivVoiceLeft!!.setBackgroundResource(R.drawable.play_animation_left)
        } else {//right(object)
            ivVoiceRight = holder.getView(R.id.iv_voice_right) as ImageView?
            ivVoiceRight!!.setBackgroundResource(R.drawable.play_animation_right)
        }
        tvText = holder.getView(R.id.tvText) as TextView?
        llAudio = holder.getView(R.id.llAudio) as LinearLayout?
        tvDuration = holder.getView(R.id.tvDuration) as TextView?

        when (holder.itemViewType) {
            // Type 0 takes its avatar from Global.userInfo; the !! throws if userInfo or its
            // headImg is null.
            0 -> {
                GlideUtil.loadHeadImage(ivAvatar!!, Global.userInfo?.headImg!!)
                ivMine = holder.getView(R.id.iv_mine) as ImageView?
                ivObject = null
                ivMine?.setOnClickListener {
                    mXPopupUtil?.showPhoto(holder.getContext(), it as ImageView, GlideUtil.getRealUrl(data.data.content))
                }
            }
            // Type 1 falls back to an empty avatar URL when the order record or its patientHeadImg
            // is null.
            1 -> {
                ivObject = holder.getView(R.id.iv_object) as ImageView?
                ivMine = null
                GlideUtil.loadHeadImage(ivAvatar!!, mModel?.patientHeadImg ?: "")
                ivObject?.apply {
                    setOnClickListener {
                        LogUtils.e("click other")
                        LogUtils.e("data.content " + data.data.content)

                        mXPopupUtil?.showPhoto(holder.getContext(), it as ImageView, GlideUtil.getRealUrl(data.data.content))
                    }
                }

            }
        }
        // isShowDate is unwrapped with !!, so a message whose flag is null throws here.
        if (data.data.isShowDate!!) {//show date
            tvDate!!.visibility = View.VISIBLE
            tvDate!!.text = TimeHandleUtil.convertYMDHM(data.data.createTime)
        } else {
            tvDate!!.visibility = View.GONE
        }
        // Any other type leaves the text, image and audio views as the recycled row last had them.
        when (data.data.type) {
            1 -> { //文字消息
                showText(data.data.content)
            }
            2 -> { //图片消息
                showImage(data.data.content)
            }
            3 -> {//语音消息
                showAudio(data.data, holder.itemViewType, position, holder)
            }
        }
    }

    /**
     * 显示文字消息
     */
    fun showText(content: String) {
        // Hides the image view and audio layout so a recycled row shows only text.
        tvText?.visibility = View.VISIBLE
        if (ObjectUtils.isNotEmpty(ivMine)) {
            ivMine?.visibility = View.GONE
        }
        if (ObjectUtils.isNotEmpty(ivObject)) {
            ivObject?.visibility = View.GONE
        }
        llAudio?.visibility = View.GONE
        tvText?.text = content
    }

    /**
     * 显示图片消息
     */
    fun showImage(url: String) {
        // At most one branch runs, because convert has set the other side's image view to null.
        if (ObjectUtils.isNotEmpty(ivMine)) {
            ivMine?.visibility = View.VISIBLE
            GlideUtil.loadImage(ivMine!!, url)
        }
        if (ObjectUtils.isNotEmpty(ivObject)) {
            ivObject?.visibility = View.VISIBLE
            GlideUtil.loadImage(ivObject!!, url)
        }
        tvText?.visibility = View.GONE
        llAudio?.visibility = View.GONE
    }

    /**
     * 显示语音消息
     */
    fun showAudio(data: OnMessageData, itemType: Int, position: Int, holder: BaseViewHolder) {
        llAudio?.visibility = View.VISIBLE
        if (ObjectUtils.isNotEmpty(ivMine)) {
            ivMine?.visibility = View.GONE
        }
        if (ObjectUtils.isNotEmpty(ivObject)) {
            ivObject?.visibility = View.GONE
        }
        tvText?.visibility = View.GONE
        // A duration of 12 is shown as "12's ".
        tvDuration?.text = "${data.duration}\'s "
        // The listener captures this row's holder and itemType and looks up the voice view when
        // tapped, because by then the shared fields may point at another row.
        llAudio?.setOnClickListener {
            LogUtils.e("click item view" + holder.itemView)
            var mAnimation: AnimationDrawable? = null
            val voiceId = if (itemType == 0) R.id.iv_voice_left else R.id.iv_voice_right
            val ivVoice = holder.getView(voiceId) as ImageView?
            mAnimation = ivVoice!!.background as AnimationDrawable
            LogUtils.e(Global.fileUrl + "/download/?attachmentId=" + data.content)
            // Returns the shared player to idle so that setDataSource is allowed even when another
            // clip is playing or has finished.
            mMediaPlayer.reset()
            try {
                // The attachment id in content is appended to Global.fileUrl to form the download
                // URL; if this fails, the tap ends with only a log entry.
                mMediaPlayer.setDataSource(Global.fileUrl + "/download/?attachmentId=" + data.content)
            } catch (e: Exception) {
                LogUtils.e(e)
                return@setOnClickListener
            }
            // prepareAsync() returns at once; start() runs in the prepared callback once the source is ready.
            mMediaPlayer.setOnPreparedListener {
                mMediaPlayer.start()
                mAnimation?.start()//启动动画
            }
            mMediaPlayer.prepareAsync()
            // Registered on the shared player on every tap, so it replaces the completion callback
            // set by any earlier tap.
            mMediaPlayer.setOnCompletionListener {
                //停止动画
                if (mAnimation != null && mAnimation!!.isRunning) {
                    mAnimation!!.stop()
                    mAnimation = null
                }
                if (itemType == 0) {//left
                    ivVoice!!.background = null
                    ivVoice!!.setBackgroundResource(R.drawable.play_animation_left)
                } else {//right
                    ivVoice!!.background = null
                    ivVoice!!.setBackgroundResource(R.drawable.play_animation_right)
                }
            }
        }
    }
}
