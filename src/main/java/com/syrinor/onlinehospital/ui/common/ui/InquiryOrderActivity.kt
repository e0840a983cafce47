/*
 * Shows prescriptions in three tabs. actionStart passes an id that getIntentData requires. initUI
 * sets an empty title with left-side text and creates one PrescriptionChildFragment per tab,
 * passing indexes 0, 1 and 2 in the order of mTabArr. It then binds the pager adapter and the tab
 * strip.
 */
package com.syrinor.onlinehospital.ui.common.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.syrinor.onlinehospital.R
import com.syrinor.onlinehospital.base.BaseActivity
import com.syrinor.onlinehospital.base.BaseFragment
import com.syrinor.onlinehospital.base.adapter.TabPagerAdapter
import com.syrinor.onlinehospital.ui.core.ui.prescription.fragment.PrescriptionChildFragment
import kotlinx.android.synthetic.main.activity_tab_pager.*

/**
 * 处方信息
 */
class InquiryOrderActivity : BaseActivity() {
  // Tab titles, kept in the same order as the fragments created in initUI.
  val mTabArr = arrayOf("待审核", "已审核", "草稿箱")
  var mChildList = ArrayList<BaseFragment>()
  var mLastID = ""
  companion object {
    const val KEY_ID = "KEY_ID"
    fun actionStart(context: Context, id: String) {
      val intent = Intent(context, InquiryOrderActivity::class.java)
      intent.putExtra(KEY_ID, id)
      context.startActivity(intent)
    }
  }

  override fun contentLayoutID(): Int {
    return R.layout.activity_tab_pager
  }

  override fun getIntentData(extras: Bundle?) {
    // Throws NullPointerException if extras or the id is missing.
    mLastID = extras?.getString(KEY_ID)!!
  }

  override fun initUI() {
    bindTitle("")
    SetShowLeftTextClick("处方")
    // The argument equals the tab's position.
    mChildList.add(PrescriptionChildFragment.newInstance(0))
    mChildList.add(PrescriptionChildFragment.newInstance(1))
    mChildList.add(PrescriptionChildFragment.newInstance(2))
    vpPager.adapter = TabPagerAdapter(supportFragmentManager, mChildList)
    // With three pages and a limit of 3, no page is destroyed once created.
    vpPager.offscreenPageLimit = mTabArr.size
    stlSwitch.setViewPager(vpPager, mTabArr)
  }

  override fun initCallback() {

  }
}
