/*
 * Runs the consult home screen: three bottom tabs switch among two CustomerServiceFragment
 * instances (built with 1 and 2) and a ConsultUserFragment inside flContent. initUI does the
 * start-up in order: the battery-optimization request, a permission request whose success starts
 * the update check, dictionary caching, tab view lookup, fragment adding and the
 * notification-permission helper. initCallback wires each tab to changeNavStatus and
 * FragmentUtils.showHide, and mSelectIndex tracks the current tab. The update path runs
 * checkUpDate → showUpDataDialog → downloadApk → OpenFileUtil.openApk. onResume starts
 * BackgroundService if it is not running, and a ChangeDoctorEvent shows a dialog on the main
 * thread.
 */
package com.syrinor.onlinehospital.ui

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.PowerManager
import android.provider.Settings
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.AppUtils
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
import com.syrinor.onlinehospital.base.net.Network
import com.syrinor.onlinehospital.ui.core.ui.ConsultUserFragment
import com.syrinor.onlinehospital.ui.core.ui.CustomerServiceFragment
import com.syrinor.onlinehospital.ui.core.ui.consult.event.ChangeDoctorEvent
import com.syrinor.onlinehospital.ui.core.ui.user.api.UserApi
import com.syrinor.onlinehospital.ui.core.ui.user.model.ApkUpdateModel
import com.syrinor.onlinehospital.ui.service.BackgroundService
import com.syrinor.onlinehospital.util.DialogUtil
import com.syrinor.onlinehospital.util.FileUtil
import com.syrinor.onlinehospital.util.OpenFileUtil
import com.syrinor.onlinehospital.util.PermissionCustomUtil
import com.syrinor.onlinehospital.util.PermissionNotificationUtil
import com.syrinor.onlinehospital.util.XPopupUtil
import com.lzy.okgo.model.Progress

import java.io.File

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Description： 咨询首页
 */
class ConsultMainActivity : BaseActivity() {

    /**
     * The three fragment fields are set once in initUI, and the tab handlers in initCallback
     * dereference them with !!, so they must be assigned before any tab is tapped.
     */
    var customerService_doing_Fragment: CustomerServiceFragment? = null
    var customerService_done_Fragment: CustomerServiceFragment? = null
    var mUserFragment: ConsultUserFragment? = null
    /**
     * Index i means the same tab in both icon arrays and in mNavImgList and mNavTextList: 0 is
     * ongoing consults, 1 is history and 2 is the user tab.
     */
    val mSelectIconList = arrayOf(
        R.mipmap.tab_tuwen_xuan_ic,
        R.mipmap.tab_chufang_xuan_ic,
        R.mipmap.tab_wode_xuan_ic
    )//选中图标集合
    val mNormalIconList = arrayOf(
        R.mipmap.tab_tuwen_ic,
        R.mipmap.tab_chufang_ic,
        R.mipmap.tab_wode_ic
    )//未选中图标集合
    /**
     * These stay null until initUI fills them in the icon arrays' order, and changeNavStatus reads
     * them with safe calls.
     */
    var mNavImgList: Array<out ImageView?>? = null//所有导航的图片
    var mNavTextList: Array<out TextView?>? = null//所有导航的标题
    /**
     * This starts at 0 to match the tab that initUI highlights, and changeNavStatus uses it to
     * ignore taps on the tab already shown.
     */
    var mSelectIndex = 0 //当前选中下标

    var mXPopupUtil: XPopupUtil? = null
    var mPermissionNotificationUtil: PermissionNotificationUtil? = null

    override fun contentLayoutID(): Int {
        return R.layout.activity_consult_main
    }

    override fun getIntentData(extra: Bundle?) {

    }

