/*
 * Shows a MomentsFragment inside the fl_content container under a title bar whose right-hand text
 * opens ShareMomentsActivity, and actionStart launches this screen from a given Context.
 */
package com.syrinor.onlinehospital.ui.core.ui.moments

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.blankj.utilcode.util.FragmentUtils
import com.syrinor.onlinehospital.R
import com.syrinor.onlinehospital.base.BaseActivity
import com.syrinor.onlinehospital.ui.core.ui.MomentsFragment

class MomentsActivity : BaseActivity() {

    companion object {
        fun actionStart(context: Context) {
            val intent = Intent()
            intent.setClass(context, MomentsActivity::class.java)
            context.startActivity(intent)


        }
    }

    /**
     * Stays null until initUI creates the fragment and adds it to the container.
     */
    internal var mMomentsFragment: MomentsFragment? = null
    override fun contentLayoutID(): Int = R.layout.activity_moments

    override fun getIntentData(extras: Bundle?) {

    }

    override fun initUI() {
        SetShowLeftTextClick("圈子")
        SetShowRightTextClick("发布动态")
        // The non-null assertion throws if getRightClick returns null here.
        getRightClick()!!.setOnClickListener { it ->
            ShareMomentsActivity.actionStart(it.context, false)
        }
        mMomentsFragment = MomentsFragment()
        // The fragment is added on top of fl_content rather than replacing what it holds.
        FragmentUtils.add(supportFragmentManager, mMomentsFragment!!, R.id.fl_content)
    }

    override fun initCallback() {

    }
}
