/*
 * Stateless handler for the image upload control when the consultation is not active; it only
 * shows a toast.
 */
package com.syrinor.onlinehospital.ui.core.ui.consult

import android.view.View
import com.blankj.utilcode.util.ToastUtils

/**
 * Summary:上传不可点击时
 */
object UploadUnavailableClickListener : View.OnClickListener {
    override fun onClick(p0: View?) {
        ToastUtils.showShort("当前问诊不在进行中，不能上传图片！")
    }
}
