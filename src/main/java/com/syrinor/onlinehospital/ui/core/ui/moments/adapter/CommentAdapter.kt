/*
 * Binds each comment into an item_comment row: BaseRecyclerAdapter supplies the holder and calls
 * convert once for each bound position, and convert fills in the avatar, username, content and
 * formatted time.
 */
package com.syrinor.onlinehospital.ui.core.ui.moments.adapter

import android.content.Context
import android.widget.TextView

import com.syrinor.onlinehospital.R
import com.syrinor.onlinehospital.base.adapter.BaseRecyclerAdapter
import com.syrinor.onlinehospital.base.adapter.BaseViewHolder
import com.syrinor.onlinehospital.base.view.CircleImageView
import com.syrinor.onlinehospital.util.GlideUtil
import com.syrinor.onlinehospital.util.TimeHandleUtil
import com.hc.hospital.doctor.ui.moments.model.CommentListDataItem

class CommentAdapter(mContext: Context, mData: ArrayList<CommentListDataItem>) :
    BaseRecyclerAdapter<CommentListDataItem>(mContext, mData,
        R.layout.item_comment) {
    override fun convert(holder: BaseViewHolder, position: Int,
                         data: CommentListDataItem) {
        val ivAvatar = holder.getView<CircleImageView>(R.id.ivAvatar)
        val tvName = holder.getView<TextView>(R.id.tvName)
        val tvContent = holder.getView<TextView>(R.id.tvContent)
        val tvTime = holder.getView<TextView>(R.id.tvTime)
        // A missing avatar view throws on the non-null assertion. The text views use safe calls,
        // so any of them that is missing is skipped.
        GlideUtil.loadHeadImage(ivAvatar!!, data.headImg)
        tvName?.text = data.username
        tvContent?.text = data.criticismContent
        // createTime goes through getYMD_HHMM first, and getTimeFormatText formats that result.
        tvTime?.text = TimeHandleUtil.getTimeFormatText(TimeHandleUtil.getYMD_HHMM(data.createTime))
    }
}
