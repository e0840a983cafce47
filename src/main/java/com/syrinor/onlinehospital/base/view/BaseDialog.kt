/*
 * Base for app dialogs: the subclass layout is inflated once at construction, and onCreate sets it
 * as content, sizes the window and applies the two cancel flags. initUI runs twice on the same
 * view, once in init and again in onCreate, so subclasses must tolerate repeated setup.
 */
package com.syrinor.onlinehospital.base.view

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager

import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.syrinor.onlinehospital.R

abstract class BaseDialog(
    var c: Context,
    var opt1: Boolean,
    var opt2: Boolean
) : Dialog(c, R.style.DialogTheme) {
    internal var view: View?


    init {
        this.view = LayoutInflater.from(c).inflate(getLayoutID(), null)
        initUI(this.view!!)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(this.view!!)
        val params = this.window?.attributes
        // The width is the screen minus a 20dp margin on each side; for example, a 1080px screen
        // at density 3 gives 1080 - 120 = 960px.
        params?.width = ScreenUtils.getScreenWidth() - SizeUtils.dp2px(40.0f)
        params?.height = WindowManager.LayoutParams.WRAP_CONTENT
        this.window?.attributes = params
        // opt1 governs the back key and opt2 touches outside the window.
        setCancelable(this.opt1)
        setCanceledOnTouchOutside(this.opt2)
        initUI(this.view!!)
    }

    open fun showDialog() {
        if (!this.isShowing) show()
    }

    open fun dismissDialog() {
        if (this.isShowing) dismiss()
    }

    abstract fun getLayoutID(): Int;

    abstract fun initUI(view: View)
}
