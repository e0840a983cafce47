/*
 * Builds and shows the chat screen's overflow menu when its anchor view is clicked. The entries
 * depend on the activity's mIsOpen, mLastModel status and mCanApplyRefund. The popup dispatches on
 * the clicked entry's text: details opens InquiryDetailActivity, refund opens RefundDialog, and
 * finishing the consultation asks for confirmation before calling ConsultApi.updateStatus. A
 * successful update broadcasts RefreshConsultEvent on EventBus and closes the activity.
 */
package com.syrinor.onlinehospital.ui.core.ui.consult

import android.content.DialogInterface
import android.view.View
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ToastUtils
import com.syrinor.onlinehospital.base.adapter.BaseRecyclerAdapter
import com.syrinor.onlinehospital.base.callback.XCallBack
import com.syrinor.onlinehospital.ui.common.ui.InquiryDetailActivity
import com.syrinor.onlinehospital.ui.core.ui.consult.api.ConsultApi
import com.syrinor.onlinehospital.ui.core.ui.consult.event.RefreshConsultEvent
import com.syrinor.onlinehospital.ui.core.ui.consult.model.UpdateStatusModel
import com.syrinor.onlinehospital.util.DialogUtil
import com.syrinor.onlinehospital.view.ListPopWindow
import com.syrinor.onlinehospital.view.RefundDialog
import org.greenrobot.eventbus.EventBus

class NewChatMenuClickListener(private val activity: NewChatActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        // mMenuTitleList is an activity field reused on every click, so it is cleared first;
        // without this, entries would pile up on repeated clicks.
        activity.mMenuTitleList.clear()
        if (activity.mIsOpen) {
            activity.mMenuTitleList.add("详情")
        }
        // Finishing is offered only for status 1, 4 or 41. For example, status 4 adds the entry,
        // and status 2 does not. mLastModel must be non-null by the time the menu is tapped.
        if (activity.mLastModel!!.status == 1 || activity.mLastModel!!.status == 4 || activity.mLastModel!!.status == 41) {
            activity.mMenuTitleList.add("完成问诊")
        }
        if (activity.mCanApplyRefund) {
            activity.mMenuTitleList.add("申请退款")
        }

        val popupWindow = ListPopWindow(v.context)
        popupWindow.setData(activity.mMenuTitleList)
        popupWindow.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClick<String> {
            override fun itemClick(position: Int, text: String) {
                // The labels added above are also the dispatch keys, so any change to a label must
                // be made in both places.
                when (text) {
                    "详情" -> InquiryDetailActivity.startActivity(
                        v.context,
                        0,
                        activity.mType,
                        activity.mLastModel!!
                    )
                    "完成问诊" -> {
                        //完成问诊接口
                        DialogUtil.showConfirmationDialog(
                            v.context,
                            "确定",
                            "确定完成问诊吗？",
                            object : DialogUtil.OnConfirmCallback {
                                override fun onConfirm() {
                                    // The request uses mLastModel's id, which must be non-null
                                    // here.
                                    ConsultApi.updateStatus(
                                        activity.mLastModel?.id!!,
                                        object : XCallBack {
                                            override fun success(result: String, msg: String?) {
                                                val model = GsonUtils.fromJson(
                                                    result,
                                                    UpdateStatusModel::class.java
                                                )
                                                // Only a successful update refreshes other screens
                                                // and finishes the activity. The server message is
                                                // shown as a toast whether or not it succeeded.
                                                if (model.success) {
                                                    EventBus.getDefault()
                                                        .post(RefreshConsultEvent())
                                                    activity.finish()
                                                }
                                                ToastUtils.showShort(model.msg)
                                            }

                                            override fun fail(reason: String?) {
                                                // A null reason falls back to a generic failure
                                                // message.
                                                ToastUtils.showShort(reason ?: "操作失败")
                                            }
                                        })
                                }

                                override fun onCancel(dialog: DialogInterface?) {
                                }
                            })
                    }
                    "申请退款" -> RefundDialog.build(v.context, activity.mPayOrderId)
                }
                // The popup closes after any entry is chosen; the confirmation dialog and started
                // screens are shown separately from it.
                popupWindow.dismiss()
            }
        })
        // The menu opens just below the view that was clicked.
        popupWindow.showAsDropDown(v)
    }
}
