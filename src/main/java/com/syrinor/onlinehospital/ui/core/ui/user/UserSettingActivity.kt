/*
 * Runs the settings screen, which shows a service phone number fetched from the server and dials
 * it on tap, checks for an app update, and signs the user out. Updates flow from the permission
 * request to checkUpDate, then showUpDataDialog, then downloadApk, which hands the saved file to
 * OpenFileUtil. Sign-out flows from a HintDialog confirmation to UserApi.logout, and then to
 * signOut whatever the server answers. signOut clears the stored credentials and the base-URL
 * cookies, then replaces every activity with the login screen.
 */
package com.syrinor.onlinehospital.ui.core.ui.user

import android.Manifest
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ObjectUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ServiceUtils
import com.blankj.utilcode.util.ToastUtils
import com.syrinor.onlinehospital.Global
import com.syrinor.onlinehospital.R
import com.syrinor.onlinehospital.base.BaseActivity
import com.syrinor.onlinehospital.base.callback.DownloadCallBack
import com.syrinor.onlinehospital.base.callback.PermissionCallBack
import com.syrinor.onlinehospital.base.callback.XCallBack
import com.syrinor.onlinehospital.base.net.Network
import com.syrinor.onlinehospital.ui.core.ui.user.api.UserApi
import com.syrinor.onlinehospital.ui.core.ui.user.model.ApkUpdateModel
import com.syrinor.onlinehospital.ui.core.ui.user.model.InfoModel
import com.syrinor.onlinehospital.ui.service.BackgroundService
import com.syrinor.onlinehospital.util.DialogUtil
import com.syrinor.onlinehospital.util.FileUtil
import com.syrinor.onlinehospital.util.OpenFileUtil
import com.syrinor.onlinehospital.util.PermissionCustomUtil
import com.syrinor.onlinehospital.view.HintDialog
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Progress
import kotlinx.android.synthetic.main.activity_user_setting.*
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import java.io.File

class UserSettingActivity : BaseActivity() {
    companion object {
        /**
         * 跳往UserSettingActivity
         *
         * @param context 上下文
         */
        fun actionStart(context: Context) {
            context.startActivity(Intent(context, UserSettingActivity::class.java))
        }
    }

    /**
     * Created anew on each sign-out tap, so it holds only the most recent dialog.
     */
    internal var mHintDialog: HintDialog? = null

    override fun contentLayoutID(): Int {
        return R.layout.activity_user_setting
    }

    override fun getIntentData(extras: Bundle?) {
    }

    override fun initUI() {
        bindTitle("设置")
        tvPhone.setOnClickListener {
            callPhone(tvPhone.text.toString())
        }

        //客服电话
        UserApi.userInfo(object : XCallBack {
            override fun success(result: String, msg: String?) {
                val model = GsonUtils.getGson()
                    .fromJson(result, InfoModel::class.java)
                if (model.success) {
                    // Only a successful reply replaces the text, so a failed request leaves the
                    // layout's own text, and callPhone dials whatever text is showing.
                    tvPhone.text = model.data.servicePhone
                }
            }

            override fun fail(reason: String?) {

            }
        })
        // This label is a literal and is not read from package info, so it does not change with
        // the installed version.
        tv_version.text = "v1.9.2"
        ll_check_update.setOnClickListener {
            // checkUpDate runs only from the permission callback's success, so the check never
            // starts until these permission groups are granted.
            PermissionCustomUtil.call3(
                Manifest.permission_group.STORAGE,
                Manifest.permission_group.MICROPHONE,
                Manifest.permission_group.CAMERA,
                object : PermissionCallBack {
                    override fun success() {
                        checkUpDate()
                    }
                })
        }
    }

    //检查更新
    fun checkUpDate() {
        UserApi.apkUpdate(object : XCallBack {
            override fun success(result: String, msg: String?) {
                val model = GsonUtils.getGson()
                    .fromJson(result, ApkUpdateModel::class.java)
                if (model.success && ObjectUtils.isNotEmpty(model.data)) {
                    // The server versionCode is compared with the literal 92: a versionCode of 93
                    // opens the update dialog, while 92 or lower shows the up-to-date toast. A
                    // network failure only logs and shows nothing.
                    if (92 < model.data.versionCode) {
                        showUpDataDialog(model.data.apkUrl)
                    } else {
                        ToastUtils.showShort("当前已是最新版本！")
                    }
                } else {
                    ToastUtils.showShort("当前已是最新版本！")
                }
            }

            override fun fail(reason: String?) {
                LogUtils.e(reason)
            }
        })
    }

