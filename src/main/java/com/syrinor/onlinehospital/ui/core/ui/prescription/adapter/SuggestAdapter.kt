/*
 * Binds suggestion records into rows of item_select_suggest, showing each record's content text.
 * Tapping a row posts a SelectSuggest event carrying that record and finishes the hosting
 * activity, so the chosen suggestion reaches listeners through the event bus rather than a return
 * value.
 */
package com.syrinor.onlinehospital.ui.core.ui.prescription.adapter

import android.content.Context
import android.widget.TextView

import com.syrinor.onlinehospital.R
import com.syrinor.onlinehospital.base.BaseActivity
import com.syrinor.onlinehospital.base.adapter.BaseRecyclerAdapter
import com.syrinor.onlinehospital.base.adapter.BaseViewHolder
import com.syrinor.onlinehospital.ui.core.ui.prescription.model.SuggestListRecordsItem
import com.syrinor.onlinehospital.util.EventUtil

class SuggestAdapter(mContext: Context, mData: List<SuggestListRecordsItem>) :
    BaseRecyclerAdapter<SuggestListRecordsItem>(mContext, mData, R.layout.item_select_suggest) {
    override fun convert(holder: BaseViewHolder, position: Int, data: SuggestListRecordsItem) {
        val tvSuggest = holder.getView<TextView>(R.id.tvSuggest)
        tvSuggest?.text = data.content


        // The item click listener is registered again on every bind. holder.context must be a
        // BaseActivity for the cast before finish to succeed.
        setOnItemClickListener(object : OnItemClick<SuggestListRecordsItem> {
            override fun itemClick(position: Int, t: SuggestListRecordsItem) {
                EventUtil.post(EventUtil.SelectSuggest(t))
                (holder.context as BaseActivity).finish()
            }
        })
    }
}
