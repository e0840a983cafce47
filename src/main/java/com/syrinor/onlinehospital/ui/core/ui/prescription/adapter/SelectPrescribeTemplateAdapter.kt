/*
 * Shows prescription templates with a checkbox and allows at most one to be selected. Clicking a
 * checkbox updates mMap and checkedPosition, then refreshes every row so that each checkbox is
 * redrawn from mMap. Callers read the chosen template through checkedData, which is only valid
 * while checkedPosition is not -1.
 */
package com.syrinor.onlinehospital.ui.core.ui.prescription.adapter

import android.content.Context
import android.view.View
import android.widget.CheckBox

import com.syrinor.onlinehospital.R
import com.syrinor.onlinehospital.base.adapter.BaseRecyclerAdapter
import com.syrinor.onlinehospital.base.adapter.BaseViewHolder
import com.syrinor.onlinehospital.ui.core.ui.user.model.RecipelTemplate
import com.syrinor.onlinehospital.util.TimeHandleUtil

class SelectPrescribeTemplateAdapter(mContext: Context, mData: List<RecipelTemplate>) :
    BaseRecyclerAdapter<RecipelTemplate>(mContext, mData, R.layout.item_select_prescribe_template) {

    var mContext = mContext
    var mData: List<RecipelTemplate> = mData
    /**
     * Maps a row position to true for the selected row; the click handler clears it before each
     * insert, so it never holds more than one entry.
     */
    private val mMap = HashMap<Int, Boolean>()
    /**
     * -1 means nothing is selected; only the checkbox click handler changes it.
     */
    var checkedPosition: Int = -1
        private set

    override fun convert(holder: BaseViewHolder, position: Int, data: RecipelTemplate) {
        holder!!.setText(R.id.tv_templateNum,"模板编号："+data!!.templateNum)
        holder!!.setText(R.id.tv_templateName,"模板名称："+data!!.templateName)
        holder!!.setText(R.id.tv_spellCode,"拼音码："+data!!.spellCode)
        // Only templateType 1 is labelled as a western template; every other value is labelled as
        // a Chinese template.
        if (1 == data!!.templateType){
            holder!!.setText(R.id.tv_templateType,"模板类型：西药模板")
        }else{
            holder!!.setText(R.id.tv_templateType,"模板类型：中药模板")
        }
        holder!!.setText(R.id.tv_templateGradeName,"模板级别："+data!!.templateGradeName)
        holder!!.setText(R.id.tv_createTime,"创建时间："+TimeHandleUtil.convertYMDHM(data!!.createTime))

        // Single selection: tapping the checked item unchecks it, tapping another one moves the check
        holder!!.setOnClickListener(R.id.checkbox,object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // The row counts as selected only when it has a true entry, so this click
                // deselects it.
                if (mMap[position] != null && mMap[position] != false) {
                    mMap.remove(position)
                    // Since the map held at most this one entry, it is now empty and the selection
                    // resets to -1.
                    if (mMap.size == 0) {
                        checkedPosition = -1
                    }
                    // Rebinding every row is needed because the previously checked row may be
                    // elsewhere in the list and must be unchecked.
                    notifyDataSetChanged()
                } else {
                    mMap.clear()
                    mMap.put(position, true)
                    checkedPosition = position
                    notifyDataSetChanged()
                }
            }
        })

        val checkBox = holder.getView<CheckBox>(R.id.checkbox)

        // The checked state is rebuilt from mMap on each bind, so recycled checkboxes never carry
        // over an old state.
        checkBox!!.isChecked = mMap.containsKey(position)
    }

    /**
     * Precondition: checkedPosition must not be -1, because the index is then outside the list;
     * check it before reading this.
     */
    val checkedData: RecipelTemplate
        get() = getData()[checkedPosition]

}
