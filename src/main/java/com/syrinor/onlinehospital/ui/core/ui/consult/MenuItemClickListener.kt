/*
 * Acts on taps in the popup menu built by MoreClickListener, choosing by the item's text. Details
 * opens InquiryDetailActivity, finish asks for confirmation and continues in
 * ConfirmFinishCallback, and refund opens RefundDialog for mPayOrderId.
 */
package com.syrinor.onlinehospital.ui.core.ui.consult

import android.view.View
import com.syrinor.onlinehospital.base.adapter.BaseRecyclerAdapter
import com.syrinor.onlinehospital.ui.common.ui.InquiryDetailActivity
import com.syrinor.onlinehospital.util.DialogUtil
import com.syrinor.onlinehospital.view.ListPopWindow
import com.syrinor.onlinehospital.view.RefundDialog

/**
 * Summary:菜单项点击处理
 */
internal class MenuItemClickListener(
    private val activity: ChatOfflineActivity,
    private val view: View,
    private val listPop: ListPopWindow
) : BaseRecyclerAdapter.OnItemClick<String> {

    override fun itemClick(position: Int, item: String) {
        // The labels must match the strings MoreClickListener adds exactly; any other text only
        // closes the popup.
        if ("详情" == item) {
            // Throws NullPointerException when mLastModel is null, before any screen opens.
            InquiryDetailActivity.startActivity(
                view.context,
                0,
                activity.mType,
                activity.mLastModel ?: throw NullPointerException()
            )
        } else if ("完成问诊" == item) {
            DialogUtil.showConfirmationDialog(
                view.context,
                "确定",
                "确定完成问诊吗？",
                ConfirmFinishCallback(activity)
            )
        } else if ("申请退款" == item) {
            RefundDialog.build(view.context, activity.mPayOrderId)
        }
        // Runs after every branch, so the popup closes whatever was tapped.
        listPop.dismiss()
    }

}
