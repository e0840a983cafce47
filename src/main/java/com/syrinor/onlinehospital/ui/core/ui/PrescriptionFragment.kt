/*
 * Hosts three InquiryOrderChildFragment pages in a tab pager, one for each title in mTabArr.
 * initUI builds the child list for the logged-in user's id and installs it on vpPager through
 * TabPagerAdapter. It then binds the tab strip stlSwitch to that pager with the same titles, so
 * the child list and the title array must match index for index.
 */
package com.syrinor.onlinehospital.ui.core.ui

import android.os.Bundle
import android.view.View
import com.syrinor.onlinehospital.Global
import com.syrinor.onlinehospital.R
import com.syrinor.onlinehospital.base.BaseFragment
import com.syrinor.onlinehospital.base.adapter.TabPagerAdapter
import com.syrinor.onlinehospital.ui.core.ui.user.fragment.InquiryOrderChildFragment
import kotlinx.android.synthetic.main.fragment_prescription.view.*

class PrescriptionFragment : BaseFragment() {
    //Tab标题
    val mTabArr: Array<String>

    //TabViewPage子集
    var mChildList: ArrayList<BaseFragment> = ArrayList()

    override fun contentLayoutID(): Int {
        return R.layout.fragment_prescription
    }

    init {
        mTabArr = arrayOf("健康咨询", "图文问诊", "视频问诊")
    }

    override fun getActionData(arguments: Bundle?) {
    }

    override fun initUI(savedInstanceState: Bundle?, view: View?, isload: Boolean) {
        try {
            // If Global.userInfo is null this throws, and the catch below only prints the error.
            // The pager is then left without an adapter or tabs.
            val userInfo = Global.userInfo!!
            val doctorId: String =
                userInfo.id
            //初始化子Fragment
            mChildList.add(InquiryOrderChildFragment.newInstance(4, doctorId, true))
            mChildList.add(InquiryOrderChildFragment.newInstance(1, doctorId, true))
            mChildList.add(InquiryOrderChildFragment.newInstance(2, doctorId, true))
            requireView().vpPager.adapter = TabPagerAdapter(childFragmentManager, mChildList)
            requireView().vpPager.offscreenPageLimit = mTabArr.size
            requireView().stlSwitch.setViewPager(requireView().vpPager, mTabArr)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun initCallback() {
    }
}
