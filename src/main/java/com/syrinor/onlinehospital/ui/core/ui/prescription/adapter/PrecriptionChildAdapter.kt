/*
 * Binds prescription records to the list item layout: the type, a status label, the time, the
 * number, the doctor and the patient, plus a cancel or return reason shown only for the matching
 * status. Each bind also registers an item-click listener that opens PrescriptionDetailActivity
 * with an edit flag and the patient ids. When a record lacks those ids, they come from mLastModel,
 * so callers set it through setLastModel before rows can be clicked.
 */
package com.syrinor.onlinehospital.ui.core.ui.prescription.adapter

import android.content.Context
import android.view.View
import android.widget.TextView

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ObjectUtils
import com.syrinor.onlinehospital.R
import com.syrinor.onlinehospital.base.adapter.BaseRecyclerAdapter
import com.syrinor.onlinehospital.base.adapter.BaseViewHolder
import com.syrinor.onlinehospital.ui.common.ui.PrescriptionDetailActivity
import com.syrinor.onlinehospital.ui.core.ui.prescription.model.PrescriptionListRecordsItem
import com.syrinor.onlinehospital.ui.core.ui.user.model.InquiryOrderRecordsItem

class PrecriptionChildAdapter(var mContext: Context, var mData: MutableList<PrescriptionListRecordsItem>) :
    BaseRecyclerAdapter<PrescriptionListRecordsItem>(mContext,mData,R.layout.item_prescription_list) {
    /**
     * Fallback source of patient ids for records that carry none; it stays null until setLastModel
     * is called.
     */
    var mLastModel:InquiryOrderRecordsItem ?=null
    override fun convert(holder: BaseViewHolder, position: Int, data: PrescriptionListRecordsItem) {
        val tvNum = holder.getView<TextView>(R.id.tvNum)
        val tvState = holder.getView<TextView>(R.id.tvState)
        val tvDoctor = holder.getView<TextView>(R.id.tvDoctor)
        val tvPatient = holder.getView<TextView>(R.id.tvPatient)
        val tvTime = holder.getView<TextView>(R.id.tvTime)
        val tvType = holder.getView<TextView>(R.id.tvType)
        val tvCancelReason = holder.getView<TextView>(R.id.tvCancelReason)
        val tvAuditRes = holder.getView<TextView>(R.id.tvAuditRes)
        // Only recipeType 1 is labelled western medicine; every other value, 0 or null included,
        // is labelled Chinese medicine.
        if (data.recipeType==1){
            tvType?.text = "处方类型：西药"
        }else{
            tvType?.text = "处方类型：中药"
        }
        // Status codes become labels (-1 cancelled, -2 returned, 0 to 5 the normal stages), and
        // any other code shows the no-data label.
        tvState!!.text =  when(data.status){
            -1 -> "取消"
            0 -> "暂存"
            1 -> "待审核"
            2 ->"已审核"
            3->"已收费"
            4->"已完成"
            5->"流转中"
            -2->"退回"
            else ->"暂无数据"
        }

        tvTime?.text = "开处方时间："+data.times
        tvNum?.text = data.recipeNum
        tvDoctor?.text = "开方医生："+data.doctorName
        tvPatient?.text = "就诊人："+data.name
        // Visibility is set in both branches, so a recycled row never keeps a cancel reason from
        // an earlier item; the reason shows only for status -1 with a non-empty text.
        if (data.status==-1 && ObjectUtils.isNotEmpty(data.cancelReason))
        {
            tvCancelReason!!.visibility = View.VISIBLE
            tvCancelReason.text = "取消原因："+data.cancelReason
        }else{
            tvCancelReason!!.visibility = View.GONE
        }
        // Works the same way for returned records: only status -2 with a non-empty auditRes shows
        // the return reason.
        if (data.status==-2 && ObjectUtils.isNotEmpty(data.auditRes))
        {
            tvAuditRes!!.visibility = View.VISIBLE
            tvAuditRes.text = "退回原因："+data.auditRes
        }else{
            tvAuditRes?.visibility = View.GONE
        }
        setOnItemClickListener(object : OnItemClick<PrescriptionListRecordsItem> {
            override fun itemClick(position: Int, t: PrescriptionListRecordsItem) {
                // isEdit is true for statuses 0, -2 and 1; for example, a record in status 2 opens
                // with isEdit false.
                var isEdit=t!!.status==0 || t!!.status==-2 || t!!.status==1
                var mPatientId=""
                var mPatientItemId=""
                // When the record has no patientId or patientItemId, the values come from
                // mLastModel, or are "" while setLastModel has not been given an item.
                if (ObjectUtils.isNotEmpty(t?.patientId)){
                    mPatientId=t!!.patientId
                }else{
                    mPatientId=mLastModel?.patientId ?: ""
                }
                if (ObjectUtils.isNotEmpty(t?.patientItemId)){
                    mPatientItemId=t!!.patientItemId
                }else{
                    mPatientItemId=mLastModel?.itemId ?: ""
                }
                LogUtils.e(mPatientId)
                PrescriptionDetailActivity.actionStart(holder.context,isEdit,0,t!!.id,mPatientId,
                    t!!.patientInquiryId,mPatientItemId,t!!.canApplyRefund,t!!.payOrderId,t!!.status,t!!.recipeNum)
            }
        })
    }
    /**
     * Passing null removes the fallback, after which missing patient ids are sent as empty
     * strings.
     */
    fun setLastModel(item: InquiryOrderRecordsItem?){
        this.mLastModel=item
    }
}
