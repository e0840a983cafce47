/*
 * Shows a doctor's history prescriptions as read-only rows. There is no checkbox or click
 * handling. Each bind maps status codes and recipe type to labels, then fills number, time, doctor
 * and patient. setLastModel or the public mLastModel keeps an inquiry record for callers.
 */
package com.syrinor.onlinehospital.ui.core.ui.prescription.adapter

import android.content.Context
import android.widget.TextView

import com.syrinor.onlinehospital.R
import com.syrinor.onlinehospital.base.adapter.BaseRecyclerAdapter
import com.syrinor.onlinehospital.base.adapter.BaseViewHolder
import com.syrinor.onlinehospital.ui.core.ui.prescription.model.PrescriptionListRecordsItem
import com.syrinor.onlinehospital.ui.core.ui.user.model.InquiryOrderRecordsItem

/**
 * 医生历史处方Adapter
 */
class PrecriptionAdapter(mContext: Context, mData: List<PrescriptionListRecordsItem>) :
    BaseRecyclerAdapter<PrescriptionListRecordsItem>(
        mContext,
        mData,
        R.layout.item_prescription_list
    ) {
    var mContext: Context
    var mData: List<PrescriptionListRecordsItem>
    var mLastModel: InquiryOrderRecordsItem? = null

    override fun convert(holder: BaseViewHolder, position: Int, data: PrescriptionListRecordsItem) {
        val tvNum = holder.getView<TextView>(R.id.tvNum)
        val tvState = holder.getView<TextView>(R.id.tvState)
        val tvDoctor = holder.getView<TextView>(R.id.tvDoctor)
        val tvPatient = holder.getView<TextView>(R.id.tvPatient)
        val tvTime = holder.getView<TextView>(R.id.tvTime)
        val tvType = holder.getView<TextView>(R.id.tvType)
        // Codes -2 to 5 have labels; any other value shows the no-data text.
        tvState!!.text = when (data.status) {
            -2 -> "退回"
            -1 -> "取消"
            0 -> "暂存"
            1 -> "待审核"
            2 -> "已审核"
            3 -> "已收费"
            4 -> "已完成"
            5 -> "流转中"
            else -> "暂无数据"
        }
        // Only recipeType 1 is western medicine; all other values show as Chinese medicine.
        if (data.recipeType == 1) {
            tvType?.text = "处方类型：西药"
        } else {
            tvType?.text = "处方类型：中药"
        }
        tvTime?.text = "开处方时间：" + data.times
        tvNum?.text = data.recipeNum
        tvDoctor?.text = "开方医生：" + data.doctorName
        tvPatient?.text = "就诊人：" + data.name
    }

    /**
     * Same as assigning mLastModel directly; null clears it.
     */
    fun setLastModel(item: InquiryOrderRecordsItem?) {
        mLastModel = item
    }

    /**
     * Keeps the constructor arguments in this class's own mContext and mData fields.
     */
    init {
        this.mContext = mContext
        this.mData = mData
    }
}
