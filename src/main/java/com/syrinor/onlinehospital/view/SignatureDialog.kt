/*
 * Captures a handwritten signature in a dialog. onCreate removes the title, makes the background
 * transparent, inflates the layout, sizes the SignaturePad and sets the window animation. The
 * commit button passes the drawn bitmap and the id given at construction to OnSignatureListener,
 * then closes the dialog. The cancel button only clears the pad and leaves the dialog open.
 */
package com.syrinor.onlinehospital.view

import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatDialog

import com.blankj.utilcode.util.ScreenUtils
import com.syrinor.onlinehospital.R
import com.github.gcacace.signaturepad.views.SignaturePad

/**
 * 签名
 */
class SignatureDialog(id : Int, listener: OnSignatureListener, context: Context) : AppCompatDialog(context, R.style.dialogWindowTheme), View.OnClickListener {

    /**
     * Handed back unchanged with the bitmap, so one listener can tell several signature slots
     * apart.
     */
    var id = id; // 签名id
    var listener = listener

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initView()
        initData()
        window!!.setWindowAnimations(R.style.dialogWindowAnim) // 添加动画
    }

    private fun initView() {
        // Android requires this call before setContentView, so the order of these steps matters.
        requestWindowFeature(Window.FEATURE_NO_TITLE) //去除标题
        window!!.setBackgroundDrawableResource(android.R.color.transparent)
        val dir = LayoutInflater.from(context).inflate(R.layout.dialog_signature, null)
        setContentView(dir) //设置自定义布局
    }

    private fun initData() {
        // 设置画布的大小
        val lp = LinearLayout.LayoutParams(ScreenUtils.getScreenWidth() - 50, (ScreenUtils.getScreenWidth() - 50) / 3)
        // The width is the screen width minus 50 px and the height is a third of that. For
        // example, a 1080 px wide screen gives 1030 x 343 after integer division.
        val signaturePad = findViewById<SignaturePad>(R.id.signature_pad)
        signaturePad?.layoutParams = lp
        findViewById<TextView>(R.id.dialog_add_signature_commit_btn)?.setOnClickListener(this)
        findViewById<TextView>(R.id.dialog_add_signature_cancel_btn)?.setOnClickListener(this)
    }

    override fun onClick(view: View) {
        when(view.id) {
            R.id.dialog_add_signature_commit_btn -> { // 确定
                // The !! throws if the pad is not found or the bitmap is null; otherwise the
                // listener gets the bitmap before the dialog closes.
                listener?.signSuccess(findViewById<SignaturePad>(R.id.signature_pad)?.getSignatureBitmap()!!, id)
                dismiss()
            }
            // Despite its label, this button wipes the drawing so the user can sign again, and the
            // dialog stays open.
            R.id.dialog_add_signature_cancel_btn -> { // 取消
                findViewById<SignaturePad>(R.id.signature_pad)?.clear()
            }
        }
    }

    // 签名成功接口
    interface OnSignatureListener {
        fun signSuccess(signature: Bitmap, id : Int)
    }
}
