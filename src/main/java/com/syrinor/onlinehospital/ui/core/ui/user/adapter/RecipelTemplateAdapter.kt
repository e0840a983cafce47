/*
 * Fills each prescription template row with its number, name, pinyin code, type, grade and
 * creation time as labelled text.
 */
package com.syrinor.onlinehospital.ui.core.ui.user.adapter

import android.content.Context
import com.syrinor.onlinehospital.R
import com.syrinor.onlinehospital.base.adapter.BaseRecyclerAdapter
import com.syrinor.onlinehospital.base.adapter.BaseViewHolder
import com.syrinor.onlinehospital.ui.core.ui.user.model.RecipelTemplate
import com.syrinor.onlinehospital.util.TimeHandleUtil

class RecipelTemplateAdapter(var mContext: Context,
                             var mData: List<RecipelTemplate>) : BaseRecyclerAdapter<RecipelTemplate>(mContext, mData, R.layout.item_recipel_template) {


    override fun convert(holder: BaseViewHolder, position: Int, data: RecipelTemplate) {
        holder.setText(R.id.tv_templateNum, "模板编号：" + data.templateNum)
        holder.setText(R.id.tv_templateName, "模板名称：" + data.templateName)
        holder.setText(R.id.tv_spellCode, "拼音码：" + data.spellCode)
        // Only templateType 1 is labelled as a Western-medicine template. Every other value,
        // including unexpected ones, shows the Chinese-medicine label.
        if (1 == data.templateType) {
            holder.setText(R.id.tv_templateType, "模板类型：西药模板")
        } else {
            holder.setText(R.id.tv_templateType, "模板类型：中药模板")
        }
        holder.setText(R.id.tv_templateGradeName, "模板级别：" + data.templateGradeName)
        holder.setText(R.id.tv_createTime, "创建时间：" + TimeHandleUtil.convertYMDHM(data.createTime))
    }
}
