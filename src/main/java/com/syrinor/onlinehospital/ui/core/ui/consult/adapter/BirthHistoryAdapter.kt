/*
 * Shows each child-birth entry of a health record as one item_birth_history row, writing delivery
 * place, number of fetuses and delivery time into three text views.
 */
package com.syrinor.onlinehospital.ui.core.ui.consult.adapter

import android.content.Context
import com.syrinor.onlinehospital.R
import com.syrinor.onlinehospital.base.adapter.BaseRecyclerAdapter
import com.syrinor.onlinehospital.base.adapter.BaseViewHolder
import com.syrinor.onlinehospital.ui.core.ui.consult.model.HealthInfoBean

class BirthHistoryAdapter(var mContext: Context, var mData: List<HealthInfoBean.ChildBirth>) : BaseRecyclerAdapter<HealthInfoBean.ChildBirth>(mContext, mData, R.layout.item_birth_history) {

    /**
     * Each field is appended after a fixed label, so a null field would appear as the text null.
     */
    override fun convert(holder: BaseViewHolder, position: Int, data: HealthInfoBean.ChildBirth) {
        holder.setText(R.id.tv_deliveryPlace, "分娩地点：" + data.deliveryPlace)
        holder.setText(R.id.tv_birthNum, "胎数：" + data.birthNum)
        holder.setText(R.id.tv_deliveryTime, "分娩时间：" + data.deliveryTime)
    }

}