    override fun initUI() {
        bindTitle("咨询")

        isIgnoring()

        // checkUpDate runs only from the success callback, so the update check depends on these
        // three permission groups being granted.
        PermissionCustomUtil.call3(
            Manifest.permission_group.STORAGE,
            Manifest.permission_group.MICROPHONE,
            Manifest.permission_group.CAMERA,
            object : PermissionCallBack {
                override fun success() {
                    //检测是否有最新版本
                    checkUpDate()
                }
            })
        SetHideLeftClick()
        // 缓存字典: 职称、科室
        initRequestPool(2)
        // Two codes are passed here, the same count given to initRequestPool just above.
        arrayOf(Const.Dictionary.PRO_TECHNICAL_TITLE_CODE, Const.Dictionary.PRO_TECHNICAL_TITLE_TYPE_CODE).forEach { cacheDictionary(it) }

        mNavImgList = arrayOf(
            findViewById(R.id.ivHealth),
            findViewById(R.id.ivDone),
            findViewById(R.id.ivUser)
        )
        mNavTextList = arrayOf(
            findViewById(R.id.tvHealth),
            findViewById(R.id.tvDone),
            findViewById(R.id.tvUser)
        )
        // Tab 0 is painted directly here because changeNavStatus returns early when asked for the
        // current index, which is already 0.
        findViewById<ImageView>(R.id.ivHealth).setImageResource(mSelectIconList[0])
        findViewById<TextView>(R.id.tvHealth).setTextColor(
            ContextCompat.getColor(
                this,
                R.color.colorPrimaryDark
            )
        )

        // Arguments 1 and 2 give the ongoing and history tabs separate instances, and the index 0
        // passed to FragmentUtils.add below makes the first of them visible at start, matching
        // mSelectIndex.
        customerService_doing_Fragment = CustomerServiceFragment.newInstance(1)
        customerService_done_Fragment = CustomerServiceFragment.newInstance(2)
        mUserFragment = ConsultUserFragment()
        // one transaction: FragmentUtils tags by class, and a later add of the same class removes the earlier one
        FragmentUtils.add(supportFragmentManager, listOf(customerService_doing_Fragment!!, customerService_done_Fragment!!, mUserFragment!!), R.id.flContent, 0)
        mXPopupUtil = XPopupUtil()
        mPermissionNotificationUtil = PermissionNotificationUtil()
        // The helper receives the XPopupUtil created on the line above.
        mPermissionNotificationUtil?.call(this, mXPopupUtil)
    }

    /**
     * 检测升级
     */
    fun checkUpDate() {

        UserApi.apkUpdate(object : XCallBack {
            override fun success(result: String, msg: String?) {
                val mode = GsonUtils.getGson().fromJson<ApkUpdateModel>(
                    result,
                    ApkUpdateModel::class.java
                )
                // The dialog needs both the success flag and non-empty data, so a successful reply
                // with empty data does nothing.
                if (mode.success && ObjectUtils.isNotEmpty(mode.data)) {
                    // 92: version code of this build
                    if (92 < mode.data.versionCode) {
                        // For example, a server versionCode of 93 passes the check and shows the
                        // dialog, while 92 or lower leaves the screen unchanged.
                        dismissLoading()
                        showUpDataDialog(mode.data.apkUrl)
                    }
                }
            }

            override fun fail(reason: String?) {
                LogUtils.e(reason)
            }

        })
    }

