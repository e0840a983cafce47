/*
 * Shows a dialog with a text field for the refund reason, then on confirm sends the reason and the
 * pay order id through ConsultApi.refundOrder. Only a response whose success is true posts
 * RefundEvent on EventBus.
 */
package com.syrinor.onlinehospital.view

import android.content.Context
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.blankj.utilcode.util.ToastUtils
import com.syrinor.onlinehospital.R
import com.syrinor.onlinehospital.base.ApiResponseBase
import com.syrinor.onlinehospital.base.XHttpCallBack
import com.syrinor.onlinehospital.ui.core.ui.consult.api.ConsultApi
import com.syrinor.onlinehospital.ui.core.ui.consult.event.RefundEvent
import org.greenrobot.eventbus.EventBus

/**
 * Asks the reason of a refund and applies for it; the open screens hear RefundEvent.
 */
object RefundDialog {
    @JvmStatic
    fun build(context: Context, payOrderId: String?) {
        val etReason = EditText(context)
        etReason.hint = "请输入退款原因"
        val dialog = AlertDialog.Builder(context, R.style.DialogStyle).setTitle("申请退款").setView(etReason)
            .setNegativeButton("取消", null)
            .setPositiveButton("确定", null).show()
        // The positive listener is set after show(), because getButton has no button before then.
        // Replacing the builder's listener also keeps the dialog open when the reason is empty,
        // since the builder's own listener would dismiss it on any tap.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
            val reason = etReason.text.toString().trim()
            if (reason.isEmpty()) {
                ToastUtils.showShort("请输入退款原因")
                return@setOnClickListener
            }
            dialog.dismiss()
            // A null payOrderId is sent as an empty string.
            ConsultApi.refundOrder(payOrderId ?: "", reason, object : XHttpCallBack<ApiResponseBase<String>>() {
                override fun onSuccess(t: ApiResponseBase<String>?) {
                    // The server msg is shown as a toast whether or not success is true.
                    ToastUtils.showShort(t?.msg)
                    if (t?.success == true) EventBus.getDefault().post(RefundEvent())
                }

                override fun onFailure(e: Throwable?) {
                    ToastUtils.showShort("申请退款失败")
                }
            })
        }
    }
}
