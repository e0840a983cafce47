/*
 * Defines the app's event types, all but two of which extend MessageEvent, and thin wrappers that
 * send them on the default EventBus. Subscribers elsewhere are chosen by event class, so each
 * class here acts as its own channel. Its fields are the payload the receiver reads.
 */
package com.syrinor.onlinehospital.util

import com.syrinor.onlinehospital.base.event.MessageEvent
import com.syrinor.onlinehospital.ui.common.ui.model.OnMessage
import com.syrinor.onlinehospital.ui.core.ui.prescription.model.DiagnosisListRecordsItem
import com.syrinor.onlinehospital.ui.core.ui.prescription.model.EditDetailModel
import com.syrinor.onlinehospital.ui.core.ui.prescription.model.MedicineRecordsItem
import com.syrinor.onlinehospital.ui.core.ui.prescription.model.SuggestListRecordsItem
import com.syrinor.onlinehospital.ui.core.ui.prescription.model.TMCTreeModelData
import com.syrinor.onlinehospital.ui.core.ui.user.model.InquiryOrderRecordsItem
import com.tencent.trtc.TRTCCloud

import org.greenrobot.eventbus.EventBus

object EventUtil {

    /**
     * Delivers only to subscribers registered at the moment of posting; postSticky also keeps the
     * latest event of its class, so a subscriber that registers later still receives it.
     */
    fun post(event: MessageEvent) = EventBus.getDefault().post(event)
    fun postSticky(event: MessageEvent) = EventBus.getDefault().postSticky(event)

    class MomentsFeedsRefresh: MessageEvent()
    class MomentsDetailRefreshEvent : MessageEvent()
    class MomentsCommentCountEvent : MessageEvent()
    /**
     * Carries the list index of a feed item together with its updated like flag and its like and
     * comment counts.
     */
    class MomentsItemRefreshEvent(var position: Int, var like: Boolean, var likeCount: Int, var commentCount: Int) : MessageEvent()
    class RefreshAllMessage : MessageEvent()
    class SendMessage(var message: OnMessage) : MessageEvent()
    class RefreshFeedsEvent(val type: Int?) : MessageEvent()
    class InquiryDoneEvent(val type: Int?) : MessageEvent()
    // 选择诊断
    class SelectDiagnosis(val data: DiagnosisListRecordsItem) : MessageEvent()
    class NewSelectDiagnosis(val code: String, val name: String, val type: Int) : MessageEvent()
    // 选择建议
    class SelectSuggest(val data: SuggestListRecordsItem) : MessageEvent()
    class SelectMedicine(val data: MedicineRecordsItem, val stock: Double) : MessageEvent()
    class SelectTMC(val data: TMCTreeModelData) : MessageEvent()
    class NewSelectTMC(val title: String, val code: String, val type: Int) : MessageEvent()
    class RefreshPrescription(val isEdit: Boolean, val data: EditDetailModel.RecipeItem?) : MessageEvent()
    class AddHistoryPrescription(val isEdit: Boolean, val data: EditDetailModel.RecipeItem?) : MessageEvent()
    class DeletePrescription(val position: Int, val id: String) : MessageEvent()
    class RefreshPrescriptionDetail(val state: Int): MessageEvent()
    // 视频会诊
    class VideoParams(val roomId: Int, val model: InquiryOrderRecordsItem?) : MessageEvent()
    /**
     * Passes the live TRTCCloud object itself, so the receiver works on the same room instance.
     */
    class VideoUserEnter(var trtcCloud: TRTCCloud, val userId: String) : MessageEvent()
    class VideoExitRoom: MessageEvent()
    class VideoOperate(val type: Int) : MessageEvent()

    /**
     * Neither this class nor ReadMessageEvent extends MessageEvent, so neither can be passed to
     * post or postSticky above.
     */
    class OpenBackgroundEvent

    class ReadMessageEvent(var id: String)
}
