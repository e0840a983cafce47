/*
 * Shows a doctor's past prescriptions as rows with a checkbox, so one prescription can be picked
 * as a template. Each bind fills the row's text from a PrescriptionListRecordsItem and reapplies
 * the checkbox from mMap. Checkbox taps keep mMap and checkedPosition in step, and callers read
 * the pick through checkedData. A tap on the row itself opens PrescriptionDetailActivity, taking
 * missing patient ids from mLastModel.
 */
package com.syrinor.onlinehospital.ui.core.ui.prescription.adapter

import android.content.Context
import android.view.View
import android.widget.CheckBox
import android.widget.TextView

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ObjectUtils
import com.syrinor.onlinehospital.R
import com.syrinor.onlinehospital.base.adapter.BaseRecyclerAdapter
import com.syrinor.onlinehospital.base.adapter.BaseViewHolder
import com.syrinor.onlinehospital.ui.common.ui.PrescriptionDetailActivity
import com.syrinor.onlinehospital.ui.core.ui.prescription.model.PrescriptionListRecordsItem
import com.syrinor.onlinehospital.ui.core.ui.user.model.InquiryOrderRecordsItem

/**
 * 选择历史处方adapter
 */
class AddHistoryPrescripteAdapter(mContext: Context, mData: List<PrescriptionListRecordsItem>) :
    BaseRecyclerAdapter<PrescriptionListRecordsItem>(
        mContext,
        mData,
        R.layout.item_add_history_prescription_list
    ) {
    var mContext: Context
    var mData: List<PrescriptionListRecordsItem>
    var mLastModel: InquiryOrderRecordsItem? = null
    /**
     * Keys are adapter positions; because a check clears the map first, it never holds more than
     * one entry after a click.
     */
    private val mMap = HashMap<Int, Boolean>()
    /**
     * Is -1 while no row is checked, otherwise the position of the only key in mMap.
     */
    var checkedPosition = -1
        private set

    override fun convert(holder: BaseViewHolder, position: Int, data: PrescriptionListRecordsItem) {
        val tvNum = holder.getView<TextView>(R.id.tvNum)
        val tvState = holder.getView<TextView>(R.id.tvState)
        val tvDoctor = holder.getView<TextView>(R.id.tvDoctor)
        val tvPatient = holder.getView<TextView>(R.id.tvPatient)
        val tvTime = holder.getView<TextView>(R.id.tvTime)
        val tvType = holder.getView<TextView>(R.id.tvType)
        // Only recipeType 1 is shown as western medicine (西药); every other value, null included,
        // falls to Chinese medicine (中药).
        if (data.recipeType == 1) {
            tvType?.text = "处方类型：西药"
        } else {
            tvType?.text = "处方类型：中药"
        }
        // Status codes -2 to 5 get their own label; any other code shows the no-data text.
        tvState!!.text = when (data.status) {
            -2 -> "退回"
            -1 -> "取消"
            0 -> "暂存"
            1 -> "待审核"
            2 -> "已审核"
            3 -> "已收费"
            4 -> "已完成"
            5 -> "流转中"
            else -> "暂无数据"
        }
        tvTime?.text = "开处方时间：" + data.times
        tvNum?.text = data.recipeNum
        tvDoctor?.text = "开方医生：" + data.doctorName
        tvPatient?.text = "就诊人：" + data.name
        holder.setOnClickListener(R.id.checkbox, object : View.OnClickListener {
            override fun onClick(view: View?) {
                // A missing or false entry counts as unchecked. With row 2 checked, a tap on row 5
                // leaves mMap as {5=true} and checkedPosition as 5, and the full refresh redraws
                // row 2 unchecked.
                if (mMap[position] == null || !mMap[position]!!) {
                    mMap.clear()
                    mMap[position] = true
                    checkedPosition = position
                    notifyDataSetChanged()
                } else {
                    // A second tap unchecks the row; the map is then empty, so checkedPosition
                    // goes back to -1.
                    mMap.remove(position)
                    if (mMap.size == 0) {
                        checkedPosition = -1
                    }
                    notifyDataSetChanged()
                }
            }

        })
        val view: CheckBox = holder.getView<CheckBox>(R.id.checkbox)!!
        // Recycled views keep their old checkbox state, so it is set from mMap on every bind.
        view.isChecked = mMap.containsKey(position)
        // Every bind registers this listener again, so the one from the latest bind is the one in
        // effect.
        setOnItemClickListener(object : OnItemClick<PrescriptionListRecordsItem> {

            override fun itemClick(position: Int, t: PrescriptionListRecordsItem) {
                // Only status 0 (暂存) and -2 (退回) open the detail page in edit mode.
                val canEdit = t.status == 0 || t.status == -2
                // When the item has no patient data, this falls back to mLastModel, or to "" while
                // no model is set.
                val patientId = if (ObjectUtils.isNotEmpty(t.patientId)) t.patientId else mLastModel?.patientId ?: ""
                val itemId = if (ObjectUtils.isNotEmpty(t.patientItemId)) t.patientItemId else mLastModel?.itemId ?: ""
                LogUtils.e(patientId)

                PrescriptionDetailActivity.actionStart(
                    holder.context, canEdit, 0,
                    t.id, patientId, t.patientInquiryId, itemId, t.canApplyRefund,
                    t.payOrderId, t.status, t.recipeNum
                )
            }
        })
    }

    /**
     * Returns the row of getData() at checkedPosition, which is -1 until a row is checked.
     */
    val checkedData: PrescriptionListRecordsItem
        get() = getData()[checkedPosition]

    /**
     * Keeps the constructor arguments in this class's own mContext and mData fields.
     */
    init {
        this.mContext = mContext
        this.mData = mData
    }
}
