/*
 * Shows the details of one past prescription. The whole HistoryPrescribe object travels in the
 * launch intent. getIntentData reads it back as a Serializable. initUI writes its labelled fields
 * into the text views and copies its medicine items into mMedicineList, the list backing
 * HistoryPrescribeDetialAdapter.
 */
package com.syrinor.onlinehospital.ui.common.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.syrinor.onlinehospital.R
import com.syrinor.onlinehospital.base.BaseActivity
import com.syrinor.onlinehospital.ui.common.ui.adapter.HistoryPrescribeDetialAdapter
import com.syrinor.onlinehospital.ui.common.ui.model.HistoryPrescribe
import kotlinx.android.synthetic.main.activity_history_prescribe_detial.*

/**
 * 历史门诊处方详细
 */
class HistoryPrescribeDetialActivity : BaseActivity() {
  internal var mMedicineAdapter: HistoryPrescribeDetialAdapter? = null
  var mMedicineList = ArrayList<HistoryPrescribe.OutpatientRecipeItemResultMap>()
  var mData: HistoryPrescribe? = null

  companion object {
    const val KEY_DATA = "KEY_DATA"
    fun actionStart(context: Context, id:HistoryPrescribe?) {
      val intent = Intent(context, HistoryPrescribeDetialActivity::class.java)
      intent.putExtra(KEY_DATA, id)
      context.startActivity(intent)
    }
  }

  override fun contentLayoutID(): Int {
    return R.layout.activity_history_prescribe_detial
  }

  override fun getIntentData(extras: Bundle?) {
    // extras!! throws without extras. A missing key leaves mData null, and each mData!! in initUI
    // then throws.
    mData = extras!!.getSerializable(KEY_DATA) as HistoryPrescribe?
  }

  override fun initUI() {
    tvName.text = "姓名：${mData!!.NAME}"
    tvSex.text = "性别：${mData!!.SEX_NAME}"
    tvAge.text = "年龄：${mData!!.AGE}"
    tvRemark.text = "诊断说明：${mData!!.DISEASE}"
    tvDate.text = "诊断时间：${mData!!.CREATED_AT}"
    tvDoctor.text = "医师：${mData!!.DOCTOR_NAME}"
    // The amount label shows the FREE field.
    tvAmount.text = "金额：${mData!!.FREE}元"
    // The recipe number is shown with no label.
    tvRecipeNum.text = mData!!.RECIPE_NUM

    // The list is filled before the adapter is built on it, so the adapter shows only this
    // prescription's items.
    mMedicineList.addAll(mData!!.outpatientRecipeItemResultMap)
    mMedicineAdapter = HistoryPrescribeDetialAdapter(this, mMedicineList)
    fvMedicine.setAdapter(mMedicineAdapter!!)
  }

  override fun initCallback() {

  }
}
