/*
 * Renders outpatient visit records as rows of hospital, visit type, department and date, each
 * behind a fixed Chinese label.
 */
package com.syrinor.onlinehospital.ui.core.ui.consult.adapter

import android.content.Context
import com.syrinor.onlinehospital.R
import com.syrinor.onlinehospital.base.adapter.BaseRecyclerAdapter
import com.syrinor.onlinehospital.base.adapter.BaseViewHolder
import com.syrinor.onlinehospital.ui.core.ui.consult.model.OutpatientList

/**
 * 就诊列表
 */
class MedicalHistoryAdapter(
    var mContext: Context,
    var mData: MutableList<out OutpatientList>
) :
    BaseRecyclerAdapter<OutpatientList>(mContext, mData, R.layout.item_medical_history) {
    /**
     * Values go straight into the templates without formatting, so treatDate appears as received
     * and a null field would show as null.
     */
    override fun convert(holder: BaseViewHolder, position: Int, data: OutpatientList) {
        holder.setText(R.id.tv_orgName, "诊断医院：${data.orgName}")
        holder.setText(R.id.tv_typeName, "诊疗类型：${data.typeName}")
        holder.setText(R.id.tv_depName, "诊断科室：${data.depName}")
        holder.setText(R.id.tv_treatDate, "诊断日期：${data.treatDate}")
    }

}
