/*
 * Fills one detail row per drug item of a historical prescription, showing drug name,
 * specification, quantity and unit. Each value comes straight from an
 * OutpatientRecipeItemResultMap field, and each label except the name is a fixed prefix. Views
 * missing from the layout are skipped through the nullable run calls.
 */
package com.syrinor.onlinehospital.ui.common.ui.adapter

import android.content.Context
import android.widget.TextView

import com.syrinor.onlinehospital.R
import com.syrinor.onlinehospital.base.adapter.BaseRecyclerAdapter
import com.syrinor.onlinehospital.base.adapter.BaseViewHolder
import com.syrinor.onlinehospital.ui.common.ui.model.HistoryPrescribe.OutpatientRecipeItemResultMap

/**
 *  历史处方详情
 */
class HistoryPrescribeDetialAdapter(mContext: Context, mData: List<OutpatientRecipeItemResultMap>) :
    BaseRecyclerAdapter<OutpatientRecipeItemResultMap>(mContext, mData, R.layout.item_history_prescribe) {

    override fun convert(holder: BaseViewHolder, position: Int, data: OutpatientRecipeItemResultMap) {
        val tvMedicine = holder.getView<TextView?>(R.id.tvMedicine)
        val tvSpecs = holder.getView<TextView?>(R.id.tv_specs)
        val tv_quantity = holder.getView<TextView?>(R.id.tv_quantity)
        val tv_unit = holder.getView<TextView?>(R.id.tv_unit)
        // If a field is null, Kotlin concatenation prints the label followed by "null".
        tvSpecs?.run { text = "规格：" + data.SPEC }
        tvMedicine?.run { text = data.DRUG_NAME }
        tv_quantity?.run { text = "数量：" + data.QUANTITY }
        tv_unit?.run { text = "单位：" + data.UNIT }

    }


}