    //下载apk文件
    fun downloadApk(fileUrl: String) {
        // The directory is created first so the download can write into it, and the fixed name
        // release.apk means each download targets the same file.
        FileUtils.createOrExistsDir(FileUtil.getFilePath())

        var mProgress: ProgressDialog = DialogUtil.showProgressDialog(this)
        Network.download(fileUrl, null, FileUtil.getFilePath(), "release.apk",
            object : DownloadCallBack {
                override fun progress(progress: Progress?) {
                    // The fraction is scaled to a percentage and truncated by toInt, so a fraction
                    // of 0.375 gives 37.5 and sets the bar to 37.
                    val progressvalue = progress!!.fraction * 100
                    mProgress.progress = progressvalue.toInt()
                }

                override fun success(file: File) {
                    mProgress.dismiss()
                    LogUtils.e(file)
                    //打开文件
                    OpenFileUtil.openApk(this@UserSettingActivity, file)
                }

                // A failure only closes the progress dialog and shows the user no message.
                override fun fail(reason: String) {
                    mProgress.dismiss()
                }
            })
    }

    //弹出检测到有新版本提示框，点击“是”按钮后下载apk
    fun showUpDataDialog(apkUrl: String?) {
        AlertDialog.Builder(this)
            .setTitle("更新")
            .setMessage("检测到有新的版本，是否更新？")
            .setPositiveButton("是") { _, _ ->
                apkUrl?.let {
                    downloadApk(it)
                }
            }
            .setNegativeButton("否", null)
            .show()
    }

    // 点击调用客服
    fun callPhone(phoneNum: String) {
        // ACTION_DIAL opens the dialer with the number filled in but does not place the call.
        val intent = Intent(Intent.ACTION_DIAL)
        val data = Uri.parse("tel:$phoneNum")
        intent.data = data
        startActivity(intent)
    }


    override fun initCallback() {
        // The cookie count is only logged and changes no state.
        val cookieJar = OkGo.getInstance().cookieJar
        val cookieStore = cookieJar.cookieStore
        val allCookie = cookieStore.allCookie
        LogUtils.e("allCookie ${allCookie.size}")
        //退出登录
        tvSignOut.setOnClickListener {
            mHintDialog = HintDialog(it.context)
            mHintDialog?.showDialog()
            // Inside this listener, it is the confirm view, so signOut below receives that view's
            // context.
            mHintDialog?.setHint("确认要退出登录吗？")?.tvConfirm?.setOnClickListener {
                mHintDialog?.cancel()
                // the server ends the session first; the app cleans up whatever it answers
                UserApi.logout(SPUtils.getInstance().getString("Username"), SPUtils.getInstance().getString("Userpassword"), object : XCallBack {
                    // Success and failure both call signOut, so local data is cleared even when
                    // the server cannot be reached.
                    override fun success(result: String, msg: String?) = signOut(it.context)

                    override fun fail(reason: String?) = signOut(it.context)
                })
            }
        }
    }

    /**
     * The background service is stopped before the stored account data is removed. Only cookies
     * for Global.baseUrl are dropped, and other hosts' cookies stay. Finishing all activities
     * before opening LoginActivity leaves the login screen as the only one running.
     */
    private fun signOut(context: Context) {
        //停止后台的服务方法
        ServiceUtils.stopService(BackgroundService::class.java)
        //退出登录后清除用户信息
        SPUtils.getInstance().remove("Username")
        // 清除密码
        SPUtils.getInstance().remove("Userpassword")
        // 清除用户信息
        SPUtils.getInstance().remove("UserInfo")
        // bindPush is set to false rather than removed, unlike the three keys above.
        SPUtils.getInstance().put("bindPush", false)
        val httpUrl = Global.baseUrl.toHttpUrlOrNull()
        val instance = OkGo.getInstance()
        val cookieJar = instance.cookieJar
        val cookieStore = cookieJar.cookieStore
        cookieStore.removeCookie(httpUrl)
        // 清除全部的activity并跳转登录页
        ActivityUtils.finishAllActivities()
        LoginActivity.actionStart(context)
    }
}
