/*
 * Binds inspection detail rows whose layout depends on a report type held in mType. For EEIR the
 * two value columns carry objective and subjective report text. For EI they carry the result and
 * reference with an optional unit. For any other type the reference column shows a coloured normal
 * or abnormal verdict taken from itemResultCode.
 */
package com.syrinor.onlinehospital.ui.core.ui.consult.adapter

import android.content.Context
import android.graphics.Color
import android.widget.TextView
import com.blankj.utilcode.util.ObjectUtils
import com.syrinor.onlinehospital.R
import com.syrinor.onlinehospital.base.adapter.BaseRecyclerAdapter
import com.syrinor.onlinehospital.base.adapter.BaseViewHolder
import com.syrinor.onlinehospital.ui.core.ui.consult.model.InspectionDetialData

class NewInspectionDetialAdapter(
    mContext: Context,
    mData: MutableList<InspectionDetialData>
) :
    BaseRecyclerAdapter<InspectionDetialData>(
        mContext,
        mData,
        R.layout.item_new_inspection_detial
    ) {
    /**
     * Starts empty, so until setType is called every row takes the verdict branch.
     */
    var mType = ""

    /**
     * Only stores the type; rows already bound keep their old content until the adapter redraws
     * them.
     */
    fun setType(type: String) {
        mType = type
    }

    override fun convert(holder: BaseViewHolder, position: Int, data: InspectionDetialData) {
        if (ObjectUtils.isNotEmpty(data.itemName)) {
            holder.setText(R.id.tv_itemName, data.itemName)
        } else {
            holder.setText(R.id.tv_itemName, "")
        }
        if ("EEIR".equals(mType)) {
            holder.setText(R.id.tv_estimatedValue, data.reportObjective)
            holder.setText(R.id.tv_referenceValue, data.reportSubjective)
        } else if ("EI".equals(mType)) {
            // E.g. result 5.2 with unit mmol/L gives 5.2 mmol/L; a unit with no result leaves the
            // column empty.
            if (ObjectUtils.isNotEmpty(data.unit) && ObjectUtils.isNotEmpty(data.itemResult)) {
                holder.setText(R.id.tv_estimatedValue, data.itemResult + " " + data.unit)
            } else {
                if (ObjectUtils.isNotEmpty(data.itemResult)) {
                    holder.setText(R.id.tv_estimatedValue, data.itemResult)
                } else {
                    holder.setText(R.id.tv_estimatedValue, "")
                }
            }
            if (ObjectUtils.isNotEmpty(data.referValue) && ObjectUtils.isNotEmpty(data.unit)) {
                holder.setText(R.id.tv_referenceValue, data.referValue + " " + data.unit)
            } else {
                if (ObjectUtils.isNotEmpty(data.referValue)) {
                    holder.setText(R.id.tv_referenceValue, data.referValue)
                } else {
                    holder.setText(R.id.tv_referenceValue, "")
                }
            }
        } else {
            // Null parts become empty strings and are joined with no space, e.g. 5.2 and mmol/L
            // give 5.2mmol/L.
            holder.setText(R.id.tv_estimatedValue, (data.itemResultValue ?: "") + (data.unit ?: ""))
            // Code 1 marks abnormal in orange and 2 marks normal in green; any other code,
            // including null, gives uncertain in the same orange as abnormal.
            if ("1".equals(data.itemResultCode)) {
                holder.setText(R.id.tv_referenceValue, "异常")
                holder.getView<TextView>(R.id.tv_referenceValue)!!
                    .setTextColor(Color.parseColor("#ff9900"))
            } else if ("2".equals(data.itemResultCode)) {
                holder.setText(R.id.tv_referenceValue, "正常")
                holder.getView<TextView>(R.id.tv_referenceValue)!!
                    .setTextColor(Color.parseColor("#19be6b"))
            } else {
                holder.setText(R.id.tv_referenceValue, "不确定")
                holder.getView<TextView>(R.id.tv_referenceValue)!!
                    .setTextColor(Color.parseColor("#ff9900"))
            }
        }

    }
}
