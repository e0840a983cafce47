/*
 * Hosts three tabs (pending review, review records, user) as fragments that stay in one container
 * and are switched with show/hide, with the bottom nav icons and text kept in step by index.
 * initUI builds the views, caches two dictionaries and sets up a right-side menu that posts the
 * chosen prescription type filter on EventBus. Once storage permission is granted, it starts the
 * update flow in the extension functions below: checkUpDate, then showUpDataDialog, then
 * downloadApk, which hands the file to OpenFileUtil.openApk. onResume starts BackgroundService
 * again whenever it is not running.
 */
package com.syrinor.onlinehospital.ui

import android.Manifest
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.FragmentUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ObjectUtils
import com.blankj.utilcode.util.ServiceUtils
import com.syrinor.onlinehospital.R
import com.syrinor.onlinehospital.base.BaseActivity
import com.syrinor.onlinehospital.base.Const
import com.syrinor.onlinehospital.base.callback.DownloadCallBack
import com.syrinor.onlinehospital.base.callback.PermissionCallBack
import com.syrinor.onlinehospital.base.callback.XCallBack
import com.syrinor.onlinehospital.base.adapter.BaseRecyclerAdapter
import com.syrinor.onlinehospital.base.net.Network
import com.syrinor.onlinehospital.ui.core.ui.DruggistUserFragment
import com.syrinor.onlinehospital.ui.core.ui.prescription.fragment.CheckRecordFragment
import com.syrinor.onlinehospital.ui.core.ui.prescription.fragment.WaitCheckFragment
import com.syrinor.onlinehospital.ui.core.ui.user.api.UserApi
import com.syrinor.onlinehospital.ui.core.ui.user.event.JudgeFilterEvent
import com.syrinor.onlinehospital.ui.core.ui.user.model.ApkUpdateModel
import com.syrinor.onlinehospital.ui.service.BackgroundService
import com.syrinor.onlinehospital.util.DialogUtil
import com.syrinor.onlinehospital.util.FileUtil
import com.syrinor.onlinehospital.util.OpenFileUtil
import com.syrinor.onlinehospital.util.PermissionCustomUtil
import com.syrinor.onlinehospital.util.PermissionNotificationUtil
import com.syrinor.onlinehospital.util.XPopupUtil
import com.syrinor.onlinehospital.view.ListPopWindow
import com.lzy.okgo.model.Progress

import java.io.File
import java.util.ArrayList

import org.greenrobot.eventbus.EventBus

class JudgeMainActivity : BaseActivity() {

    companion object {
        fun actionStart(context: Context) {
            val intent = Intent(context, JudgeMainActivity::class.java)
            context.startActivity(intent)
        }
    }

    /**
     * Created once in initUI and never replaced; tabs are switched by show/hide, so each fragment
     * keeps its state. Click handlers use !! on them, which holds once initUI has run.
     */
    var mWaitCheckFragment: Fragment? = null
    var mCheckRecordFragment: Fragment? = null
    var mUserFragment: Fragment? = null

    /**
     * Index-aligned with mSelectIconList, mNormalIconList and mNavTextList: 0 is pending review, 1
     * is records, 2 is user.
     */
    var mNavImgList: Array<ImageView>? = null
    var mNavTextList: Array<TextView>? = null
    /**
     * Starts at 0 to match the tab that initUI highlights by hand; changeNavStatus compares
     * against it.
     */
    var mSelectIndex: Int = 0
    val mSelectIconList = arrayOf(
            R.mipmap.tab_tuwen_xuan_ic,
            R.mipmap.tab_chufang_xuan_ic,
            R.mipmap.tab_wode_xuan_ic
    )
    val mNormalIconList = arrayOf(
            R.mipmap.tab_tuwen_ic,
            R.mipmap.tab_chufang_ic,
            R.mipmap.tab_wode_ic
    )
    var mMenuTitleList: ArrayList<String> = ArrayList()

    override fun contentLayoutID(): Int {
        return R.layout.activity_judge_main
    }

    override fun getIntentData(extras: Bundle?) {

    }

    /**
     * Runs on every resume, so the service is started again if it has stopped while the activity
     * was away.
     */
    override fun onResume() {
        super.onResume()
        if (!ServiceUtils.isServiceRunning(BackgroundService::class.java)) {
            startService(Intent(this, BackgroundService::class.java))
        }
    }


