/*
 * Binds each video inquiry order record to a row of item_video, showing patient, room, booked time
 * span and a status label, and sets two action buttons from the record's status. convert fills the
 * row and wires the clicks, and switchState sets the buttons' text and visibility. The accept
 * button either accepts the order on the server or re-enters an order already in progress; both
 * paths go through callPermission, which opens VideoActivity once permissions are granted. The
 * finish button asks for confirmation, then updateStatus sends status 3 and posts
 * RefreshVideoEvent.
 */
package com.syrinor.onlinehospital.ui.core.ui.video.adapter

import android.content.Context
import android.content.DialogInterface
import android.os.Build
import android.view.View
import android.widget.TextView

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.syrinor.onlinehospital.R
import com.syrinor.onlinehospital.base.ApiResponseBase
import com.syrinor.onlinehospital.base.XHttpCallBack
import com.syrinor.onlinehospital.base.adapter.BaseRecyclerAdapter
import com.syrinor.onlinehospital.base.adapter.BaseViewHolder
import com.syrinor.onlinehospital.base.callback.PermissionCallBack
import com.syrinor.onlinehospital.base.view.CircleImageView
import com.syrinor.onlinehospital.ui.common.ui.InquiryDetailActivity
import com.syrinor.onlinehospital.ui.core.ui.consult.model.VideoBean
import com.syrinor.onlinehospital.ui.core.ui.user.model.InquiryOrderRecordsItem
import com.syrinor.onlinehospital.ui.core.ui.video.VideoActivity
import com.syrinor.onlinehospital.ui.core.ui.video.api.VideoApi
import com.syrinor.onlinehospital.ui.core.ui.video.event.RefreshVideoEvent
import com.syrinor.onlinehospital.util.DateUtil
import com.syrinor.onlinehospital.util.DialogUtil
import com.syrinor.onlinehospital.util.GlideUtil
import com.syrinor.onlinehospital.util.PermissionCustomUtil

import org.greenrobot.eventbus.EventBus

