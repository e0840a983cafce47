/*
 * Supplies a base screen that fills a shared top bar layout, keeps references to its views and
 * offers helpers to show, hide, label and colour parts of that bar. It also runs one reusable
 * loading popup that stays up for a minimum time. A request counter closes that popup once every
 * dictionary request has finished, whether it succeeded or failed. Each instance registers with
 * EventBus in initBase and unregisters in onDestroy, and a relogin event clears the stored login
 * state and returns to the login screen. It also handles a double back press to exit, pauses and
 * resumes Glide with the lifecycle, and keeps BackgroundService alive after state restore.
 */
package com.syrinor.onlinehospital.base

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ObjectUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ServiceUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.util.Util
import com.syrinor.onlinehospital.Global
import com.syrinor.onlinehospital.R
import com.syrinor.onlinehospital.base.callback.XCallBack
import com.syrinor.onlinehospital.base.event.MessageEvent
import com.syrinor.onlinehospital.base.event.ReLoginEvent
import com.syrinor.onlinehospital.ui.common.ui.api.CommonApi
import com.syrinor.onlinehospital.ui.core.ui.user.LoginActivity
import com.syrinor.onlinehospital.ui.service.BackgroundService
import com.syrinor.onlinehospital.util.EventUtil
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.impl.LoadingPopupView
import com.lzy.okgo.OkGo

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

abstract class BaseActivity : FrameActivity(), View.OnClickListener {
    var baseBar: RelativeLayout? = null
        private set
    var leftClick: LinearLayout? = null
        private set
    var centreClick: LinearLayout? = null
        private set
    /**
     * JvmName renames the generated getter so the explicit getRightClick() below can exist without
     * a clash between two JVM methods of the same signature; centreText, rightText and rightText2
     * use the same pattern.
     */
    @get:JvmName("rightClickView")
    var rightClick: LinearLayout? = null
        private set
    fun getRightClick() = rightClick
    var leftImage: ImageView? = null
        private set
    var base_centre_iv1: ImageView? = null
        private set
    var base_centre_iv2: ImageView? = null
    var rightImage1: ImageView? = null
        private set

    var rightImage2: ImageView? = null
        private set
    var leftText: TextView? = null
        private set
    @get:JvmName("centreTextView")
    var centreText: TextView? = null
        private set
    fun getCentreText() = centreText
    @get:JvmName("rightTextView")
    var rightText: TextView? = null
    fun getRightText() = rightText

    @get:JvmName("rightText2View")
    var rightText2: TextView? = null
        private set
    fun getRightText2() = rightText2
    /**
     * Time of the last back press on the task root, used by onKeyDown. Because it starts at 0, the
     * first press always shows the toast instead of exiting.
     */
    var mFirstTime: Long = 0

    var mLoading: LoadingPopupView? = null //加载框

    /**
     * Set when the popup is shown, then compared in dismissLoading against LOADING_TIME in
     * milliseconds.
     */
    private var mLoadingTime: Long = 0//每次加载显示时间
    private val LOADING_TIME: Long = 1000//加载框至少显示时间

    /**
     * mRequestCount is the expected number of cacheDictionary calls and mRequestSuccess counts
     * finished ones; a finished call counts here even when it failed.
     */
    var mRequestCount: Int = 0//初始化时调用的请求总数
    var mRequestSuccess: Int = 0//初始化时调用的请求成功数

    /**
     * TOP TAB LAYOUT
     */
    override fun topLayoutID(): Int {
        SetStatusBar(false)
        return R.layout.widget_base_top_bar
    }

    /**
     * Bar fields are looked up only when topBar is non-null; otherwise they stay null, and the
     * helpers that use !! (SetTitleBarBackground, SetHideLeftClick, SetRightClickListener) would
     * throw. The left button is routed to onClick, which finishes the screen.
     */
    override fun initBase() {
        if (topBar != null) {
            baseBar = topBar?.findViewById(R.id.base_bar) as RelativeLayout?
            leftClick = topBar?.findViewById(R.id.base_left_click) as LinearLayout?
            leftImage = topBar?.findViewById(R.id.base_left_iv) as ImageView?
            leftText = topBar?.findViewById(R.id.base_left_tv) as TextView?
            centreClick = topBar?.findViewById(R.id.base_centre_title) as LinearLayout?
            centreText = topBar?.findViewById(R.id.base_centre_text) as TextView?
            base_centre_iv1 = topBar?.findViewById(R.id.base_centre_iv1) as ImageView?
            base_centre_iv2 = topBar?.findViewById(R.id.base_centre_iv2) as ImageView?
            rightClick = topBar?.findViewById(R.id.base_right_click) as LinearLayout?
            rightImage1 = topBar?.findViewById(R.id.base_right_iv) as ImageView?
            rightImage2 = topBar?.findViewById(R.id.base_right_iv2) as ImageView?
            rightText = topBar?.findViewById(R.id.base_right_tv) as TextView?
            rightText2 = topBar?.findViewById(R.id.base_right_tv2) as TextView?
            leftClick!!.setOnClickListener(this)
        }
        // The isRegistered guard is needed because EventBus throws if the same subscriber
        // registers twice.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this)
    }

