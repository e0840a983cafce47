/*
 * Shows the privacy policy page in a WebView inside a dialog built on BaseDialog. The confirm
 * button stores false under the "IsFirst_Privacy" key in SPUtils preferences and then dismisses.
 * Cancel only dismisses. The two setters return the dialog so calls can be chained.
 */
package com.syrinor.onlinehospital.view

import android.content.Context
import android.view.View
import android.webkit.WebView
import android.widget.TextView

import com.blankj.utilcode.util.SPUtils
import com.syrinor.onlinehospital.R
import com.syrinor.onlinehospital.base.view.BaseDialog

class PrivacyDialog(mContext: Context) : BaseDialog(mContext,false,false) {

    internal var tvMessage : TextView? = null
    internal var tvContent : TextView? = null
    internal var tvConfirm : TextView? = null
    internal var tvCancel : TextView? = null
    internal var webview : WebView? = null
    override fun getLayoutID(): Int {
       return R.layout.dialog_privacy
    }

    override fun initUI(view: View) {
        tvContent = view.findViewById(R.id.tv_content)
        tvConfirm = view.findViewById(R.id.tvConfirm)
        tvCancel = view.findViewById(R.id.tvCancel)

        webview = view.findViewById(R.id.webview)
        tvConfirm?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Only the confirm path writes this flag, so code that reads "IsFirst_Privacy" can
                // tell an accepted dialog from one that was just closed.
                SPUtils.getInstance().put("IsFirst_Privacy", false)
                dismiss()
            }
        })

        webview?.loadUrl("https://hospital.example/webplatform/appPages/privacyPolicy.html")
        // Cancel closes the dialog without touching the stored flag.
        tvCancel?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                dismiss()
            }
        })

    }

    /**
     * These setters reach the views through safe calls, so before initUI binds them they change
     * nothing and still return the dialog.
     */
    fun setHint(text : String) : PrivacyDialog{

        tvMessage?.setText(text)
        return this;
    }

    fun setConfirmText(text : String): PrivacyDialog {
        tvConfirm?.setText(text)
        return this
    }
}
