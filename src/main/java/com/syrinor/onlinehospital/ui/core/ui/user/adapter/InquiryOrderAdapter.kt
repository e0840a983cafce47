/*
 * Binds inquiry order records to list rows, showing the patient, phone, visit time, a status label
 * and the return-visit state. For finished orders it offers start and end buttons that call
 * ConsultApi.updateReturnVisitStatus with the next state. On a successful reply it posts refresh
 * events on EventBus so other screens reload. The mType given at construction changes three
 * things: whether the return-visit line is made visible, which tab-change flag is posted, and the
 * type passed to the detail screen.
 */
package com.syrinor.onlinehospital.ui.core.ui.user.adapter

import android.content.Context
import android.view.View
import android.widget.TextView
import com.blankj.utilcode.util.ToastUtils
import com.syrinor.onlinehospital.R
import com.syrinor.onlinehospital.base.ApiResponseBase
import com.syrinor.onlinehospital.base.XHttpCallBack
import com.syrinor.onlinehospital.base.adapter.BaseRecyclerAdapter
import com.syrinor.onlinehospital.base.adapter.BaseViewHolder
import com.syrinor.onlinehospital.base.view.CircleImageView
import com.syrinor.onlinehospital.ui.common.ui.InquiryDetailActivity
import com.syrinor.onlinehospital.ui.core.ui.consult.api.ConsultApi
import com.syrinor.onlinehospital.ui.core.ui.consult.event.RefreshConsultEvent
import com.syrinor.onlinehospital.ui.core.ui.user.event.MainTabChangeEvent
import com.syrinor.onlinehospital.ui.core.ui.user.event.RefreshInquiryOrderChildEvent
import com.syrinor.onlinehospital.ui.core.ui.user.model.InquiryOrderRecordsItem
import com.syrinor.onlinehospital.util.GlideUtil
import com.syrinor.onlinehospital.util.TimeHandleUtil
import org.greenrobot.eventbus.EventBus

class InquiryOrderAdapter(mContext: Context, mData: List<InquiryOrderRecordsItem>,
                          var mType: Int) : BaseRecyclerAdapter<InquiryOrderRecordsItem>(mContext, mData, R.layout.item_inquiry_order) {
    override fun convert(holder: BaseViewHolder, position: Int, data: InquiryOrderRecordsItem) {
        val ivAvatar: CircleImageView? = holder.getView(R.id.ivAvatar)
        val tvPatient: TextView? = holder.getView(R.id.tvPatient)
        val tvPhone: TextView? = holder.getView(R.id.tvPhone)
        val tvState: TextView? = holder.getView(R.id.tvState)
        val tvDate: TextView? = holder.getView(R.id.tvDate)
        val tvReturnVisitStatus: TextView? = holder.getView(R.id.tvReturnVisitStatus)

        val tvStartReturnVisit: TextView? = holder.getView(R.id.tvStartReturnVisit)
        val tvEndReturnVisit: TextView? = holder.getView(R.id.tvEndReturnVisit)
        // Return-visit codes "0", "1" and "2" set the label text. When mType is 2 the visibility
        // is left untouched, so the line keeps whatever state the layout or a recycled row gave
        // it. Any other code, including null, hides the line.
        if ("0" == data.returnVisitStatus) {
            if (mType != 2) {
                tvReturnVisitStatus!!.setVisibility(View.VISIBLE)
            }
            tvReturnVisitStatus?.setText("回访状态：未回访")
        } else if ("1" == data.returnVisitStatus) {
            if (mType != 2) {
                tvReturnVisitStatus!!.setVisibility(View.VISIBLE)
            }
            tvReturnVisitStatus?.setText("回访状态：回访中")
        } else if ("2" == data.returnVisitStatus) {
            if (mType != 2) {
                tvReturnVisitStatus!!.setVisibility(View.VISIBLE)
            }
            tvReturnVisitStatus?.setText("回访状态：回访结束")
        } else {
            tvReturnVisitStatus?.setVisibility(View.GONE)
        }


        // Starting is offered only for ended orders (status 3 or 31) that have not been visited
        // yet ("0") or whose visit has finished ("2"). It moves the visit to state 1.
        if ((data.status == 3 || data.status == 31) && ("0" == data.returnVisitStatus || "2" == data.returnVisitStatus)) {
            tvStartReturnVisit?.setVisibility(View.VISIBLE)
            tvStartReturnVisit?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(it: View) {
                    ConsultApi.updateReturnVisitStatus(data.id, 1, object : XHttpCallBack<ApiResponseBase<String?>?>() {
                        override fun onSuccess(result: ApiResponseBase<String?>?) {
                            // The server message is toasted whether or not success is true, but
                            // refresh events are posted only on success. A failed call is ignored,
                            // so the row keeps its old state until a later refresh.
                            if (result!!.success) {
                                EventBus.getDefault().post(RefreshConsultEvent())
                                EventBus.getDefault().post(RefreshInquiryOrderChildEvent())
                                // mType 4 posts MainTabChangeEvent(false); every other type posts
                                // true.
                                if (mType == 4) {
                                    EventBus.getDefault().post(MainTabChangeEvent(false))
                                } else {
                                    EventBus.getDefault().post(MainTabChangeEvent(true))
                                }
                            }
                            ToastUtils.showShort(result.msg)
                        }

                        override fun onFailure(e: Throwable?) {}
                    })
                }
            })
        } else {
            tvStartReturnVisit!!.setVisibility(View.GONE)
        }

        // Ending is offered only while a visit is in progress ("1"), and it moves the visit to
        // state 2. Unlike starting, it posts no tab change.
        if ("1" == data.returnVisitStatus) {
            tvEndReturnVisit?.setVisibility(View.VISIBLE)
            tvEndReturnVisit?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(it: View) {
                    ConsultApi.updateReturnVisitStatus(data.id, 2, object : XHttpCallBack<ApiResponseBase<String?>?>() {
                        override fun onSuccess(result: ApiResponseBase<String?>?) {
                            if (result!!.success) {
                                EventBus.getDefault().post(RefreshConsultEvent())
                                EventBus.getDefault().post(RefreshInquiryOrderChildEvent())
                            }
                            ToastUtils.showShort(result.msg)
                        }

                        override fun onFailure(e: Throwable?) {}
                    })
                }
            })
        } else {
            tvEndReturnVisit!!.setVisibility(View.GONE)
        }

        GlideUtil.loadHeadImage(ivAvatar!!, data.patientHeadImg)
        // order status code to its label
        tvState?.setText(when (data.status) {
            0 -> "待开始"
            1 -> "进行中"
            2 -> "已取消"
            3 -> "已结束(未评价)"
            31 -> "已结束(已评价)"
            4 -> "待支付"
            41 -> "支付中"
            5 -> "已转诊"
            else -> "暂无数据"
        })
        // The labels read 就诊人, 手机号 and 就诊时间. The time is createTime formatted by
        // TimeHandleUtil.convertYMDHM.
        tvPatient?.setText("就诊人：" + data.itemName)
        tvPhone?.setText("手机号：" + data.itemPhone)
        tvDate?.setText("就诊时间：" + TimeHandleUtil.convertYMDHM(data.createTime))
        // This registers the adapter-wide item listener again on every bind, so the listener from
        // the row bound last wins. It uses that row's holder context, while the clicked record
        // arrives as t.
        setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClick<InquiryOrderRecordsItem> {
            override fun itemClick(position: Int, t: InquiryOrderRecordsItem) {
                InquiryDetailActivity.Companion.startActivity(holder.getContext(), 1, mType, t)
            }
        })
    }
}
