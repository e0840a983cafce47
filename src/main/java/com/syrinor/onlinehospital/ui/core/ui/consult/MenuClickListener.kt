/*
 * Builds and shows a drop-down menu for ChatActivity whose entries depend on the activity's state:
 * details when mIsOpen is set, completing the consultation when status is 1, 4 or 41, and a refund
 * when mCanApplyRefund is set. A tapped entry is matched by its label text, so the labels added
 * and the labels compared must stay identical. Completing goes through a confirmation dialog and
 * then ConsultApi.updateStatus.
 */
package com.syrinor.onlinehospital.ui.core.ui.consult

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.view.View
import android.view.View.OnClickListener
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

class MenuClickListener internal constructor(private val activity: ChatActivity) :
	OnClickListener {
	override fun onClick(view: View) {
		// mMenuTitleList lives on the activity and is reused on every tap, so it is cleared first
		// to stop entries piling up.
		activity.mMenuTitleList.clear()
		if (activity.mIsOpen) {
			activity.mMenuTitleList.add("详情")
		}
		// mLastModel must already be set when the menu button is tapped.
		if (activity.mLastModel!!.status == 1 || activity.mLastModel!!.status == 4 || activity.mLastModel!!.status == 41) {
			activity.mMenuTitleList.add("完成问诊")
		}
		if (activity.mCanApplyRefund) {
			activity.mMenuTitleList.add("申请退款")
		}
		val listPop = ListPopWindow(view.context)
		listPop.setData(activity.mMenuTitleList)
		listPop.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClick<String> {
			@SuppressLint("CheckResult")
			override fun itemClick(position: Int, text: String) {
				if ("详情" == text) {
					InquiryDetailActivity.startActivity(
						view.context, 0, activity.mType, activity.mLastModel!!
					)
				} else if ("完成问诊" == text) {
					// No request is sent until the user confirms, and onCancel does nothing here.
					DialogUtil.showConfirmationDialog(
						view.context, "确定", "确定完成问诊吗？",
						object : DialogUtil.OnConfirmCallback {
							override fun onCancel(dialog: DialogInterface) {}

							override fun onConfirm() {
								ConsultApi.updateStatus(
									activity.mLastModel?.id!!,
									object : XCallBack {
										override fun success(result: String, msg: String?) {
											val model = GsonUtils.fromJson(result, UpdateStatusModel::class.java)
											// On success, other screens are told to refresh and
											// the chat closes. The server msg is toasted either
											// way; failures are toasted as well.
											if (model.success) {
												EventBus.getDefault().post(RefreshConsultEvent())
												activity.finish()
											}
											ToastUtils.showShort(model.msg)
										}

										override fun fail(reason: String?) {
											// On failure the chat stays open and only the reason
											// is toasted.
											ToastUtils.showShort(reason)
										}
									})
							}
						})

				} else if ("申请退款" == text) {
					// The refund uses mPayOrderId rather than mLastModel.
					RefundDialog.build(view.context, activity.mPayOrderId)
				}
				// The popup is dismissed after any entry, including those that open a dialog or
				// another screen.
				listPop.dismiss()
			}
		})
		listPop.showAsDropDown(view)
	}
}