    override fun initUI() {
        bindTitle("待审核")
        // The update check runs only after storage permission is granted, because downloadApk
        // writes the APK to FileUtil.getFilePath().
        PermissionCustomUtil.call(Manifest.permission_group.STORAGE, object : PermissionCallBack {
            override
            fun success() {
                checkUpDate()
            }
        })

        SetHideLeftClick()
        // 缓存字典: 职称、科室
        initRequestPool(2)
        arrayOf(Const.Dictionary.PRO_TECHNICAL_TITLE_CODE, Const.Dictionary.PRO_TECHNICAL_TITLE_TYPE_CODE).forEach { cacheDictionary(it) }

        SetShowRightTextClick("全部")

        // Insertion order sets the popup positions 0 to 2; the labels are matched by text, not
        // position, in the click handler.
        mMenuTitleList.add("全部")
        mMenuTitleList.add("中药")
        mMenuTitleList.add("西药")


        SetRightClickListener(object : View.OnClickListener {
            override fun onClick(it: View) {
                val listPop = ListPopWindow(it.context)
                listPop.setData(mMenuTitleList)
                listPop.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClick<String> {
                    override fun itemClick(position: Int, text: String) {
                        SetShowRightTextClick(text)
                        // "中药" gives "2", "西药" gives "1"; "全部" and any other label clear the
                        // filter to an empty string.
                        when (text) {
                            "全部" -> recipeType = ""
                            "中药" -> recipeType = "2"
                            "西药" -> recipeType = "1"
                            else -> recipeType = ""
                        }
                        // Posted on the default EventBus, so any registered subscriber gets the
                        // new filter; the label shown on the right already reflects the choice.
                        EventBus.getDefault().post(JudgeFilterEvent(recipeType))
                        listPop.dismiss()
                    }
                })
                listPop.showAsDropDown(it)
            }
        })


        // Order must follow the icon arrays so that changeNavStatus can index all of them with the
        // same number.
        mNavImgList = arrayOf(
                findViewById<ImageView>(R.id.ivHealth),
                findViewById<ImageView>(R.id.ivPrescription),
                findViewById<ImageView>(R.id.ivUser)
        )

        mNavTextList = arrayOf(
                findViewById<TextView>(R.id.tvHealth),
                findViewById<TextView>(R.id.tvPrescription),
                findViewById<TextView>(R.id.tvUser)
        )


        // Tab 0 is highlighted directly, because changeNavStatus does nothing while mSelectIndex
        // is already 0.
        findViewById<ImageView>(R.id.ivHealth).setImageResource(mSelectIconList.get(0))
        findViewById<TextView>(R.id.tvHealth).setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryDark))


        mWaitCheckFragment = WaitCheckFragment.newInstance()
        mCheckRecordFragment = CheckRecordFragment.newInstance()
        mUserFragment = DruggistUserFragment()

        // All three fragments share flContent; showHide then shows the first argument and hides
        // the others.
        FragmentUtils.add(supportFragmentManager, mWaitCheckFragment!!, R.id.flContent)
        FragmentUtils.add(supportFragmentManager, mCheckRecordFragment!!, R.id.flContent)
        FragmentUtils.add(supportFragmentManager, mUserFragment!!, R.id.flContent)
        FragmentUtils.showHide(mWaitCheckFragment!!, mCheckRecordFragment, mUserFragment)

        mXPopupUtil = XPopupUtil()
        mPermissionNotificationUtil = PermissionNotificationUtil()
        // The same XPopupUtil instance is handed to the notification permission helper.
        mPermissionNotificationUtil?.call(this, mXPopupUtil)

    }

    internal var mXPopupUtil: XPopupUtil? = null
    internal var mPermissionNotificationUtil: PermissionNotificationUtil? = null

    /**
     * Current filter, kept across tab switches; going back to the first tab restores the right
     * label from its current text.
     */
    var recipeType = ""

    override fun initCallback() {
        findViewById<RelativeLayout>(R.id.itHealth).setOnClickListener(object : View.OnClickListener {
            override
            fun onClick(it: View) {
                changeNavStatus("待审核", 0)
                // Only the pending review tab shows the filter menu, so its label is shown again
                // here and hidden by the other two tabs.
                SetShowRightTextClick(getRightText()?.text?.toString())
                FragmentUtils.showHide(mWaitCheckFragment!!, mCheckRecordFragment, mUserFragment)
            }
        })
        findViewById<LinearLayout>(R.id.itPrescription).setOnClickListener(object : View.OnClickListener {
            override
            fun onClick(it: View) {
                changeNavStatus("审核记录", 1)
                SetHideRightTextClick()
                FragmentUtils.showHide(mCheckRecordFragment!!, mWaitCheckFragment, mUserFragment)
            }
        })
        findViewById<LinearLayout>(R.id.itUser).setOnClickListener(object : View.OnClickListener {
            override
            fun onClick(it: View) {
                changeNavStatus("我的", 2)
                SetHideRightTextClick()
                FragmentUtils.showHide(mUserFragment!!, mWaitCheckFragment, mCheckRecordFragment)
            }
        })
    }


    /**
     * 改变导航状态
     */
    fun changeNavStatus(title: String, select: Int) {
        // Tapping the current tab does nothing. Example: from 0 to select 1, the title becomes
        // "审核记录", index 1 gets the selected icon and colorPrimaryDark, and 0 and 2 go back to
        // normal icons and normal_text.
        if (select != mSelectIndex) {
            bindTitle(title)
            mSelectIndex = select
            for (length in mSelectIconList.indices) {
                if (length == mSelectIndex) {
                    mNavImgList?.get(length)?.setImageResource(mSelectIconList.get(length))
                    mNavTextList?.get(length)?.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryDark))
                } else {
                    mNavImgList?.get(length)?.setImageResource(mNormalIconList.get(length))
                    mNavTextList?.get(length)?.setTextColor(ContextCompat.getColor(this, R.color.normal_text))
                }
            }
        }
    }


}

