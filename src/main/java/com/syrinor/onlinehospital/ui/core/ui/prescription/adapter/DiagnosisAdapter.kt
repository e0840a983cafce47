/*
 * Lists diagnoses in one of two modes, chosen by mIsSingleSelect. In single-select mode a row tap
 * records checkedPosition and posts a NewSelectDiagnosis event on the default EventBus, and the
 * checkbox is hidden. In multi-select mode a tap adds the item to mSelectList or removes it, then
 * redraws all rows so each checkbox matches list membership. mSelectList starts from JSON saved
 * under the SPUtils key "Select", and callers read it through getMulCheckedData.
 */
package com.syrinor.onlinehospital.ui.core.ui.prescription.adapter

import android.content.Context
import android.view.View
import android.widget.CheckBox
import android.widget.TextView

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.SPUtils
import com.syrinor.onlinehospital.R
import com.syrinor.onlinehospital.base.adapter.BaseRecyclerAdapter
import com.syrinor.onlinehospital.base.adapter.BaseViewHolder
import com.syrinor.onlinehospital.ui.core.ui.prescription.model.DiagnosisListRecordsItem
import com.syrinor.onlinehospital.util.EventUtil

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

import org.greenrobot.eventbus.EventBus

class DiagnosisAdapter(mContext: Context,
                       mData: List<DiagnosisListRecordsItem>,
                       var mIsSingleSelect: Boolean) : BaseRecyclerAdapter<DiagnosisListRecordsItem>(mContext, mData, R.layout.item_select_diagnosis) {
    /**
     * Set only by single-select taps; stays -1 in multi-select mode.
     */
    private var checkedPosition = -1
    private var onBind = false
    /**
     * contains and remove work through DiagnosisListRecordsItem equality, so items restored from
     * JSON match list rows only if they compare equal.
     */
    val mSelectList: ArrayList<DiagnosisListRecordsItem>

    override fun convert(holder: BaseViewHolder, position: Int, data: DiagnosisListRecordsItem) {
        val tvName = holder.getView<TextView>(R.id.tvName)
        tvName?.text = data.diagnosis
        if (mIsSingleSelect) {
            val ivJianTou: CheckBox = holder.getView<CheckBox>(R.id.ivJianTou)!!
            ivJianTou.visibility = View.GONE
        } else {
            val ivJianTou: CheckBox = holder.getView<CheckBox>(R.id.ivJianTou)!!
            ivJianTou.visibility = View.VISIBLE
        }
        holder.setOnClickListener(R.id.rl_1, object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (mIsSingleSelect) {
                    checkedPosition = position
                    // Single-select sends the code and name at once and does not refresh the list.
                    EventBus.getDefault().post(EventUtil.NewSelectDiagnosis(data.diagnosisCode, data.diagnosis, 0))
                } else {
                    // Toggles membership: a first tap on a row adds its item and a second tap
                    // removes it.
                    if (!mSelectList.contains(data)) {
                        mSelectList.add(data)
                    } else {
                        mSelectList.remove(data)
                    }
                    notifyDataSetChanged()
                }

            }
        })
        onBind = true
        // Recycled rows keep old checkbox state, so it is reset from mSelectList on every bind.
        if (mSelectList.contains(data)) {
            val ivJianTou: CheckBox = holder.getView<CheckBox>(R.id.ivJianTou)!!
            ivJianTou.isChecked = true

        } else {
            val ivJianTou: CheckBox = holder.getView<CheckBox>(R.id.ivJianTou)!!
            ivJianTou.isChecked = false
        }
        onBind = false
    }

    /**
     * Gives the last single-select pick by indexing getData() with checkedPosition.
     */
    val checkedData: DiagnosisListRecordsItem
        get() = getData()[checkedPosition]

    /**
     * Returns mSelectList itself, so caller changes affect which rows show as checked.
     */
    fun getMulCheckedData(): ArrayList<DiagnosisListRecordsItem> = mSelectList

    /**
     * Captures a generic type despite erasure: an anonymous subclass keeps its type argument in
     * genericSuperclass, which init reads. The cast needs a direct parameterized subclass.
     */
    abstract class TypeToken<T> {
        val type: Type

        init {
            val superClass = javaClass.genericSuperclass
            type = (superClass as ParameterizedType).actualTypeArguments[0]
        }

        companion object {
            /**
             * reified T lets the anonymous object fix the concrete type, e.g.
             * ArrayList<DiagnosisListRecordsItem>.
             */
            inline fun <reified T : Any> getType() = object : TypeToken<T>() {}.type
        }
    }


    init {
        val string = SPUtils.getInstance().getString("Select")
        // Falls back to an empty list when fromJson yields null.
        mSelectList = GsonUtils.fromJson<ArrayList<DiagnosisListRecordsItem>>(string, TypeToken.getType<ArrayList<DiagnosisListRecordsItem>>()) ?: ArrayList()

    }
}
