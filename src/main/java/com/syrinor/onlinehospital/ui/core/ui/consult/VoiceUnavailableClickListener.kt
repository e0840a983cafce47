/*
 * Stateless handler for the voice input control when the consultation is not active; it only shows
 * a toast.
 */
package com.syrinor.onlinehospital.ui.core.ui.consult

import android.view.View
import com.blankj.utilcode.util.ToastUtils

/**
 * Summary:语音不可点时
 */
object VoiceUnavailableClickListener : View.OnClickListener {
    override fun onClick(p0: View?) {
        ToastUtils.showShort("当前问诊不在进行中，不能输入语音！")
    }
}
