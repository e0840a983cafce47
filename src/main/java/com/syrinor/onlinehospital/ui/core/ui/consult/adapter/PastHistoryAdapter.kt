/*
 * Lists vaccination history entries from HealthInfoBean as rows of vaccine name, vaccinating
 * organisation and date.
 */
package com.syrinor.onlinehospital.ui.core.ui.consult.adapter

import android.content.Context
import com.syrinor.onlinehospital.R
import com.syrinor.onlinehospital.base.adapter.BaseRecyclerAdapter
import com.syrinor.onlinehospital.base.adapter.BaseViewHolder
import com.syrinor.onlinehospital.ui.core.ui.consult.model.HealthInfoBean

/**
 * 疫苗接种记录列表
 */
class PastHistoryAdapter(
    var mContext: Context,
    var mData: MutableList<out HealthInfoBean.InoculationHistory>
) :
    BaseRecyclerAdapter<HealthInfoBean.InoculationHistory>(
        mContext,
        mData,
        R.layout.item_past_history
    ) {
    override fun convert(
        holder: BaseViewHolder,
        position: Int,
        data: HealthInfoBean.InoculationHistory
    ) {
        // Each field is put into its labelled template without checks or formatting, so
        // inoculateDate appears exactly as received and a null field would read null.
        holder.setText(R.id.tv_vaccineName, "疫苗名称：${data.vaccineName}")
        holder.setText(R.id.tv_orgName, "接种单位名称：${data.orgName}")
        holder.setText(R.id.tv_inoculateDate, "接种日期：${data.inoculateDate}")
    }

}
