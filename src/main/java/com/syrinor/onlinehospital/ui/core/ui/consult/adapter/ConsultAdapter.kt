/*
 * Shows consultation orders as list rows and lets the user start or end a return visit and open
 * the chat for an order. convert turns the numeric order status and the string return-visit status
 * into labels, and uses them to decide which buttons show. The two buttons send the target
 * return-visit status to ConsultApi and post RefreshConsultEvent on success, so a subscriber can
 * reload the list. Tapping a row asks for microphone, camera and storage permission, then opens
 * ChatActivity. It then clears that row's unread count in mData and redraws through update.
 */
package com.syrinor.onlinehospital.ui.core.ui.consult.adapter

import android.Manifest
import android.content.Context
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import com.blankj.utilcode.util.ObjectUtils
import com.blankj.utilcode.util.ToastUtils
import com.syrinor.onlinehospital.R
import com.syrinor.onlinehospital.base.ApiResponseBase
import com.syrinor.onlinehospital.base.Const
import com.syrinor.onlinehospital.base.XHttpCallBack
import com.syrinor.onlinehospital.base.adapter.BaseRecyclerAdapter
import com.syrinor.onlinehospital.base.adapter.BaseViewHolder
import com.syrinor.onlinehospital.base.callback.PermissionCallBack
import com.syrinor.onlinehospital.base.view.CircleImageView
import com.syrinor.onlinehospital.ui.core.ui.consult.ChatActivity
import com.syrinor.onlinehospital.ui.core.ui.consult.api.ConsultApi
import com.syrinor.onlinehospital.ui.core.ui.consult.event.RefreshConsultEvent
import com.syrinor.onlinehospital.ui.core.ui.user.model.InquiryOrderRecordsItem
import com.syrinor.onlinehospital.util.GlideUtil
import com.syrinor.onlinehospital.util.PermissionCustomUtil
import com.syrinor.onlinehospital.util.TimeHandleUtil

import java.io.File

import org.greenrobot.eventbus.EventBus

import per.wsj.library.AndRatingBar

/**
 * 问诊订单列表
 */