    /**
     * 绑定标题
     */
    fun bindTitle(title: String?) {
        centreText?.let {
            it.setText(title)
        }
    }

    /**
     * Builds the popup once and reuses it, so its text is fixed by whichever showLoading overload
     * runs first. A second call while it is showing does not reset mLoadingTime.
     */
    fun showLoading() {
        if (mLoading == null) {
            mLoading = XPopup.Builder(this).dismissOnTouchOutside(false)
                .dismissOnBackPressed(true)
                .asLoading("正在加载中")
        }
        if (!mLoading!!.isShow) {
            mLoadingTime = System.currentTimeMillis()
            mLoading!!.show()
        }
    }

    /**
     * Unlike the overload above, this popup cannot be closed with back, but only if this overload
     * built it. If the no-argument overload built it first, the existing popup is reused and
     * content is ignored.
     */
    fun showLoading(content: String) {
        if (mLoading == null) {
            mLoading = XPopup.Builder(this).dismissOnTouchOutside(false)
                .dismissOnBackPressed(false)
                .asLoading(content)
        }
        if (!mLoading!!.isShow) {
            mLoadingTime = System.currentTimeMillis()
            mLoading!!.show()
        }
    }

    /**
     * Example: shown at t=0 and dismissed at t=400 ms gives 400 < 1000, so the dismiss is posted
     * 1500 ms later, at t=1900. Dismissed at t=1200, it closes at once. If Global.handler is null,
     * the short case never closes the popup.
     */
    fun dismissLoading() {
        mLoading?.let {
            if (it.isShow) {
                if (System.currentTimeMillis() - mLoadingTime < LOADING_TIME) {
                    Global.handler?.postDelayed({ mLoading!!.dismiss() }, 1500)
                } else
                    mLoading!!.dismiss()
            }
        }
    }

    /**
     * 初始化请求通道
     */
    fun initRequestPool(count: Int) {
        mRequestCount = count
    }

    /**
     * 判断所有请求是否结束
     */
    fun isAllRequestDone(): Boolean {
        // Exact equality: with a count of 3 this is true only after the third change. With a count
        // of 0 it is true before any request. If completions pass the count, it stays false until
        // cleared.
        return mRequestCount == mRequestSuccess
    }

    /**
     * 执行一次请求之后，记录请求
     */
    fun changeRequestStatus() {
        mRequestSuccess++
    }

    /**
     * 清空请求记录状态
     */
    fun clearRequestStatus() {
        mRequestSuccess = 0
    }

    /**
     * 设置标题条颜色
     */
    fun SetTitleBarBackground(colorId: Int) {
        val color: Int = ContextCompat.getColor(this, colorId)
        getTitleBar()?.setBackgroundColor(color)
        baseBar!!.setBackgroundColor(color)
    }

    /**
     * 隐藏左侧按钮
     */
    fun SetHideLeftClick() {
        leftClick!!.visibility = View.INVISIBLE
    }

    /**
     * 显示avtivity标题条
     */
    fun SetShowTitileBar() {
        getTitleBar()?.visibility = View.VISIBLE
    }

    /**
     * 隐藏avtivity标题条
     */
    fun SetHideTitileBar() {
        getTitleBar()?.visibility = View.GONE
    }

    /**
     * 显示中间图标
     */
    fun SetShowTitleLeftIcon(icon: Int) {
        base_centre_iv1?.setImageResource(icon)
        base_centre_iv1?.visibility = View.VISIBLE
    }

    /**
     * 显示中间图标
     */
    fun SetShowTitleRightIcon(icon: Int) {
        base_centre_iv2?.setImageResource(icon)
        base_centre_iv2?.visibility = View.VISIBLE
    }

    /**
     * 隐藏中间图标
     */
    fun SetHideTitleLeftIcon() {
        base_centre_iv1?.visibility = View.GONE
    }

    /**
     * 隐藏右侧按钮
     */
    fun SetHideRightTextClick() {
        rightClick?.visibility = View.INVISIBLE
    }

    /**
     * 显示左侧按钮
     */
    fun SetShowLeftTextClick(text: String?) {
        leftText?.visibility = View.VISIBLE
        leftText?.text = text
    }

    /**
     * 显示右侧按钮
     */
    fun SetShowRightTextClick(text: String?) {
        rightClick?.visibility = View.VISIBLE
        rightText?.text = text
    }

    fun SetRightClickListener(listener: View.OnClickListener) {
        rightClick!!.setOnClickListener(listener)
    }

    /**
     * 显示第二个右侧按钮
     */
    fun SetShowRightText2Click(text: String) {
        rightText2?.visibility = View.VISIBLE
        rightText2?.text = text
    }

    /**
     * 显示第三个右侧按钮
     */
    fun SetShowRightText3Click(text: String) {
        findViewById<AppCompatTextView>(R.id.base_right_tv3)
            ?.visibility = View.VISIBLE

        findViewById<AppCompatTextView>(R.id.base_right_tv3)
            ?.text = text
    }

