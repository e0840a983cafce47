/*
 * Shows each drug item of a prescription template with its dosage details, price and computed
 * total. It turns the edit and delete buttons into outside actions. Edit opens
 * AddTemplatePrescriptActivity with the item and its row. Delete posts a DeletePrescription event
 * and leaves this adapter's list unchanged, so whoever handles the event decides what is removed.
 */
package com.syrinor.onlinehospital.ui.core.ui.user.adapter

import android.content.Context
import android.view.View
import android.widget.TextView
import com.blankj.utilcode.util.ObjectUtils
import com.syrinor.onlinehospital.R
import com.syrinor.onlinehospital.base.adapter.BaseRecyclerAdapter
import com.syrinor.onlinehospital.base.adapter.BaseViewHolder
import com.syrinor.onlinehospital.ui.core.ui.prescription.model.EditDetailModel
import com.syrinor.onlinehospital.ui.core.ui.user.AddTemplatePrescriptActivity
import com.syrinor.onlinehospital.util.EventUtil
import com.syrinor.onlinehospital.util.TextUtil

class RecipelTemplateDetialAdapter(var mContext: Context,
                                   var mData: MutableList<EditDetailModel.RecipeItem>) : BaseRecyclerAdapter<EditDetailModel.RecipeItem>(mContext, mData, R.layout.item_prescription_edit) {


    /**
     * The edit and delete listeners capture the position from bind time. They pass on that index
     * as it stood when the row was last bound.
     */
    override fun convert(holder: BaseViewHolder, position: Int, data: EditDetailModel.RecipeItem) {
        val tvName: TextView? = holder.getView(R.id.tvName)
        val tvSpec: TextView? = holder.getView(R.id.tvSpec)
        val tvDose: TextView? = holder.getView(R.id.tvDose)
        val tvUsage: TextView? = holder.getView(R.id.tvUsage)
        val tvFrequency: TextView? = holder.getView(R.id.tvFrequency)
        val tvPrice: TextView? = holder.getView(R.id.tvPrice)
        val tvDosage: TextView? = holder.getView(R.id.tvDosage)

        val tvDays: TextView? = holder.getView(R.id.tvDays)
        val tvRemark: TextView? = holder.getView(R.id.tvRemark)
        val tvAmount: TextView? = holder.getView(R.id.tvAmount)
        val tvEdit: TextView? = holder.getView(R.id.tvEdit)
        val tvDelete: TextView? = holder.getView(R.id.tvDelete)
        tvName?.setText(data.drugName)
        tvSpec?.setText("规格：" + data.spec)
        // Value and unit are joined with no separator, so a dose of "0.5" with unit "g" shows
        // "每次剂量：0.5g". The same holds for the quantity on the 数量 line.
        tvDose?.setText("每次剂量：" + data.dose + data.doseUnit)
        tvUsage?.setText("用法：" + data.direction)
        tvDosage?.setText("数量：" + data.dosage + data.dosageUnit)
        tvDays?.setText("天数：" + data.days + "天")
        tvFrequency?.setText("频次：" + data.frequency)
        tvPrice?.setText("单价：" + TextUtil.getFillText(data.price) + "元")
        tvRemark?.setText("备注：" + data.remark)
        if (tvAmount != null) {
            // The total is dosage times price, parsed as doubles: dosage "2" and price "3.5" give
            // "总金额：7.0". If either value fails to parse, the exception is swallowed and the amount
            // line shows the label with no value.
            try {
                tvAmount.text = "总金额：" + data.dosage.toDouble() * data.price.toDouble()
            } catch (e: Exception) {
                tvAmount.text = "总金额："
            }
        }
        tvEdit?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View) {
                // Opens the template editor with the flag true, this item and its row.
                AddTemplatePrescriptActivity.Companion.actionStart(it.context, true, data, position)
            }
        })

        tvDelete?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View) {
                // An item with an id is reported with it. One with no id is reported with an empty
                // string, and the handler has to rely on the position alone.
                if (ObjectUtils.isNotEmpty(data.id)) {
                    EventUtil.post(EventUtil.DeletePrescription(position, data.id))
                } else {
                    EventUtil.post(EventUtil.DeletePrescription(position, ""))
                }
            }
        })
    }
}
