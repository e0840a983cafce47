/*
 * Shows a toast refusing quick replies while the consultation is not in progress.
 */
package com.syrinor.onlinehospital.ui.core.ui.consult

import android.view.View
import com.blankj.utilcode.util.ToastUtils

object QuickReplyBlockedListener : View.OnClickListener {
    override fun onClick(v: View?) {
        ToastUtils.showShort("当前问诊不在进行中，不能快捷回复！")
    }
}