    /**
     * Below API M, ignoring stays false, so the settings request starts every time; from M on, it
     * starts only when the app is not yet exempt. It runs on each initUI.
     */
    private fun isIgnoring() {
        var ignoring = false
        val powerManager =
            this.getSystemService(Context.POWER_SERVICE) as PowerManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ignoring = powerManager.isIgnoringBatteryOptimizations(packageName)
        }
        if (!ignoring) {
            val intent = Intent()
            intent.action = Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS
            intent.data = Uri.parse("package:" + AppUtils.getAppPackageName())
            ActivityUtils.startActivity(intent)
        }
    }

    /**
     * MAIN thread mode makes the dialog get built on the UI thread, whichever thread posted the
     * event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: ChangeDoctorEvent) {
        DialogUtil.showSimpleDialog(this, "提示", event.msg, null)
    }

    fun showUpDataDialog(apkUrl: String?) {
        // The reply arrives asynchronously, so this skips showing a dialog on an activity that is
        // already finishing.
        if (!isFinishing) {
            AlertDialog.Builder(this)
                .setTitle("更新")
                .setMessage("检测到有新的版本，是否更新？")
                .setPositiveButton("是") { _, _ ->
                    apkUrl?.let {
                        // A null apkUrl makes the positive button just close the dialog without
                        // downloading.
                        downloadApk(
                            it
                        )
                    }
                }
                .setNegativeButton("否", null)
                .show()
        }
    }

    /**
     * 升级
     * @param fileUrl 下载地址
     */
    private fun downloadApk(fileUrl: String) {

        // The directory is created first because the download writes release.apk into this same
        // path.
        FileUtils.createOrExistsDir(FileUtil.getFilePath())
        var mProgress = DialogUtil.showProgressDialog(this)
        Network.download(
            fileUrl,
            null,
            FileUtil.getFilePath(),
            "release.apk",
            object : DownloadCallBack {
                override fun progress(progress: Progress?) {
                    // fraction runs from 0 to 1, so for example 0.375 becomes 37.5 and is shown as
                    // 37.
                    val progressvalue = progress!!.fraction * 100
                    mProgress.setProgress(progressvalue.toInt())
                }

                // The progress dialog closes before the installer opens, and any exception from
                // either step is only printed.
                override fun success(file: File) {
                    try {
                        mProgress.dismiss()
                        LogUtils.e(file)
                        OpenFileUtil.openApk(this@ConsultMainActivity, file)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                // A failed download only closes the progress dialog and shows no message.
                override fun fail(reason: String) {
                    mProgress.dismiss()
                }

            })
    }


    override fun initCallback() {
        // Each tab handler updates the nav state, then passes showHide the fragment to show first
        // and the fragments to hide after it.
        findViewById<RelativeLayout>(R.id.itHealth).setOnClickListener {
            changeNavStatus("正在咨询", 0)
            SetHideRightTextClick()
            FragmentUtils.showHide(
                customerService_doing_Fragment!!,
                customerService_done_Fragment,
                mUserFragment
            )
        }
        findViewById<RelativeLayout>(R.id.itDone).setOnClickListener {
            changeNavStatus("历史咨询", 1)
            SetHideRightTextClick()
            FragmentUtils.showHide(
                customerService_done_Fragment!!,
                customerService_doing_Fragment,
                mUserFragment
            )

        }
        findViewById<LinearLayout>(R.id.itUser).setOnClickListener {
            changeNavStatus("我的", 2)
            SetHideRightTextClick()
            FragmentUtils.showHide(
                mUserFragment!!,
                customerService_doing_Fragment,
                customerService_done_Fragment
            )
        }
    }


    /**
     * The early return also skips bindTitle, so tapping the current tab leaves the title as it is.
     * With select 1, tab 1 gets its selected icon and colorPrimaryDark, and tabs 0 and 2 get
     * normal icons and normal_text.
     */
    private fun changeNavStatus(title: String, select: Int) {
        if (select == mSelectIndex) {
            return
        }
        bindTitle(title)
        mSelectIndex = select
        for (i in mSelectIconList.indices) {
            if (i == mSelectIndex) {
                mNavImgList?.get(i)?.setImageResource(mSelectIconList[i])
                mNavTextList?.get(i)?.setTextColor(
                    ContextCompat.getColor(
                        this,
                        R.color.colorPrimaryDark
                    )
                )
            } else {
                mNavImgList?.get(i)?.setImageResource(mNormalIconList[i])
                mNavTextList?.get(i)?.setTextColor(ContextCompat.getColor(this, R.color.normal_text))
            }
        }
    }

    companion object {

        /**
         * The intent uses the caller's context and adds no flags.
         */
        fun actionStart(context: Context) {
            val intent = Intent(context, ConsultMainActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun onResume() {
        super.onResume()
        // The check repeats on every resume, so a service that stopped while the activity was in
        // the background is started again.
        if (!ServiceUtils.isServiceRunning(BackgroundService::class.java)) {
            startService(Intent(this@ConsultMainActivity, BackgroundService::class.java))
        }
    }
}
