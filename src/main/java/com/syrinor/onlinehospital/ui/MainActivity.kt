/*
 * Runs the doctor's five-tab home screen. initUI starts the dictionary caching, creates the five
 * fragments, shows the first one and sets the first tab's look. initCallback then connects each
 * tab to changeNavStatus. The title, tab id, icon and fragment lists are matched by index, so all
 * five must keep the same order. EventBus events switch tabs or show a dialog, and onResume starts
 * BackgroundService whenever it is not running.
 */
package com.syrinor.onlinehospital.ui

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.blankj.utilcode.util.FragmentUtils
import com.blankj.utilcode.util.ServiceUtils
import com.syrinor.onlinehospital.R
import com.syrinor.onlinehospital.base.BaseActivity
import com.syrinor.onlinehospital.base.Const
import com.syrinor.onlinehospital.ui.core.ui.ConsultFragment
import com.syrinor.onlinehospital.ui.core.ui.PrescriptionFragment
import com.syrinor.onlinehospital.ui.core.ui.UserFragment
import com.syrinor.onlinehospital.ui.core.ui.VideoFragment
import com.syrinor.onlinehospital.ui.core.ui.consult.event.ChangeDoctorEvent
import com.syrinor.onlinehospital.ui.core.ui.user.event.MainTabChangeEvent
import com.syrinor.onlinehospital.ui.service.BackgroundService
import com.syrinor.onlinehospital.util.DialogUtil
import com.syrinor.onlinehospital.util.PermissionCustomUtil
import com.syrinor.onlinehospital.util.PermissionNotificationUtil
import com.syrinor.onlinehospital.util.XPopupUtil
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 医生首页
 */
class MainActivity : BaseActivity() {

    companion object {
        fun actionStart(context: Context) {
            context.startActivity(Intent(context, MainActivity::class.java))
        }
    }

    /**
     * Index i in this array, mTabList, both icon arrays and mFragmentList all describe the same
     * tab.
     */
    val mTitleList = arrayOf("图文问诊", "健康咨询", "视频问诊", "问诊记录", "我的")
    val mTabList = arrayOf(R.id.itPicture, R.id.itHealth, R.id.itVideo, R.id.itPrescription, R.id.itUser)
    val mSelectIconList = arrayOf(
        R.mipmap.tab_tuwen_xuan_ic, R.mipmap.tab_jiankang_xuan_ic, R.mipmap.tab_shipin_xuan_ic,
        R.mipmap.tab_chufang_xuan_ic, R.mipmap.tab_wode_xuan_ic
    )
    val mNormalIconList = arrayOf(
        R.mipmap.tab_tuwen_ic, R.mipmap.tab_jiankang_ic, R.mipmap.tab_shipin_ic,
        R.mipmap.tab_chufang_ic, R.mipmap.tab_wode_ic
    )
    var mFragmentList: List<Fragment> = listOf()
    /**
     * -1 means no tab is selected yet, so the first changeNavStatus(0) is not skipped.
     */
    var mSelectIndex = -1

    override fun contentLayoutID(): Int {
        return R.layout.activity_main
    }

    override fun getIntentData(extras: Bundle?) {
    }

    override fun initUI() {
        SetHideLeftClick()
        PermissionCustomUtil.call(Manifest.permission_group.STORAGE) { checkUpDate() }
        // 缓存字典: 职称、科室 (我的) 与用法、频次 (开处方)
        val codes = arrayOf(
            Const.Dictionary.PRO_TECHNICAL_TITLE_CODE, Const.Dictionary.PRO_TECHNICAL_TITLE_TYPE_CODE,
            Const.Dictionary.DRUP_USE_PATHWAY, Const.Dictionary.DRUG_USE_FREQUENCY
        )
        // Called with 4, the number of dictionary requests that follow, before any of them starts.
        initRequestPool(codes.size)
        codes.forEach { cacheDictionary(it) }
        // Must stay in tab order: the ConsultFragments made with 1 and 4 back tabs 0 and 1, then
        // video, records and user.
        mFragmentList = listOf(
            ConsultFragment.newInstance(1), ConsultFragment.newInstance(4), VideoFragment(),
            PrescriptionFragment(), UserFragment()
        )
        // All five fragments are added at once with index 0 shown. changeNavStatus(0) then sets
        // the title and tab icons.
        FragmentUtils.add(supportFragmentManager, mFragmentList, R.id.flContent, 0)
        changeNavStatus(0)
        PermissionNotificationUtil().call(this, XPopupUtil())
    }

    override fun initCallback() {
        // Clicking tab i selects fragment i, title i and icons i.
        mTabList.forEachIndexed { i, id -> findViewById<View>(id).setOnClickListener { changeNavStatus(i) } }
    }

    /**
     * 改变导航状态
     */
    fun changeNavStatus(select: Int) {
        // Selecting the current tab again does nothing, so it is not re-shown or restyled.
        if (select == mSelectIndex) return
        mSelectIndex = select
        bindTitle(mTitleList[select])
        FragmentUtils.showHide(select, mFragmentList)
        for (i in mTabList.indices) {
            // Each tab view must be a ViewGroup with the icon as child 0 and the label as child 1,
            // or the casts below fail.
            val tab = findViewById<ViewGroup>(mTabList[i])
            (tab.getChildAt(0) as ImageView).setImageResource(if (i == select) mSelectIconList[i] else mNormalIconList[i])
            (tab.getChildAt(1) as TextView).setTextColor(
                ContextCompat.getColor(this, if (i == select) R.color.colorPrimaryDark else R.color.normal_text)
            )
        }
    }

    override fun onResume() {
        super.onResume()
        // Checked on every resume, so the service starts again if it stopped while the screen was
        // away.
        if (!ServiceUtils.isServiceRunning(BackgroundService::class.java)) {
            startService(Intent(this, BackgroundService::class.java))
        }
    }

    /** 问诊订单开始回访后，回到对应的问诊列表 */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MainTabChangeEvent) {
        // mIsToPic true goes to tab 0, and false goes to tab 1.
        changeNavStatus(if (event.mIsToPic) 0 else 1)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: ChangeDoctorEvent) {
        // Runs on the main thread, as the dialog needs, and shows the event's msg text.
        DialogUtil.showSimpleDialog(this, "提示", event.msg, null)
    }
}
