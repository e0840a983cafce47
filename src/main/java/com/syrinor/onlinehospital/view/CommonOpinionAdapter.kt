/*
 * Binds each CommonOpinion to an item_common_opinion row by writing its content into tv_content.
 */
package com.syrinor.onlinehospital.view

import android.content.Context
import com.syrinor.onlinehospital.R
import com.syrinor.onlinehospital.base.adapter.BaseRecyclerAdapter
import com.syrinor.onlinehospital.base.adapter.BaseViewHolder
import com.syrinor.onlinehospital.ui.core.ui.consult.model.CommonOpinion

class CommonOpinionAdapter(var mContext: Context, var mData: List<CommonOpinion>) :
    BaseRecyclerAdapter<CommonOpinion>(mContext, mData, com.syrinor.onlinehospital.R.layout.item_common_opinion) {

    /**
     * Only the content text is bound. The position is not used for binding.
     */
    override fun convert(holder: BaseViewHolder, position: Int, data: CommonOpinion) {
        holder.setText(R.id.tv_content, data.content)
    }
}
