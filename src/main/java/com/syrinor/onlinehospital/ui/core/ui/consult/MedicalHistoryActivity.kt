/*
 * Shows one card's visit history as two swipeable tabs, outpatient and inpatient. actionStart puts
 * the card number in the Intent, getIntentData reads it back, and initUI hands it to both
 * fragments.
 */
package com.syrinor.onlinehospital.ui.core.ui.consult

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.viewpager.widget.ViewPager

import com.syrinor.onlinehospital.R
import com.syrinor.onlinehospital.base.BaseActivity
import com.syrinor.onlinehospital.base.BaseFragment
import com.syrinor.onlinehospital.base.adapter.TabPagerAdapter
import com.syrinor.onlinehospital.ui.core.ui.consult.fragment.HospitalizedFragment
import com.syrinor.onlinehospital.ui.core.ui.consult.fragment.OutpatientListFragment
import com.flyco.tablayout.SlidingTabLayout

/**
 * 就诊史
 */
class MedicalHistoryActivity : BaseActivity() {

    val mTabArr = arrayOf("门诊列表","住院列表")
    var mChildList = ArrayList<BaseFragment>()
    var mCardNum = ""                           //卡号

    companion object{
        /**
         * Same key is used for writing in actionStart and reading in getIntentData.
         */
        var KEY_CAR_NUM = "KEY_CAR_NUM" //卡号

        fun actionStart(context: Context,cardNum:String) {
            val intent = Intent(context, MedicalHistoryActivity::class.java)
            intent.putExtra(KEY_CAR_NUM, cardNum)
            context.startActivity(intent)
        }
    }

    override fun contentLayoutID(): Int {
        return R.layout.activity_medical_history
    }

    override fun getIntentData(extras: Bundle?) {
        if (extras != null) {
            // A bundle without this key throws here; with a null bundle, mCardNum stays empty.
            mCardNum = extras.getString(KEY_CAR_NUM)?:throw NullPointerException()
        }
    }

    override fun initUI() {
        bindTitle("就诊史")
        try {
            // Insertion order must match mTabArr, since index 0 gets the first title and index 1
            // the second.
            mChildList.add(OutpatientListFragment.newInstance(mCardNum))
            mChildList.add(HospitalizedFragment.newInstance(mCardNum))
            val vpPager = findViewById<ViewPager>(R.id.vpPager)
            vpPager.adapter = TabPagerAdapter(this.supportFragmentManager, mChildList)
            // With two pages, a limit of 2 keeps both fragments alive while swiping between them.
            vpPager.offscreenPageLimit = mTabArr.size
            findViewById<SlidingTabLayout>(R.id.stlSwitch).setViewPager(vpPager, mTabArr)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun initCallback() {
    }
}
