/*
 * Opens a CommonOpinionDialog from the clicked view's context; the view must be non-null.
 */
package com.syrinor.onlinehospital.ui.core.ui.consult

import android.view.View
import com.syrinor.onlinehospital.view.CommonOpinionDialog

object OpinionDialogListener : View.OnClickListener {
    override fun onClick(v: View?) {
        CommonOpinionDialog(v!!.context).show()
    }
}
