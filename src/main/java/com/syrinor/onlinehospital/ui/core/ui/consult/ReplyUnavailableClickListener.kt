/*
 * Stateless handler for the quick-reply control when the consultation is not active; it only shows
 * a toast.
 */
package com.syrinor.onlinehospital.ui.core.ui.consult

import android.view.View
import com.blankj.utilcode.util.ToastUtils

/**
 * Summary:不可回复时调用
 */
object ReplyUnavailableClickListener : View.OnClickListener {
    override fun onClick(p0: View?) {
        ToastUtils.showShort("当前问诊不在进行中，不能快捷回复！")
    }

}
