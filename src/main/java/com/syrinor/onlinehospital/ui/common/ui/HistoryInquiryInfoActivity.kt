/*
 * Shows a patient's past consultations as three swipeable tabs. actionStart puts a type and a
 * patient id into the launch intent, and getIntentData reads both back under the same keys. initUI
 * builds one InquiryOrderChildFragment per tab for that patient, hands the list to a
 * TabPagerAdapter on vpPager, and binds stlSwitch to the pager with the mTabArr titles.
 */
package com.syrinor.onlinehospital.ui.common.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.syrinor.onlinehospital.R
import com.syrinor.onlinehospital.base.BaseActivity
import com.syrinor.onlinehospital.base.BaseFragment
import com.syrinor.onlinehospital.base.adapter.TabPagerAdapter
import com.syrinor.onlinehospital.ui.core.ui.user.fragment.InquiryOrderChildFragment
import kotlinx.android.synthetic.main.activity_history_inquiry_info.*

/**
 * 历史问诊信息
 */
class HistoryInquiryInfoActivity : BaseActivity() {
  var mType: Int = 1
  // Tab titles. They must stay in the same order as the fragments added in initUI, and their count
  // also sets offscreenPageLimit.
  val mTabArr = arrayOf("健康咨询", "图文问诊", "视频问诊")
  var mChildList = ArrayList<BaseFragment>()
  var mPatientId = ""

  companion object {
    const val KEY_TYPE = "KEY_type"
    const val KEY_PATIENT_ID = "KEY_PATIENT_ID"
    fun actionStart(context: Context, type: Int, patientId: String) {
      val intent = Intent(context, HistoryInquiryInfoActivity::class.java)
      intent.putExtra(KEY_TYPE, type)
      intent.putExtra(KEY_PATIENT_ID, patientId)
      context.startActivity(intent)
    }
  }

  override fun contentLayoutID(): Int {
    return R.layout.activity_history_inquiry_info
  }

  override fun getIntentData(extras: Bundle?) {
    // extras!! throws if the activity is started without extras. A missing type reads as 0, the
    // Bundle default.
    mType = extras!!.getInt(KEY_TYPE)
    // A missing patient id becomes "" rather than null.
    mPatientId = extras.getString(KEY_PATIENT_ID, "")
  }

  override fun initUI() {
    bindTitle("历史问诊信息")
    // The first argument is 4, 1 and 2 in tab order, and false is passed for every page.
    mChildList.add(InquiryOrderChildFragment.newInstance(4,mPatientId, false))
    mChildList.add(InquiryOrderChildFragment.newInstance(1,mPatientId, false))
    mChildList.add(InquiryOrderChildFragment.newInstance(2,mPatientId, false))
    vpPager.adapter = TabPagerAdapter(supportFragmentManager, mChildList)
    // A limit of 3 with three pages keeps every page alive once it has been created.
    vpPager.offscreenPageLimit = mTabArr.size
    stlSwitch.setViewPager(vpPager, mTabArr)
  }

  override fun initCallback() {

  }
}
