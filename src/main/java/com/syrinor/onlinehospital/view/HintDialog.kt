/*
 * A hint dialog built on dialog_hint in which tvCancel just dismisses. setHint and setConfirmText
 * return the dialog so calls can be chained; tvConfirm gets no listener here and stays internal
 * for callers in the module.
 */
package com.syrinor.onlinehospital.view

import android.content.Context
import android.view.View
import android.widget.TextView
import com.syrinor.onlinehospital.R
import com.syrinor.onlinehospital.base.view.BaseDialog

class HintDialog(mContext: Context) : BaseDialog(mContext, false, false) {
    internal var tvMessage: TextView? = null
    internal var tvConfirm: TextView? = null
    internal var tvCancel: TextView? = null

    override fun getLayoutID(): Int {
        return R.layout.dialog_hint
    }

    override fun initUI(view: View) {
        tvMessage = view.findViewById(R.id.tvMessage)
        tvConfirm = view.findViewById(R.id.tvConfirm)
        tvCancel = view.findViewById(R.id.tvCancel)
        tvCancel?.setOnClickListener { dismiss() }
    }

    /**
     * If tvMessage has not been bound by initUI yet, the text is silently dropped but the dialog
     * is still returned.
     */
    fun setHint(text: String): HintDialog {
        if (tvMessage != null) {
            tvMessage!!.text = text
        }
        return this
    }

    /**
     * Follows the same rule as setHint: it does nothing until tvConfirm is bound.
     */
    fun setConfirmText(text: String): HintDialog {
        if (tvConfirm != null) {
            tvConfirm!!.text = text
        }
        return this
    }
}