class ConsultAdapter(mContext: Context, var mData: ArrayList<InquiryOrderRecordsItem>, var mType: Int)
    : BaseRecyclerAdapter<InquiryOrderRecordsItem>(mContext, mData, R.layout.item_consult) {

    /**
     * Replaces the list held in mData and redraws every row. The row-click handler also calls this
     * after it clears an unread count.
     */
    fun update(data: ArrayList<InquiryOrderRecordsItem>) {
        mData=data
        notifyDataSetChanged()
    }

    override fun convert(holder: BaseViewHolder, position: Int, data: InquiryOrderRecordsItem) {
        val ivAvatar: CircleImageView? = holder.getView(R.id.ivAvatar)
        val tvUnread: TextView? = holder.getView(R.id.tvUnread)
        val tvName: TextView? = holder.getView(R.id.tvName)
        val tvState: TextView? = holder.getView(R.id.tvState)
        val tvMessage: TextView? = holder.getView(R.id.tvMessage)
        val tvDate: TextView? = holder.getView(R.id.tvDate)
        val tvReturnVisitStatus: TextView? = holder.getView(R.id.tvReturnVisitStatus)
        val tvStartReturnVisit: TextView? = holder.getView(R.id.tvStartReturnVisit)
        val tvEndReturnVisit: TextView? = holder.getView(R.id.tvEndReturnVisit)
        val tvStarLayout: RelativeLayout? = holder.getView(R.id.tvStarLayout)
        val dkStar: AndRatingBar? = holder.getView(R.id.dkStar)

        GlideUtil.loadHeadImage(ivAvatar!!, data.patientHeadImg ?: "")
        tvName?.text = data.patientName
        tvMessage?.text = data.descript
        tvDate?.text = "就诊时间：" + TimeHandleUtil.convertYMDHM(data.createTime)
        tvState?.let {
            // Statuses 3 and 31 both read as ended. Any code outside the seven listed, such as 0,
            // falls back to the no-data label.
            it.text = when (data.status) {
                1 -> "进行中"
                2 -> "已取消"
                3 -> "已结束"
                4 -> "待支付"
                5 -> "已转诊"
                31 -> "已结束"
                41 -> "支付中"
                else -> "暂无数据"
            }
        }
        // The start button appears only for an ended order (3 or 31) whose return visit is not
        // running ("0" or "2"). For example, status 31 with "2" shows it, and status 1 with "0"
        // hides it.
        if ((data.status == 3 || data.status == 31) && (data.returnVisitStatus == "0" || data.returnVisitStatus == "2")) {
            tvStartReturnVisit?.text = "开始回访"
            tvStartReturnVisit?.visibility = View.VISIBLE
            tvStartReturnVisit?.setOnClickListener {
                // Sends 1 as the new return-visit status. The list is refreshed only when the
                // response reports success, but its msg is toasted in both cases.
                ConsultApi.updateReturnVisitStatus(data.id, 1, object : XHttpCallBack<ApiResponseBase<String>>() {
                    override fun onSuccess(result: ApiResponseBase<String>?) {
                        if (result!!.success) {
                            EventBus.getDefault().post(RefreshConsultEvent())
                        }
                        ToastUtils.showShort(result.msg)
                    }
                    override fun onFailure(e: Throwable?) {
                        ToastUtils.showShort(e?.message ?: "网络异常")
                    }

                })
            }
        } else {
            tvStartReturnVisit?.visibility = View.GONE
        }
        // The end button depends only on the return-visit status being "1", whatever the order
        // status. Because the start button needs "0" or "2", the two never show together.
        if (data.returnVisitStatus == "1") {
            tvEndReturnVisit?.text = "结束回访"
            tvEndReturnVisit?.visibility = View.VISIBLE
            tvEndReturnVisit?.setOnClickListener {
                ConsultApi.updateReturnVisitStatus(data.id, 2, object : XHttpCallBack<ApiResponseBase<String>>() {
                    override fun onSuccess(result: ApiResponseBase<String>?) {
                        if (result!!.success) {
                            EventBus.getDefault().post(RefreshConsultEvent())
                        }
                        ToastUtils.showShort(result.msg)
                    }
                    override fun onFailure(e: Throwable?) {
                        ToastUtils.showShort(e?.message ?: "网络异常")
                    }

                })
            }
        } else
            tvEndReturnVisit!!.visibility = View.GONE
        // A null value, or any value other than "0", "1" or "2", hides the return-visit label.
        when {
            data.returnVisitStatus == "0" -> {
                tvReturnVisitStatus?.visibility = View.VISIBLE
                tvReturnVisitStatus?.text = "回访状态：未回访"
            }
            data.returnVisitStatus == "1" -> {
                tvReturnVisitStatus?.text = "回访状态：回访中"
                tvReturnVisitStatus?.visibility = View.VISIBLE
            }
            data.returnVisitStatus == "2" -> {
                tvReturnVisitStatus?.visibility = View.VISIBLE
                tvReturnVisitStatus?.text = "回访状态：回访结束"
            }
            else -> tvReturnVisitStatus?.visibility = View.GONE
        }

        // A null or empty count hides the badge. A count of "0" hides it,
        // and any other text is shown as-is.
        if (ObjectUtils.isNotEmpty(data.unreadMsgCount)) {
            if (data.unreadMsgCount != "0") {
                tvUnread?.visibility = View.VISIBLE
                tvUnread?.text = data.unreadMsgCount
            } else {
                tvUnread?.visibility = View.GONE
            }
        } else {
            tvUnread?.visibility = View.GONE
        }
        // A score of 0 is treated as not rated. Otherwise the integer score is drawn as stars, so
        // 4 becomes a 4.0 rating.
        if (data.score == 0) {
            tvStarLayout?.visibility = View.GONE
        } else {
            tvStarLayout?.visibility = View.VISIBLE
            dkStar?.rating = data.score.toFloat()
        }
        // The listener is set on each bind. It uses the position and item passed to itemClick, so
        // the unread reset below targets that row in mData.
        setOnItemClickListener(object : OnItemClick<InquiryOrderRecordsItem> {
            override fun itemClick(position: Int, t: InquiryOrderRecordsItem) {
                PermissionCustomUtil.call3(Manifest.permission_group.MICROPHONE, Manifest.permission_group.CAMERA, Manifest.permission_group.STORAGE, object : PermissionCallBack {
                    override fun success() {
                        // The recording folder is created before entering the chat, and mkdirs
                        // does nothing if it already exists.
                        var mAudioDir = File(Const.File.recordingPath)
                        mAudioDir.mkdirs()
                        // 跳转到聊天页面
                        ChatActivity.actionStart(holder.context, mType, t, openSocket = true, canApplyRefund = t.canApplyRefund, payOrderId = t.payOrderId)
                        // The unread count is cleared only in the local list, so the badge hides
                        // once update redraws the rows.
                        mData[position].unreadMsgCount = "0"
                        update(mData)
                    }
                })

            }
        })
    }

}
