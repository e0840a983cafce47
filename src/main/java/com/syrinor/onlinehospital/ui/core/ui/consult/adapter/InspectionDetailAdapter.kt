/*
 * Binds inspection detail items into rows that show the project name, the measured value and the
 * reference value.
 */
package com.syrinor.onlinehospital.ui.core.ui.consult.adapter

import android.content.Context
import android.widget.TextView
import com.syrinor.onlinehospital.R
import com.syrinor.onlinehospital.base.adapter.BaseRecyclerAdapter
import com.syrinor.onlinehospital.base.adapter.BaseViewHolder
import com.syrinor.onlinehospital.ui.core.ui.consult.model.InspectionDetailListItem

class InspectionDetailAdapter(
    mContext: Context,
    mData: MutableList<InspectionDetailListItem>
) :
    BaseRecyclerAdapter<InspectionDetailListItem>(
        mContext,
        mData,
        R.layout.item_inspection_detail
    ) {
    override fun convert(holder: BaseViewHolder, position: Int, data: InspectionDetailListItem) {
        val tvName = holder.getView(R.id.tvName) as TextView?
        val tvResult = holder.getView(R.id.tvResult) as TextView?
        val tvReference = holder.getView(R.id.tvReference) as TextView?
        tvName?.text = "检验项目：" + data.project
        // The unit is appended with no space to both values, e.g. 5.2 and mmol/L give
        // 测定值：5.2mmol/L; a null field turns into the text null in the concatenation.
        tvResult?.text = "测定值：" + data.estimatedValue + data.unit
        tvReference?.text = "参考值：" + data.referenceValue + data.unit
    }
}
