/*
 * Binds each check record to an item row, showing its method, status and creation time as given,
 * and opens the detail screen for the clicked record's id. Views missing from the layout are
 * skipped through safe calls.
 */
package com.syrinor.onlinehospital.ui.core.ui.consult.adapter

import android.content.Context
import android.widget.TextView

import com.syrinor.onlinehospital.R
import com.syrinor.onlinehospital.base.adapter.BaseRecyclerAdapter
import com.syrinor.onlinehospital.base.adapter.BaseViewHolder
import com.syrinor.onlinehospital.ui.core.ui.consult.CheckDetailActivity
import com.syrinor.onlinehospital.ui.core.ui.consult.model.CheckListRecordsItem

class CheckAdapter(mContext: Context, mData: List<CheckListRecordsItem>)
    : BaseRecyclerAdapter<CheckListRecordsItem>(mContext, mData, R.layout.item_inspection_check) {
    override fun convert(holder: BaseViewHolder, position: Int, data: CheckListRecordsItem) {
        val tvName: TextView? = holder.getView(R.id.tvName)
        val tvTime: TextView? = holder.getView(R.id.tvTime)
        val tvState: TextView? = holder.getView(R.id.tvState)

        tvName?.text = data.method
        tvState?.text = data.status
        tvTime?.text = data.createTime

        // The handler is set again on every bind. It opens the record passed to itemClick as t,
        // not the captured data, so the id comes from the clicked item.
        setOnItemClickListener(object : OnItemClick<CheckListRecordsItem> {
            override fun itemClick(position: Int, t: CheckListRecordsItem) {
                CheckDetailActivity.actionStart(holder.context,t.id)
            }
        })
    }
}