class VideoAdapter(var mContext: Context, mData: ArrayList<InquiryOrderRecordsItem>) :
    BaseRecyclerAdapter<InquiryOrderRecordsItem>(mContext, mData, R.layout.item_video) {
    /**
     * These are overwritten on every convert call, so between binds they point at the most
     * recently bound row; switchState uses tvAccepts and tvDone as its defaults.
     */
    internal var ivAvatar: CircleImageView? = null
    internal var tvName: TextView? = null
    internal var tvState: TextView? = null
    internal var tvRoom: TextView? = null
    internal var tvTime: TextView? = null
    internal var tvPrescription: TextView? = null
    internal var tvAccepts: TextView? = null
    internal var tvDone: TextView? = null

    override fun convert(holder: BaseViewHolder, position: Int, data: InquiryOrderRecordsItem) {
        ivAvatar = holder.getView(R.id.ivAvatar)
        tvName = holder.getView(R.id.tvName)
        tvState = holder.getView(R.id.tvState)
        tvRoom = holder.getView(R.id.tvRoom)
        tvTime = holder.getView(R.id.tvTime)
        tvPrescription = holder.getView(R.id.tvPrescription)
        tvAccepts = holder.getView(R.id.tvAccepts)
        tvDone = holder.getView(R.id.tvDone)
        GlideUtil.loadHeadImage(ivAvatar!!, data.patientHeadImg)
        tvName?.text = data.patientName
        tvRoom?.text = "虚拟诊室：${data.vedioRoomId}号"
        // Drops the last three characters of each booking time, so a value ending "hh:mm:ss" shows
        // as "hh:mm"; each string needs at least three characters, or substring throws.
        tvTime?.text =
            "从 ${data.bookStartTime.substring(
                0,
                data.bookStartTime.length - 3
            )} 至 ${data.bookEndTime.substring(
                0,
                data.bookEndTime.length - 3
            )}"
        // Statuses 0, 1, 2, 3 and 31 each get their own label; any other value shows the fallback
        // label.
        tvState?.text = when (data.status) {
            0 -> {
                "待开始"
            }
            1 -> {
                "进行中"
            }
            2 -> {
                "已取消"
            }
            3 -> {
                "已结束(未评价)"
            }
            31 -> {
                "已结束(已评价)"
            }
            else -> {
                "暂无数据"
            }
        }
        // Called right after the fields are reassigned, so the default arguments are this row's
        // buttons.
        switchState(data.status)
        // Reads the data.status captured at bind time; for any status other than 0 or 1 a tap does
        // nothing.
        tvAccepts?.setOnClickListener {
            if (data.status == 0) {
                VideoApi.receiveVedioAsk(data.id, object : XHttpCallBack<ApiResponseBase<VideoBean>>() {
                    override fun onSuccess(result: ApiResponseBase<VideoBean>?) {
                        // A null result throws here. The server message is toasted either way, but
                        // permissions and the room are reached only on success.
                        if (result!!.success) {
                            callPermission(data)
                        }
                        ToastUtils.showShort(result.msg)

                    }

                    override fun onFailure(e: Throwable?) {
                        ToastUtils.showShort(e?.message ?: "接诊失败")
                    }

                })
            } else if (data.status == 1) {
                // When the check returns true the room is entered again; otherwise a toast says
                // the inquiry has ended.
                val result = DateUtil.getDiffNowDate(data.endTime)
                LogUtils.e(data.endTime)
                LogUtils.e("result ${result}")
                if (result) {
                    callPermission(data)
                } else {
                    ToastUtils.showShort("问诊已结束！")
                }
            }

        }

        // Local copies pin this row's buttons, because later binds reassign the fields before the
        // dialog may be confirmed.
        val rowAccepts = tvAccepts
        val rowDone = tvDone
        tvDone?.setOnClickListener {
            DialogUtil.showConfirmationDialog(it.context, "确定", "您确认要完成视频问诊的操作？", object : DialogUtil.OnConfirmCallback {
                override fun onConfirm() {
                    // On success, status 3 makes switchState hide both buttons of this row.
                    updateStatus(data, 3, rowAccepts, rowDone)
                }

                override fun onCancel(dialog: DialogInterface?) {

                }

            })
        }

        setOnItemClickListener(object : OnItemClick<InquiryOrderRecordsItem> {
            override fun itemClick(position: Int, t: InquiryOrderRecordsItem) {
                // Passes the clicked item t, not the data captured for this row.
                InquiryDetailActivity.startActivity(
                    holder.context,
                    0,
                    2,
                    t
                )
            }

        })
    }

    /**
     * The buttons change only when the server reports success. RefreshVideoEvent is posted
     * whenever a response arrives. A failed request is ignored. accepts and done are the buttons of
     * the row that asked, which may no longer be the last row bound.
     */
    fun updateStatus(data: InquiryOrderRecordsItem, status: Int, accepts: TextView?, done: TextView?) {
        VideoApi.updateStatus(data.id, status, object : XHttpCallBack<ApiResponseBase<VideoBean>>() {
            override fun onSuccess(result: ApiResponseBase<VideoBean>?) {
                if (result!!.success) {
                    switchState(status, accepts, done)
                }
                ToastUtils.showShort(result.msg)
                //发个event 同步视频问诊信息 更新面板信息
                EventBus.getDefault().post(RefreshVideoEvent())
            }

            override fun onFailure(e: Throwable?) {

            }

        })
    }

    /**
     * Requests the overlay permission first, and only after it succeeds asks for the microphone
     * and camera groups; VideoActivity opens only when both succeed. Below API 23 nothing happens.
     */
    fun callPermission(data: InquiryOrderRecordsItem) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PermissionCustomUtil.callDrawOverlays(object :
                PermissionCallBack {
                override fun success() {
                    PermissionCustomUtil.call2(
                        "android.permission-group.MICROPHONE",
                        "android.permission-group.CAMERA",
                        object : PermissionCallBack {
                            override fun success() {
                                VideoActivity.actionStart(
                                    mContext,
                                    data.vedioRoomId,
                                    data,
                                    data.canApplyRefund,
                                    data.payOrderId
                                )
                            }

                        })
                }
            })

        }

    }

    /**
     * Status 0 shows only the accept button; status 1 relabels it to enter the room and also shows
     * the finish button; statuses 2, 3 and 31 hide both; any other value changes nothing.
     */
    fun switchState(status: Int, accepts: TextView? = tvAccepts, done: TextView? = tvDone) {
        when (status) {
            0 -> {
                accepts?.text = "接诊"
                accepts?.visibility = View.VISIBLE
                done?.visibility = View.GONE
            }
            1 -> {
                accepts?.text = "进入房间"
                done?.visibility = View.VISIBLE
                accepts?.visibility = View.VISIBLE
            }
            2 -> {
                done?.visibility = View.GONE
                accepts?.visibility = View.GONE
            }
            3 -> {
                done?.visibility = View.GONE
                accepts?.visibility = View.GONE
            }
            31 -> {
                done?.visibility = View.GONE
                accepts?.visibility = View.GONE
            }
        }
    }
}
