/*
 * Shared click handler that only toasts that voice input is unavailable outside an active
 * consultation.
 */
package com.syrinor.onlinehospital.ui.core.ui.consult

import android.view.View
import android.view.View.OnClickListener
import com.blankj.utilcode.util.ToastUtils

object VoiceDisabledClickListener : OnClickListener {
    override fun onClick(view: View) {
        ToastUtils.showShort("当前问诊不在进行中，不能输入语音！")
    }
}
