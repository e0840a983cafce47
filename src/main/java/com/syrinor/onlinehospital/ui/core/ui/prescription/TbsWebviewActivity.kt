/*
 * Opens a web page in an in-app WebView, with the URL and title passed in as intent extras by
 * actionStart. getIntentData reads both extras before initUI uses them, and missing values become
 * empty strings.
 */
package com.syrinor.onlinehospital.ui.core.ui.prescription

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import com.syrinor.onlinehospital.R
import com.syrinor.onlinehospital.base.BaseActivity

/**
 * 查看签署文件: shows the signed prescription file at the given URL in a WebView.
 */
class TbsWebviewActivity : BaseActivity() {
    companion object {
        const val KEY_URL = "KEY_URL"
        const val KEY_TITLE = "KEY_TITLE"
        fun actionStart(context: Context, url: String, title: String) {
            val intent = Intent(context, TbsWebviewActivity::class.java)
            intent.putExtra(KEY_URL, url)
            intent.putExtra(KEY_TITLE, title)
            context.startActivity(intent)
        }
    }

    var mUrl = ""
    var mTitle = ""

    override fun contentLayoutID() = R.layout.activity_tbs_webview

    override fun getIntentData(extras: Bundle?) {
        // A missing bundle or extra gives an empty string, never null.
        mUrl = extras?.getString(KEY_URL) ?: ""
        mTitle = extras?.getString(KEY_TITLE) ?: ""
    }

    override fun initUI() {
        // The title bar text is left empty, and mTitle is passed to SetShowLeftTextClick instead.
        bindTitle("")
        SetShowLeftTextClick(mTitle)
        val webView = findViewById<WebView>(R.id.webView)
        // the file opens inside this screen rather than in a browser
        webView.webViewClient = WebViewClient()
        webView.loadUrl(mUrl)
    }

    override fun initCallback() {
    }
}
