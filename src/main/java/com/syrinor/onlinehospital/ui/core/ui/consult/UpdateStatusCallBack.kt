/*
 * Handles the server reply to the finish request sent by ConfirmFinishCallback. On success it
 * posts RefreshConsultEvent so subscribers can reload, then closes the chat screen.
 */
package com.syrinor.onlinehospital.ui.core.ui.consult

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ToastUtils
import com.syrinor.onlinehospital.base.callback.XCallBack
import com.syrinor.onlinehospital.ui.core.ui.consult.event.RefreshConsultEvent
import com.syrinor.onlinehospital.ui.core.ui.consult.model.UpdateStatusModel
import org.greenrobot.eventbus.EventBus

/**
 * Summary:完成问诊回掉
 */
class UpdateStatusCallBack(private val activity: ChatOfflineActivity) : XCallBack {
    override fun success(result: String, msg: String?) {
        val model = GsonUtils.fromJson(result, UpdateStatusModel::class.java)
        // When success is false the screen stays open and no event is posted.
        if (model.success) {
            EventBus.getDefault().post(RefreshConsultEvent())
            activity.finish()
        }
        // Runs in both cases, so a rejected request still shows the server's msg.
        ToastUtils.showShort(model.msg)

    }

    /**
     * Failure is shown and the screen stays open.
     */
    override fun fail(reason: String?) {
        ToastUtils.showShort(reason)
    }
}
