/*
 * Hosts two tabbed report lists for one patient visit. The id and the patient name arrive through
 * the Intent. initUI shows the name, builds an InspectionFragment and a CheckFragment from the
 * same id, places them in a ViewPager through TabPagerAdapter, and links the pager to a
 * SlidingTabLayout using the titles in mTabArr. initCallback is empty, so this screen makes no
 * request of its own.
 */
package com.syrinor.onlinehospital.ui.core.ui.consult

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.syrinor.onlinehospital.R
import com.syrinor.onlinehospital.base.BaseActivity
import com.syrinor.onlinehospital.base.BaseFragment
import com.syrinor.onlinehospital.base.adapter.TabPagerAdapter
import com.syrinor.onlinehospital.ui.core.ui.consult.fragment.CheckFragment
import com.syrinor.onlinehospital.ui.core.ui.consult.fragment.InspectionFragment
import com.flyco.tablayout.SlidingTabLayout

class InspectionCheckActivity : BaseActivity() {

    companion object {

        const val KEY_ID = "KEY_ID"
        const val KEY_PATIENT_NAME = "KEY_PATIENT_NAME"

        fun actionStart(context: Context, id: String, patientName: String) {
            with(Intent(context, InspectionCheckActivity::class.java)) {
                putExtra(KEY_ID, id)
                putExtra(KEY_PATIENT_NAME, patientName)
                context.startActivity(this)
            }
        }
    }

    var mLastID = ""
    var mPatientName = ""
    /**
     * The titles match mChildList by position: the first goes with the inspection fragment and the
     * second with the check fragment. Both must therefore keep the same order and length.
     */
    val mTabArr = arrayOf("检验报告", "检查报告")
    var mChildList = ArrayList<BaseFragment>()


    override fun contentLayoutID(): Int {
        return R.layout.activity_inspection_check
    }


    override fun getIntentData(extras: Bundle?) {
        // A missing id or a missing patient name throws NullPointerException.
        mLastID = extras?.getString(KEY_ID) ?: throw NullPointerException()
        mPatientName = extras?.getString(KEY_PATIENT_NAME) ?: throw NullPointerException()
    }

    override fun initUI() {
        bindTitle("检验检查报告")
        findViewById<TextView>(R.id.tvPatient).text = "当前就诊人：${mPatientName}"
        mChildList.add(InspectionFragment.newInstance(mLastID))
        mChildList.add(CheckFragment.newInstance(mLastID))

        findViewById<ViewPager>(R.id.vpPager).adapter =
            TabPagerAdapter(supportFragmentManager, mChildList)

        // The limit equals the tab count, 2. With only two pages, the page not shown is kept alive
        // while the user switches tabs.
        findViewById<ViewPager>(R.id.vpPager).offscreenPageLimit = mTabArr.size
        findViewById<SlidingTabLayout>(R.id.stlSwitch).setViewPager(
            findViewById(R.id.vpPager),
            mTabArr
        )

    }

    override fun initCallback() {
    }

}
