/*
 * Reuses the dialog_hint layout to ask how a prescription should be submitted. It relabels the
 * three text views with fixed Chinese strings: a prompt to choose the submit type, "submit for
 * review" and "drafts". It also recolours tvConfirm with normal_text.
 */
package com.syrinor.onlinehospital.view

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.syrinor.onlinehospital.R
import com.syrinor.onlinehospital.base.view.BaseDialog

class PrescriptionSubmitDialog(mContext: Context) : BaseDialog(mContext, true, true) {
    internal var tvMessage: TextView? = null
    internal var tvConfirm: TextView? = null
    internal var tvCancel: TextView? = null

    override fun getLayoutID(): Int {
        return R.layout.dialog_hint
    }

    /**
     * No click listeners are attached here, not even on tvCancel. Actions come only from listeners
     * that callers set on the internal fields.
     */
    override fun initUI(view: View) {
        tvMessage = view.findViewById(R.id.tvMessage)
        tvConfirm = view.findViewById(R.id.tvConfirm)
        tvCancel = view.findViewById(R.id.tvCancel)
        tvConfirm?.setTextColor(ContextCompat.getColor(view.context, R.color.normal_text))

        tvMessage?.text = "请选择提交类型"
        tvConfirm?.text = "提交审核"
        tvCancel?.text = "草稿箱"
    }


}
