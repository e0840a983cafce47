/*
 * Fills each item_like row with one liker's avatar and username; BaseRecyclerAdapter calls convert
 * once for each bound position.
 */
package com.syrinor.onlinehospital.ui.core.ui.moments.adapter

import android.content.Context
import android.widget.TextView

import com.syrinor.onlinehospital.R
import com.syrinor.onlinehospital.base.adapter.BaseRecyclerAdapter
import com.syrinor.onlinehospital.base.adapter.BaseViewHolder
import com.syrinor.onlinehospital.base.view.CircleImageView
import com.syrinor.onlinehospital.util.GlideUtil
import com.hc.hospital.doctor.ui.moments.model.LikeListDataItem

class LikeAdapter(mContext: Context, mData: ArrayList<LikeListDataItem>) :
    BaseRecyclerAdapter<LikeListDataItem>(mContext, mData,
        R.layout.item_like) {
    override fun convert(holder: BaseViewHolder, position: Int,
                         data: LikeListDataItem) {
        val ivAvatar = holder.getView<CircleImageView>(R.id.ivAvatar)
        val tvName = holder.getView<TextView>(R.id.tvName)
        // The avatar view must exist or the non-null assertion throws, while a missing name view
        // is skipped by the safe call.
        GlideUtil.loadHeadImage(ivAvatar!!, data.headImg)
        tvName?.text = data.username
    }
}
