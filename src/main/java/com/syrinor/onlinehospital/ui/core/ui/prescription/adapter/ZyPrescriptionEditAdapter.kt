/*
 * Shows each herbal prescription item as a card with name, spec, dose with unit, usage, unit
 * price, remark and total amount, each prefixed by a Chinese label. The edit button reopens
 * AddZhongYaoPrescriptionActivity with the flag true, the row position and the item. The delete
 * button posts a DeletePrescription event with the position and item id, leaving removal to the
 * event's receiver.
 */
package com.syrinor.onlinehospital.ui.core.ui.prescription.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.widget.TextView

import com.syrinor.onlinehospital.R
import com.syrinor.onlinehospital.base.adapter.BaseRecyclerAdapter
import com.syrinor.onlinehospital.base.adapter.BaseViewHolder
import com.syrinor.onlinehospital.ui.core.ui.prescription.AddZhongYaoPrescriptionActivity
import com.syrinor.onlinehospital.ui.core.ui.prescription.model.EditDetailModel.RecipeItem
import com.syrinor.onlinehospital.util.EventUtil

class ZyPrescriptionEditAdapter(mContext: Context, mData: List<RecipeItem>) :
    BaseRecyclerAdapter<RecipeItem>(mContext,mData,R.layout.item_zy_prescription_edit) {

    /**
     * Holds the list passed to the constructor, the same object that is passed to the base
     * adapter.
     */
    var mData: List<RecipeItem>

    init {
        this.mData = mData
    }


    /**
     * Labels are built with string templates, which this annotation keeps lint from flagging.
     */
    @SuppressLint("SetTextI18n")
    override fun convert(holder: BaseViewHolder, position: Int, data: RecipeItem) {
        val tvName =  holder.getView<TextView>(R.id.tvTitle)
        val tvSpec = holder.getView<TextView>(R.id.tvSpec)
        val tvDose = holder.getView<TextView>(R.id.tvDose)
        val tvUsage = holder.getView<TextView>(R.id.tvUsage)
        val tvPrice = holder.getView<TextView>(R.id.tvPrice)
        val tvRemark = holder.getView<TextView>(R.id.tvRemark)
        val tvAmount = holder.getView<TextView>(R.id.tvAmount)
        val tvEdit = holder.getView<TextView>(R.id.tvEdit)
        val tvDelete = holder.getView<TextView>(R.id.tvDelete)
        tvName?.text = data.drugName
        tvSpec?.text = "规格：${data.spec}"
        tvDose?.text = "每次剂量：${data.dose}${data.doseUnit}"
        tvUsage?.text = "用法：${data.direction}"
        tvPrice?.text = "单价：${data.price}元"
        tvRemark?.text = "备注：${data.remark}"
        tvAmount?.text = "总金额：${data.amount}元"
        tvEdit?.setOnClickListener {
            AddZhongYaoPrescriptionActivity.actionStart(it.context,true,position,data)
        }
        tvDelete?.setOnClickListener {
            EventUtil.post(EventUtil.DeletePrescription(position,data.id))
        }


    }


}
