/*
 * Confirm handler for finishing a consultation: on confirm it sends the current consultation id to
 * ConsultApi.updateStatus, and UpdateStatusCallBack handles the reply.
 */
package com.syrinor.onlinehospital.ui.core.ui.consult

import android.content.DialogInterface
import com.syrinor.onlinehospital.ui.core.ui.consult.api.ConsultApi
import com.syrinor.onlinehospital.util.DialogUtil

/**
 * Summary:完成问诊
 */
class ConfirmFinishCallback(private val activity: ChatOfflineActivity) :
    DialogUtil.OnConfirmCallback {
    /**
     * Cancel does nothing; the dialog closes and no request is sent.
     */
    override fun onCancel(dialog: DialogInterface?) {
    }

    override fun onConfirm() {
        // Throws NullPointerException when mLastModel or its id is null, so no request goes out.
        ConsultApi.updateStatus(
            activity.mLastModel?.id ?: throw NullPointerException(),
            UpdateStatusCallBack(activity)
        )
    }
}
