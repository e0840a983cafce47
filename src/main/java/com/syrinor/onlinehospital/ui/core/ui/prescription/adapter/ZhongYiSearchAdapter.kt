/*
 * Lists flat search results for diagnosis selection, showing each bean's name and, in multi-select
 * mode, a checkbox. In single-select mode a row tap posts NewSelectTMC with the bean's title, code
 * and mType. In multi-select mode taps toggle the row's position in mMap, which drives both the
 * checkbox state on rebind and mulCheckedData. checkedPosition follows the last position checked
 * and is reset to -1 when mMap empties or clearChecked runs.
 */
package com.syrinor.onlinehospital.ui.core.ui.prescription.adapter

import android.content.Context
import android.view.View
import android.widget.CheckBox
import android.widget.TextView

import com.syrinor.onlinehospital.R
import com.syrinor.onlinehospital.base.adapter.BaseRecyclerAdapter
import com.syrinor.onlinehospital.base.adapter.BaseViewHolder
import com.syrinor.onlinehospital.ui.core.ui.prescription.model.TreeSearchBean
import com.syrinor.onlinehospital.util.EventUtil

import org.greenrobot.eventbus.EventBus

class ZhongYiSearchAdapter(
    mContext: Context,
    mData: List<TreeSearchBean>,
    var mIsSingleSelect: Boolean,
    var mType: Int
) : BaseRecyclerAdapter<TreeSearchBean>(
    mContext,
    mData,
    R.layout.item_select_diagnosis
) {
    private var onBind = false
    override fun convert(holder: BaseViewHolder, position: Int, data: TreeSearchBean) {
        val tvName = holder.getView<TextView>(R.id.tvTitle)
        tvName?.text = data.name
        if (mIsSingleSelect) {
            holder.getView<CheckBox>(R.id.ivJianTou)!!.visibility = View.GONE
        } else {
            holder.getView<CheckBox>(R.id.ivJianTou)!!.visibility = View.VISIBLE
        }
        holder.setOnClickListener(R.id.rl_1, object : View.OnClickListener {
            override fun onClick(it: View?) {
                if (mIsSingleSelect) {
                    EventBus.getDefault()
                        .post(EventUtil.NewSelectTMC(data.title, data.code, mType))
                } else {
                    // Entries are keyed by adapter position. Unchecking removes the key rather
                    // than storing false, so containsKey below means checked.
                    if (mMap[position] != null && mMap[position]!!) {
                        mMap.remove(position)
                        if (mMap.size == 0) {
                            checkedPosition = -1
                        }
                    } else {
                        mMap[position] = true
                        checkedPosition = position
                    }
                    notifyDataSetChanged()
                }


            }
        })
        onBind = true
        if (mMap.containsKey(position)) {
            holder.getView<CheckBox>(R.id.ivJianTou)!!.setChecked(true)
        } else {
            holder.getView<CheckBox>(R.id.ivJianTou)!!.setChecked(false)
        }
        onBind = false
    }

    private var checkedPosition = -1
    /**
     * Expects checkedPosition to hold a row index, which only a multi-select tap sets.
     */
    fun getCheckedData(): TreeSearchBean {
        return getData()!![checkedPosition]
    }


    private val mMap = HashMap<Int, Boolean>()

    /** Unchecks every row, for data that is replaced. */
    fun clearChecked() {
        mMap.clear()
        checkedPosition = -1
    }

    /**
     * Builds a fresh list from mMap's keys, in HashMap iteration order rather than the order in
     * which rows were tapped.
     */
    val mulCheckedData: ArrayList<TreeSearchBean> get() {

        val list = arrayListOf<TreeSearchBean>()
        for ((key) in mMap.entries) {
            list.add(data!![key])
        }
        return list
    }

}