// the homes' update check: JudgeMainActivity and MainActivity
/**
 * 版本号检查更新
 */
fun BaseActivity.checkUpDate() {
    UserApi.apkUpdate(object : XCallBack {
        override
        fun success(result: String, msg: String?) {
            // The raw JSON result is parsed with the shared Gson instance into ApkUpdateModel.
            val model = GsonUtils.getGson().fromJson(result, ApkUpdateModel::class.java)
            // Prompts only when the call succeeded, data is present and the server versionCode is
            // above 92; for example 93 prompts, while 92 or lower is ignored silently.
            if (
                model.success &&
                ObjectUtils.isNotEmpty(model.data) &&
                92 < model.data.versionCode
            ) {
                // Any loading indicator is closed before the dialog appears.
                dismissLoading()
                showUpDataDialog(model.data.apkUrl)
            }
        }

        override
        fun fail(reason: String?) {
            // A failed check is only logged and the user is not told.
            LogUtils.e(reason)
        }

    })
}


/**
 * 版本更新
 */
fun BaseActivity.showUpDataDialog(apkUrl: String?) {
    // 先判断页面是否结束
    if (isFinishing) {
        // A dialog cannot be shown on a finishing activity, and this may run from a late network
        // callback.
        return
    }
    AlertDialog.Builder(this)
            .setTitle("更新")
            .setMessage("检测到有新的版本，是否更新？")
            .setPositiveButton("是", object : DialogInterface.OnClickListener {
                override
                fun onClick(dialogInterface: DialogInterface?, i: Int) {
                    // A null URL makes "是" only close the dialog; "否" has no listener, so it just
                    // dismisses.
                    if (apkUrl != null) {
                        downloadApk(apkUrl)
                    }
                }
            })
            .setNegativeButton("否", null)
            .show()
}


/**
 * 下载版本更新
 */
fun BaseActivity.downloadApk(fileUrl: String) {
    // The target directory must exist before the download writes into it.
    FileUtils.createOrExistsDir(FileUtil.getFilePath())
    val mProgress: ProgressDialog? = DialogUtil.showProgressDialog(this)
    // The file is saved under the fixed name release.apk in the same directory.
    Network.download(fileUrl, null, FileUtil.getFilePath(), "release.apk", object : DownloadCallBack {
        override
        fun progress(progress: Progress?) {
            // fraction runs from 0 to 1 and is scaled to a percent, then truncated: 0.375 gives
            // 37.5, shown as 37.
            val progressvalue = progress!!.fraction * 100
            mProgress?.progress = progressvalue.toInt()
        }

        override
        fun success(file: File) {
            try {
                // Errors while dismissing or opening the installer are caught and printed, so the
                // callback does not throw.
                mProgress?.dismiss()
                LogUtils.e(file)
                // this@downloadApk is the receiving BaseActivity, used as the Context for opening
                // the APK.
                OpenFileUtil.openApk(this@downloadApk, file)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        override
        fun fail(reason: String) {
            // On failure the progress dialog is closed and the reason is discarded.
            mProgress?.dismiss()
        }

    })
}