    /**
     * 显示第四个右侧按钮
     */
    fun SetShowRightText4Click(text: String) {
        findViewById<AppCompatTextView>(R.id.base_right_tv4)
            ?.visibility = View.VISIBLE
        findViewById<AppCompatTextView>(R.id.base_right_tv4)
            ?.text = text
    }

    /**
     * 显示横线
     */
    fun SetShowLine() {
        getLine()?.visibility = View.VISIBLE
    }

    /**
     * 隐藏横线
     */
    fun SetHideLine() {
        getLine()?.visibility = View.GONE
    }

    /**
     * Fetches one dictionary and stores the raw result string in SharedPreferences under bigCode
     * as the key. Example: initRequestPool(2) followed by two calls; the first success makes 1 of
     * 2, and the second call makes 2 of 2 even if it fails, which resets the counter and closes
     * the loader.
     */
    fun cacheDictionary(bigCode: String) {
        CommonApi.cacheDictionary(bigCode, object : XCallBack {
            override fun success(result: String, msg: String?) {
                changeRequestStatus()
                SPUtils
                    .getInstance()
                    .put(bigCode, result)
                if (isAllRequestDone()){
                    // On success, the reset and the dismiss both wait 1500 ms, while the fail path
                    // below does them at once. If Global.handler is null, neither happens here.
                    Global.handler?.postDelayed({ clearRequestStatus()
                        dismissLoading()},1500)
                }
            }

            override fun fail(reason: String?) {
                ToastUtils.showShort(reason)
                changeRequestStatus()
                if (isAllRequestDone()) {
                    clearRequestStatus()
                    dismissLoading()
                }
            }
        })
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.base_left_click -> finish()
        }
    }

    /**
     * Example: a back press at t=5000 with mFirstTime 0 shows the toast and stores 5000. A second
     * press at t=6500 (1500 < 2000) finishes the screen, while one at t=7500 shows the toast
     * again. Returning true consumes the key, so the default back handling does not run.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (isTaskRoot() && keyCode == KeyEvent.KEYCODE_BACK) {
            if (System.currentTimeMillis() - mFirstTime >= 2000) {
                ToastUtils.showShort("再按一次退出程序")
                mFirstTime = System.currentTimeMillis()
            } else {
                this.finish()
            }
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    @Subscribe
    open fun onMessageEvent(event: MessageEvent) {
        when (event) {
            is ReLoginEvent -> {
                // The first registered BaseActivity handles this event. The credentials and user info
                // are cleared, push binding is marked false, and cookies for baseUrl are removed.
                // The login screen is started from the current top activity before all activities
                // are finished.
                if (ObjectUtils.isNotEmpty(ActivityUtils.getTopActivity())) {
                    // one login screen for all the open screens
                    EventBus.getDefault().cancelEventDelivery(event)
                    // The service is stopped and the saved credentials are removed before the
                    // login screen opens, so nothing still runs under the old user.
                    ServiceUtils.stopService(BackgroundService::class.java)
                    SPUtils.getInstance().remove("Username")
                    SPUtils.getInstance().remove("Userpassword")
                    SPUtils.getInstance().remove("UserInfo")
                    SPUtils.getInstance().put("bindPush", false)
                    // toHttpUrlOrNull returns null for a malformed baseUrl, and that null is
                    // passed straight to removeCookie.
                    var httpUrl = Global.baseUrl.toHttpUrlOrNull()
                    OkGo.getInstance().cookieJar.cookieStore.removeCookie(httpUrl)
                    LoginActivity.actionStart(ActivityUtils.getTopActivity())
                    ActivityUtils.finishAllActivities()
                    finish()
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Glide requests are resumed only when onResume runs on the main thread.
        if (Util.isOnMainThread()) {
            Glide.with(this).resumeRequests()
        }
    }

    /**
     * Runs only when there is a saved Username. A freshly started service gets OpenBackgroundEvent
     * after a 1000 ms delay, while a service that is already running gets it at once.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        var user = SPUtils.getInstance().getString("Username")
        // The cast selects the CharSequence overload of isNotEmpty, so both a null and an empty
        // stored name skip the service check.
        if (ObjectUtils.isNotEmpty(user as CharSequence?)) {
            if (!ServiceUtils.isServiceRunning(BackgroundService::class.java)) {
                LogUtils.d("BackgroundService", "onRestoreInstanceState----->服务未启动")
                startService(Intent(this@BaseActivity, BackgroundService::class.java))
                Handler().postDelayed({ EventBus.getDefault().post(EventUtil.OpenBackgroundEvent()) }, 1000)
            } else {
                LogUtils.d("BackgroundService", "onRestoreInstanceState----->服务尚存活")
                EventBus.getDefault().post(EventUtil.OpenBackgroundEvent())
            }
        }
        LogUtils.d("BackgroundService", "onRestoreInstanceState----->维护BackgroundService的存活")
    }

    override fun onPause() {
        super.onPause()
        Glide.with(this).pauseRequests()
    }

    /**
     * The popup is dismissed before super.onDestroy so it is not left attached to a finishing
     * window, and the EventBus registration made in initBase is released afterwards.
     */
    override fun onDestroy() {
        mLoading?.dismiss()
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this)
    }
}
