/*
 * Renders each chat message of a video session as one text line, labelled as the user's own when
 * its sender id equals the logged-in user's id, and as the patient's otherwise.
 */
package com.syrinor.onlinehospital.ui.core.ui.video.adapter

import android.content.Context
import android.widget.TextView

import com.syrinor.onlinehospital.Global
import com.syrinor.onlinehospital.R
import com.syrinor.onlinehospital.base.adapter.BaseRecyclerAdapter
import com.syrinor.onlinehospital.base.adapter.BaseViewHolder
import com.syrinor.onlinehospital.ui.common.ui.model.OnMessage

class VideoChatAdapter(mContext: Context, mData: List<OnMessage>) :
    BaseRecyclerAdapter<OnMessage>(mContext, mData, R.layout.item_video_chat) {
    override fun convert(holder: BaseViewHolder, position: Int, data: OnMessage) {
        val tvMessage: TextView? = holder.getView(R.id.tvMessage)
        // If no user info is loaded, the comparison is against null.
        if (data.sendUserId == Global.getUserInfo()?.id) {
            tvMessage?.text = "我：${data.data.content}"
        } else {
            tvMessage?.text = "患者：${data.data.content}"
        }
    }
}
