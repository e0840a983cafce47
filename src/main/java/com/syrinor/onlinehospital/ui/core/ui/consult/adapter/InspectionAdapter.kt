/*
 * Binds inspection list records to the item_inspection_check layout through BaseRecyclerAdapter.
 */
package com.syrinor.onlinehospital.ui.core.ui.consult.adapter

import android.content.Context
import com.syrinor.onlinehospital.R
import com.syrinor.onlinehospital.base.adapter.BaseRecyclerAdapter
import com.syrinor.onlinehospital.base.adapter.BaseViewHolder
import com.syrinor.onlinehospital.ui.core.ui.consult.model.InspectionListRecordsItem

class InspectionAdapter(
    mContext: Context,
    mData: MutableList<InspectionListRecordsItem>
) :
    BaseRecyclerAdapter<InspectionListRecordsItem>(
        mContext,
        mData,
        R.layout.item_inspection_check
    ) {
    /**
     * No view is written, so each row shows the layout exactly as inflated, whatever the record
     * holds.
     */
    override fun convert(holder: BaseViewHolder, position: Int, data: InspectionListRecordsItem) {

    }
}
