/*
 * Shows inspection list records in the item_new_inspection_check layout, one row per record with
 * its item type and creation time.
 */
package com.syrinor.onlinehospital.ui.core.ui.consult.adapter

import android.content.Context
import com.blankj.utilcode.util.ObjectUtils
import com.syrinor.onlinehospital.R
import com.syrinor.onlinehospital.base.adapter.BaseRecyclerAdapter
import com.syrinor.onlinehospital.base.adapter.BaseViewHolder
import com.syrinor.onlinehospital.ui.core.ui.consult.model.InspectionListRecordsItem

class NewInspectionAdapter(
    mContext: Context,
    mData: MutableList<InspectionListRecordsItem>
) :
    BaseRecyclerAdapter<InspectionListRecordsItem>(
        mContext,
        mData,
        R.layout.item_new_inspection_check
    ) {
    /**
     * ObjectUtils.isNotEmpty counts both null and an empty string as empty, so either one takes
     * the clearing branch.
     */
    override fun convert(holder: BaseViewHolder, position: Int, data: InspectionListRecordsItem) {
        // Each field is written when it is non-empty. An empty field clears the view's text
        // so nothing from an earlier row remains.
        if (ObjectUtils.isNotEmpty(data.itemType)){
            holder.setText(R.id.tv_itemType,data.itemType)
        } else {
            holder.setText(R.id.tv_itemType,"")
        }
        if (ObjectUtils.isNotEmpty(data.createdAt)){
            // createdAt is shown exactly as stored, with no date formatting.
            holder.setText(R.id.tv_createdAt,data.createdAt)
        } else {
            holder.setText(R.id.tv_createdAt,"")
        }
    }
}
