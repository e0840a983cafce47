/*
 * Fills detail rows for drugs on a prescription from EditDetailModel.RecipeItem. mIsWest picks the
 * layout. Western rows show frequency, days, usage from direction and quantity. Chinese medicine
 * rows hide the frequency, days and quantity views and take usage from directionCtm. setIsWest
 * does not refresh the list, so it must be called before rows bind.
 */
package com.syrinor.onlinehospital.ui.core.ui.prescription.adapter

import android.content.Context
import android.view.View
import android.widget.TextView

import com.syrinor.onlinehospital.R
import com.syrinor.onlinehospital.base.adapter.BaseRecyclerAdapter
import com.syrinor.onlinehospital.base.adapter.BaseViewHolder
import com.syrinor.onlinehospital.ui.core.ui.prescription.model.EditDetailModel
import com.syrinor.onlinehospital.util.TextUtil

/**
 * description: 添加到详情页面适配器
 */

class MedicineAdapter(
    mContext: Context,
    mData: List<EditDetailModel.RecipeItem>
) :
    BaseRecyclerAdapter<EditDetailModel.RecipeItem>(mContext, mData, R.layout.item_prescription_medicine_detail) {

    var mIsWest = false

    fun setIsWest(isWest: Boolean) {
        mIsWest = isWest
    }

    override fun convert(holder: BaseViewHolder, position: Int, data: EditDetailModel.RecipeItem) {
        val tvMedicine = holder.getView<TextView>(R.id.tvMedicine)
        val tvDose = holder.getView<TextView>(R.id.tvDose)
        val tvCount = holder.getView<TextView>(R.id.tvCount)
        val tvUsage = holder.getView<TextView>(R.id.tvUsage)
        val tvFrequency = holder.getView<TextView>(R.id.tvFrequency)
        val tvDay = holder.getView<TextView>(R.id.tvDay)
        val tvRemark = holder.getView<TextView>(R.id.tvRemark)
        val tv_specs = holder.getView<TextView>(R.id.tv_specs)
        tvMedicine?.text = data.drugName
        tvDose?.text = "每次剂量：" + data.dose.toString() + " " + data.doseUnit
        if (mIsWest) {
            tvFrequency?.text = "频次：" + data.frequency
            // days goes through toFloat then toInt, which cuts off any fraction: 7.5 shows as 7.
            tvDay?.text = "天数：" + data.days.toFloat().toInt() + "天"
            tvUsage?.text = "用法：" + TextUtil.getText(data.direction)
            tvCount?.text = "数量：" + data.dosage + " " + data.dosageUnit
        } else {
            // These views are hidden here and not made visible again anywhere in this adapter.
            tvFrequency?.visibility = View.GONE
            tvDay?.visibility = View.GONE
            tvCount?.visibility = View.GONE
            tvUsage?.text = "用法：" + TextUtil.getText(data.directionCtm)
        }

        tvRemark?.text = "备注：" + data.remark
        tv_specs?.text = "规格：" + data.spec
    }
}
