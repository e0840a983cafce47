/*
 * Shows consultation records as list rows with the patient's avatar, name, status, formatted
 * creation time and an unread badge. Tapping a row requests the microphone, camera and storage
 * permission groups through PermissionCustomUtil. On success it creates the recording directory,
 * opens DKChatActivity for that record, then zeroes the record's unread count and redraws the
 * list. mStatus is one value for the whole adapter, so every row shows the same status text.
 */
package com.syrinor.onlinehospital.ui.core.ui.consult.adapter

import android.content.Context
import android.view.View
import android.widget.TextView
import com.blankj.utilcode.util.ObjectUtils
import com.syrinor.onlinehospital.R
import com.syrinor.onlinehospital.base.Const
import com.syrinor.onlinehospital.base.adapter.BaseRecyclerAdapter
import com.syrinor.onlinehospital.base.adapter.BaseViewHolder
import com.syrinor.onlinehospital.base.callback.PermissionCallBack
import com.syrinor.onlinehospital.base.view.CircleImageView
import com.syrinor.onlinehospital.ui.core.ui.consult.DKChatActivity
import com.syrinor.onlinehospital.ui.core.ui.consult.model.CustomerServiceModel
import com.syrinor.onlinehospital.util.GlideUtil
import com.syrinor.onlinehospital.util.PermissionCustomUtil
import com.syrinor.onlinehospital.util.TimeHandleUtil
import java.io.File

/**
 * 咨询信息
 */

class CustomerServiceAdapter(
    mContext: Context,
    var mData: ArrayList<CustomerServiceModel>,
    var mStatus: Int
) :
    BaseRecyclerAdapter<CustomerServiceModel>(mContext, mData, R.layout.item_customer_service) {
    /**
     * Replaces the list reference and redraws every row; the click handler calls it after clearing
     * an unread count.
     */
    fun update(data: ArrayList<CustomerServiceModel>) {
        mData = data
        notifyDataSetChanged()
    }

    override fun convert(holder: BaseViewHolder, position: Int, data: CustomerServiceModel) {
        val ivAvatar = holder.getView(R.id.civ_head) as CircleImageView?
        val tvUnread = holder.getView(R.id.tv_unread) as TextView?
        val tvName = holder.getView(R.id.tvName) as TextView?
        val tvState = holder.getView(R.id.tvState) as TextView?
        val tvDate = holder.getView(R.id.tvDate) as TextView?
        GlideUtil.loadHeadImage(
            ivAvatar!!, if (ObjectUtils.isEmpty(data.patientHeadImg)) {
                ""
            } else {
                // A null or empty head image URL is passed to GlideUtil as an empty string.
                data.patientHeadImg
            }
        )
        tvName?.text = data.patientName
        // Status 1 reads as in progress; any other value, including 0, reads as ended.
        tvState?.text = if (mStatus == 1) "进行中" else "已结束"
        tvDate?.text = "咨询时间：" + TimeHandleUtil.convertYMDHM(data.createTime)
        // A count of 0 or below hides the badge, so a recycled row never keeps another record's
        // number.
        if (data.unreadMsgCount > 0) {
            tvUnread?.visibility = View.VISIBLE
            tvUnread?.text = data.unreadMsgCount.toString()
        } else {
            tvUnread?.visibility = View.GONE
        }
        // The listener is set again on every bind; the click works on the position and record
        // handed to itemClick, not on those of this bind.
        setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClick<CustomerServiceModel> {
            override fun itemClick(position: Int, t: CustomerServiceModel) {
                PermissionCustomUtil
                    .call3("android.permission-group.MICROPHONE",
                        "android.permission-group.CAMERA",
                        "android.permission-group.STORAGE",
                        object : PermissionCallBack {
                            override fun success() {
                                // mkdirs creates any missing parent folders and leaves an existing
                                // directory as it is, so a repeated tap goes straight on to the
                                // chat.
                                val mAudioDir = File(Const.File.recordingPath)
                                mAudioDir.mkdirs()
                                DKChatActivity.actionStart(
                                    holder.context,
                                    mStatus, t, true
                                )
                                // Clearing the count after the chat is started means the badge is
                                // gone when the user returns to the list.
                                mData?.let {
                                    mData?.get(position)?.unreadMsgCount = 0
                                    update(mData)
                                }
                            }
                        })
            }
        })
    }
}
