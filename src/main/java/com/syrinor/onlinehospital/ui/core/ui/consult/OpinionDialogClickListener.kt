/*
 * Opens a new CommonOpinionDialog from the clicked view's context; one shared object serves every
 * view.
 */
package com.syrinor.onlinehospital.ui.core.ui.consult

import android.view.View
import android.view.View.OnClickListener
import com.syrinor.onlinehospital.view.CommonOpinionDialog

object OpinionDialogClickListener : OnClickListener {
    override fun onClick(view: View) {
        val dialog = CommonOpinionDialog(view.context)
        dialog.show()
    }
}
