/*
 * Binds each HistoryPrescribe record into a prescription list row showing number, prescribing
 * doctor, patient and creation time. Text views are looked up as nullable and filled only if
 * present. Tapping a row opens HistoryPrescribeDetialActivity with the tapped record.
 */
package com.syrinor.onlinehospital.ui.common.ui.adapter

import android.content.Context
import android.widget.TextView

import com.syrinor.onlinehospital.R
import com.syrinor.onlinehospital.base.adapter.BaseRecyclerAdapter
import com.syrinor.onlinehospital.base.adapter.BaseViewHolder
import com.syrinor.onlinehospital.ui.common.ui.HistoryPrescribeDetialActivity
import com.syrinor.onlinehospital.ui.common.ui.model.HistoryPrescribe

/**
 * 历史处方adapter
 */
class HistoryPrescribeAdapter(var mContext: Context, var mData: List<HistoryPrescribe>) :
    BaseRecyclerAdapter<HistoryPrescribe>(mContext, mData, R.layout.item_prescription_list) {

    override fun convert(holder: BaseViewHolder, position: Int, data: HistoryPrescribe) {
        val tvNum = holder.getView<TextView?>(R.id.tvNum)
        val tvState = holder.getView<TextView?>(R.id.tvState)
        val tvDoctor = holder.getView<TextView?>(R.id.tvDoctor)
        val tvPatient = holder.getView<TextView?>(R.id.tvPatient)
        val tvTime = holder.getView<TextView?>(R.id.tvTime)
        // Kotlin string concatenation turns a null field into the text "null" after the label.
        tvTime?.run { text = "开处方时间：" + data.CREATED_AT }
        tvNum?.run { text = data.RECIPE_NUM }
        tvDoctor?.run { text = "开方医生：" + data.DOCTOR_NAME }
        tvPatient?.run { text ="就诊人：" + data.NAME }

        // This equivalent listener is registered again on every bind, and its click handler uses
        // the item passed to it, not the item captured by this bind.
        setOnItemClickListener(object : OnItemClick<HistoryPrescribe> {
            override fun itemClick(position: Int, t: HistoryPrescribe) {
                HistoryPrescribeDetialActivity.actionStart(mContext,t)
            }

        })

    }


}
