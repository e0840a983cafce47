/*
 * Binds medicine search results to the item layout, showing name, specification, total dosage
 * unit, unit price and smallest unit.
 */
package com.syrinor.onlinehospital.ui.core.ui.prescription.adapter

import android.content.Context
import android.widget.TextView

import com.blankj.utilcode.util.ObjectUtils
import com.syrinor.onlinehospital.R
import com.syrinor.onlinehospital.base.adapter.BaseRecyclerAdapter
import com.syrinor.onlinehospital.base.adapter.BaseViewHolder
import com.syrinor.onlinehospital.ui.core.ui.prescription.model.MedicineRecordsItem

class SelectMedicineAdapter(mContext: Context, mData: MutableList<MedicineRecordsItem>) :
    BaseRecyclerAdapter<MedicineRecordsItem>(mContext, mData, R.layout.item_medicine) {
    override fun convert(holder: BaseViewHolder, position: Int, data: MedicineRecordsItem) {
        val tvName = holder?.getView<TextView>(R.id.tvName)
        val tvSpec = holder?.getView<TextView>(R.id.tvSpec)
        val tvDosageUnit = holder?.getView<TextView>(R.id.tvDosageUnit)
        val tvDoseUnit = holder?.getView<TextView>(R.id.tvDoseUnit)
        val tvPrice = holder?.getView<TextView>(R.id.tvPrice)

        tvName?.text = data!!.drugName
        tvSpec?.text = "规格：" + data!!.spec
        tvDosageUnit?.text = "总剂量单位：" + data!!.dosageUnit
        tvPrice?.text = "单价：" + data!!.price + "元"
        // Both branches set the text, so a recycled row never shows the smallest unit of an
        // earlier item; an empty doseUnit leaves only the label.
        if (ObjectUtils.isNotEmpty(data!!.doseUnit)) {
            tvDoseUnit?.text = "最小单位：" + data!!.doseUnit
        }else{
            tvDoseUnit?.text = "最小单位："
        }
    }
}
