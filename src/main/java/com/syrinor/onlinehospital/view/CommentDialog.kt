/*
 * Shows a full-width comment box pinned to the bottom of the screen for the moment identified by
 * mID, and sends the typed text through MomentsApi.commentMoments when tvCommit is tapped. The
 * soft keyboard is opened shortly after show(). The dialog closes either on commit or on any touch
 * outside rlEditText. Both ways of closing set llCommentLike back to VISIBLE, hide the keyboard
 * and call dismissDialog().
 */
package com.syrinor.onlinehospital.view

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Handler
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.ToastUtils
import com.syrinor.onlinehospital.R
import com.syrinor.onlinehospital.base.callback.XCallBack
import com.syrinor.onlinehospital.base.view.BaseDialog
import com.syrinor.onlinehospital.ui.core.ui.moments.api.MomentsApi
import com.syrinor.onlinehospital.util.EventUtil
import com.syrinor.onlinehospital.util.TouchUtil

/**
 * llCommentLike belongs to the caller; this dialog only sets it back to VISIBLE each time it
 * closes.
 */
class CommentDialog(var mContext: Activity, var llCommentLike: LinearLayout, var mID:String) : BaseDialog(mContext, true, true) {
    var rlEditText: RelativeLayout? = null
    var etComment: EditText? = null
    var tvCommit: TextView? = null



    override fun getLayoutID(): Int {
        return R.layout.dialog_comment
    }

    @SuppressLint("CheckResult")
    override fun initUI(view: View) {
        // The window width is set to the full screen width and its height wraps the content.
        // Because the gravity is BOTTOM, the input sits just above the keyboard, and the
        // background is dimmed to 30%.
        val params = window?.attributes
        params?.width = ScreenUtils.getScreenWidth()
        params?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window?.attributes = params
        window?.setGravity(Gravity.BOTTOM)
        window?.setDimAmount(0.3f)

        rlEditText = findViewById(R.id.rlEditText)
        etComment = findViewById(R.id.etComment)
        tvCommit = findViewById(R.id.tvCommit)

        // The EditText is made focusable, including in touch mode, and takes focus before the
        // keyboard is requested, so the later showSoftInput has a target to attach to.
        etComment?.isFocusable = true
        etComment?.isFocusableInTouchMode = true
        etComment?.requestFocus()



        tvCommit?.setOnClickListener{
            MomentsApi.commentMoments(mID,etComment?.text.toString(),object : XCallBack {
                override fun success(result: String, msg: String?) {
                    ToastUtils.showShort(msg)
                    // On success the field is cleared and a MomentsCommentCountEvent is posted, so
                    // subscribers can refresh comment counts.
                    etComment!!.setText("")
                    EventUtil.post(EventUtil.MomentsCommentCountEvent())
                }
                override fun fail(reason: String?) {
                    ToastUtils.showShort(reason)
                }
            })
            // These steps run right after the request is issued and do not wait for success or
            // fail.
            llCommentLike.visibility = View.VISIBLE
            KeyboardUtils.hideSoftInput(etComment!!)
            dismissDialog()
        }


    }

    @SuppressLint("CheckResult")
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Raw screen coordinates are used, so any touch landing outside rlEditText closes the
        // dialog; the event is still passed on to super afterwards.
        if (!TouchUtil.isPressInView(rlEditText, ev.rawX.toInt(), ev.rawY.toInt())) {
            llCommentLike.visibility =View.VISIBLE
            KeyboardUtils.hideSoftInput(etComment!!)
            dismissDialog()
        }
        return super.dispatchTouchEvent(ev)
    }


    /**
     * The request to show the keyboard is posted to run after super.show(), so the dialog window
     * already exists when it runs.
     */
    override fun show() {
        super.show()
        //延迟100毫秒
        Handler().postDelayed({ KeyboardUtils.showSoftInput(etComment!!) }, 100)
    }
}
