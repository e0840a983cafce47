/*
 * Shows a voice-recording indicator dialog. A caller opens it with showDialog, switches between
 * onVoice (recording panel with a white hint) and setRecall (cancel panel with a red hint) as the
 * finger moves, and closes it with dismissDialog. showDialog also starts a CountDownTimer that
 * limits recording to about sixty seconds, updating a countdown label every second. When the timer
 * runs out it shows a toast, closes the dialog and notifies the Callback. The timer field is
 * shared state that release cancels and clears, so showing or dismissing again stops any earlier
 * countdown.
 */
package com.syrinor.onlinehospital.view

import android.content.Context
import android.os.CountDownTimer
import android.view.View
import android.view.WindowManager
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.blankj.utilcode.util.ToastUtils
import com.syrinor.onlinehospital.R
import com.syrinor.onlinehospital.base.view.BaseDialog

class RecordDialog( mContext: Context) :
    BaseDialog(mContext,false,false) {

    private var rlRecording: RelativeLayout? = null
    private var rlRecall: RelativeLayout? = null
    private var tvHint: TextView? = null
    var timer: CountDownTimer? = null
    var mContext: Context = mContext
    var mIsDismiss: Boolean = false
    //callback回调
    var mCallback: Callback? = null

    override fun getLayoutID(): Int {
        return R.layout.dialog_record
    }

    /**
     * Sets the window to wrap its content, then binds the panels and hint. setRecall, onVoice and
     * showDialog use these views with !!, so initUI must run before any of them.
     */
    override fun initUI(view: View) {
        val params = getWindow()?.getAttributes()
        params?.width = WindowManager.LayoutParams.WRAP_CONTENT
        params?.height = WindowManager.LayoutParams.WRAP_CONTENT
        getWindow()?.setAttributes(params)
        rlRecording = view.findViewById(R.id.rlRecording) as RelativeLayout?
        rlRecall = view.findViewById(R.id.rlRecall) as RelativeLayout?
        tvHint = view.findViewById(R.id.tvHint) as TextView?

    }

    /**
     * Cancels and drops the timer. When no timer exists it does nothing, so showDialog,
     * dismissDialog and onFinish can all call it.
     */
    fun release() {

        if (null != timer) {
            timer!!.cancel()
            timer = null
        }
    }

    fun setRecall() {

        rlRecording!!.setVisibility(View.GONE)
        rlRecall!!.setVisibility(View.VISIBLE)
        tvHint!!.setText("松开手指，取消发送")
        tvHint!!.setTextColor(
            ContextCompat.getColor(
                    mContext,
                    R.color.red
            )
        )

    }

    fun onVoice() {

        rlRecording!!.setVisibility(View.VISIBLE)
        rlRecall!!.setVisibility(View.GONE)
        tvHint!!.setText("手指上划，取消发送")
        tvHint!!.setTextColor(
            ContextCompat.getColor(
                    mContext,
                    R.color.white
            )
        )

    }

    override fun showDialog() {
        super.showDialog()
        rlRecording!!.setVisibility(View.VISIBLE)
        rlRecall!!.setVisibility(View.GONE)
        tvHint!!.setText("手指上划，取消发送")
        tvHint!!.setTextColor(
            ContextCompat.getColor(
                    mContext,
                    R.color.white
            )
        )
        //倒计时 60秒隐藏
        release()
        // A 61000 ms total with 1000 ms ticks makes the first tick land just under 61000 ms left.
        // Integer division then shows 60 seconds, and the label counts down from there.
        timer = object : CountDownTimer(60 * 1000 + 1000, 1000) {

            override fun onTick(millisUntilFinished: Long) {

                // The countdown label is looked up on each tick instead of being bound in initUI.
                val view = findViewById<TextView>(R.id.tv_count_down)
                view.text = "${millisUntilFinished / 1000}秒后停止录音"
            }

            // The dialog closes before the callback runs, so the caller can stop recording. If no
            // callback is set, the dialog still closes.
            override fun onFinish() {
                ToastUtils.showShort("录音时长最长60秒")
                dismissDialog()
                if (mCallback != null) {
                    mCallback?.onDismissDialog()
                    release()
                }
            }
        }
        timer!!.start()
    }


    /**
     * In this class only the timer's onFinish calls this, never a manual dismissDialog.
     */
    interface Callback {
        fun onDismissDialog()
    }

    fun setOnDismissDialogCallback(callback: Callback) {
        this.mCallback = callback
    }

    /**
     * Also cancels the countdown, so a dialog closed early never fires onFinish later.
     */
    override fun dismissDialog() {
        super.dismissDialog()
        release()
    }

}
