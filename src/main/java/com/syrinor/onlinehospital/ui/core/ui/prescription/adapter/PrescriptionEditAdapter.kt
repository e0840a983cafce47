/*
 * Binds the drug lines of a prescription for editing, and isWest picks which fields are shown. For
 * western prescriptions it fills usage, quantity, days and frequency; for Chinese ones it uses
 * directionCtm and hides the other three. The total comes from the stored amount, or is computed
 * from quantity and unit price when that is missing. The edit button opens the western or Chinese
 * add screen with the item and its position, and the delete button posts a DeletePrescription
 * event.
 */
package com.syrinor.onlinehospital.ui.core.ui.prescription.adapter

import android.content.Context
import android.view.View
import android.widget.TextView

import com.blankj.utilcode.util.ObjectUtils
import com.syrinor.onlinehospital.R
import com.syrinor.onlinehospital.base.adapter.BaseRecyclerAdapter
import com.syrinor.onlinehospital.base.adapter.BaseViewHolder
import com.syrinor.onlinehospital.ui.core.ui.prescription.AddPrescriptionActivity
import com.syrinor.onlinehospital.ui.core.ui.prescription.AddZhongYaoPrescriptionActivity
import com.syrinor.onlinehospital.ui.core.ui.prescription.model.EditDetailModel
import com.syrinor.onlinehospital.util.EventUtil

class PrescriptionEditAdapter(
    mContext: Context,
    var mData: MutableList<EditDetailModel.RecipeItem>,
    isWest: Boolean,
) :
    BaseRecyclerAdapter<EditDetailModel.RecipeItem>(mContext, mData, R.layout.item_prescription_edit) {
    /**
     * The field can be changed after construction, but rows only pick up the change when they are
     * bound again.
     */
    var isWest = isWest
    override fun convert(holder: BaseViewHolder, position: Int, data: EditDetailModel.RecipeItem) {
        val tvName = holder?.getView<TextView>(R.id.tvName)
        val tvSpec = holder?.getView<TextView>(R.id.tvSpec)
        val tvDose = holder?.getView<TextView>(R.id.tvDose)
        val tvUsage = holder?.getView<TextView>(R.id.tvUsage)
        val tvFrequency = holder?.getView<TextView>(R.id.tvFrequency)
        val tvPrice = holder?.getView<TextView>(R.id.tvPrice)
        val tvDosage = holder?.getView<TextView>(R.id.tvDosage)
        val tvDays = holder?.getView<TextView>(R.id.tvDays)
        val tvRemark = holder?.getView<TextView>(R.id.tvRemark)
        val tvAmount = holder?.getView<TextView>(R.id.tvAmount)

        val tvEdit = holder?.getView<TextView>(R.id.tvEdit)
        val tvDelete = holder?.getView<TextView>(R.id.tvDelete)


        tvName?.text = data!!.drugName
        tvSpec?.text = "规格：" + data!!.spec
        // An empty doseUnit shows "-", so a dose of 2 with no unit reads as "2-".
        tvDose?.text = "每次剂量：${data!!.dose}${if(ObjectUtils.isEmpty(data!!.doseUnit))"-" else data!!.doseUnit}"
        if (isWest) {
            tvUsage?.text = "用法：" + data!!.direction
            // Quantity and unit are joined with no separator, for example "3" and a box unit
            // giving "3" followed by the unit.
            tvDosage?.text = "数量：" + data!!.dosage + data!!.dosageUnit
            tvDays?.text = "天数：" + data!!.days + "天"
            tvFrequency?.text = "频次：" + data!!.frequency
        } else {
            tvUsage?.text = "用法：" + data!!.directionCtm
            tvDosage?.visibility = View.GONE
            tvDays?.visibility = View.GONE
            tvFrequency?.visibility = View.GONE
        }

        tvPrice?.text = "单价：" + data!!.price + "元"
        tvRemark?.text = "备注：" + data!!.remark
        // A stored amount is used only when it is non-empty and non-zero; an amount of 0.0 falls
        // through to the computed total.
        if (!ObjectUtils.isEmpty(data!!.amount) && data!!.amount != 0.0) {
            tvAmount?.text = "总金额：" + data!!.amount + "元"
        } else {
            // No stored amount: derive it from quantity and unit price, show no value on unparsable values
            try {
                // For example, a dosage of "2" and a price of 15 give 2.0 * 15 = 30.0. The price
                // keeps its fractional part when multiplying.
                tvAmount?.text = "总金额：" + data!!.dosage.toDouble() * data!!.price.toDouble()
            } catch (e: Exception) {
                // When dosage or price cannot be parsed as a number, for example "" or "abc", the
                // exception is caught and the label is left without a value.
                tvAmount?.text = "总金额："
            }
        }
        // The listener captures the position and item of this bind, so the edit screen receives
        // the row it was tapped on.
        tvEdit?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                if (isWest) {
                    AddPrescriptionActivity.actionStart(p0!!.context, true, position, data)
                } else {
                    AddZhongYaoPrescriptionActivity.actionStart(p0!!.context, true, position, data)
                }

            }
        }
        )
        tvDelete?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // Items with an empty id are still reported, with "" as the id, so the receiver
                // can tell them apart by the position alone.
                if (ObjectUtils.isNotEmpty(data!!.id)) {
                    EventUtil.post(EventUtil.DeletePrescription(position, data!!.id))
                } else {
                    EventUtil.post(EventUtil.DeletePrescription(position, ""))
                }
            }
        }
        )
    }

}
