package com.syrinor.onlinehospital.ui.core.ui.consult

import android.view.View
import com.syrinor.onlinehospital.view.CommonOpinionDialog

/**
 * Summary:常用语
 */
object OpinionDialogClickListener : View.OnClickListener {
    /**
     * Each click opens a new common-phrases dialog with the clicked view's context.
     */
    override fun onClick(p0: View) {
        CommonOpinionDialog(p0.context).show()
    }
}
