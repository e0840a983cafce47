/*
 * Gives activities a fixed frame: an immersive status bar, a shared activity_frame layout into
 * which a subclass's optional title bar and content layouts are inflated, and a fixed start-up
 * order of hooks. onCreate reads intent extras first, then inflates the views, then calls
 * initBase, initUI and initCallback, so later hooks can rely on both the extras and the inflated
 * views. A layout id of -1 skips the matching part. It also offers status bar icon styling per ROM
 * and the SHA-1 fingerprint of the app's signing certificate.
 */
package com.syrinor.onlinehospital.base

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.content.pm.PackageManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.RomUtils
import com.blankj.utilcode.util.ScreenUtils
import com.syrinor.onlinehospital.R
import com.syrinor.onlinehospital.util.StatusBarUtil
import java.lang.reflect.Field
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Locale

/**
 * app 标准化 activity
 */
abstract class FrameActivity : AppCompatActivity() {
    /**
     * These three stay null when topLayoutID returns -1.
     */
    private var titleBar: LinearLayout? = null
    private var line: View? = null
    @JvmField
    protected var topBar: View? = null

    // 获取顶部标题栏
    fun getTopBar():View?{
        return topBar
    }
    fun getTitleBar():LinearLayout?{
        return titleBar
    }
    fun getLine():View?{
        return line
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtil.immersive(this)
        //绑定Layout
        setContentView(R.layout.activity_frame)
        // getIntentData runs before any view work, so initUI and the other hooks can use values
        // parsed from extras.
        getIntentData(intent.extras)
        initView()
        initBase()
        initUI()
        initCallback()
    }

    /**
     * 界面设置相关 视图绑定
     */
    private fun initView(){
        bindTopBar()
        bindContentView()
        //修复内存泄漏
        KeyboardUtils.fixSoftInputLeaks(this)
    }

    /**
     * 绑定标题栏
     */
    private fun bindTopBar() {
        if (topLayoutID() != -1) {
            // Inflated with no parent, so the title layout's root layout_ attributes are not
            // applied and llTitle's default layout params are used.
            topBar = LayoutInflater.from(this).inflate(topLayoutID(),null)
            titleBar = findViewById<View>(R.id.llTitleBar) as LinearLayout?
            line = findViewById(R.id.line)
            val llStatus = findViewById<View>(R.id.llStatus) as LinearLayout
            val llTitle = findViewById<View>(R.id.llTitle) as LinearLayout
            // Sizes the spacer to screen width by status bar height so the title row starts below
            // the status bar area.
            llStatus.layoutParams = LinearLayout.LayoutParams(
                ScreenUtils.getScreenWidth(),
                BarUtils.getStatusBarHeight()
            )
            if (titleBar != null) {
                titleBar?.setBackgroundResource(R.color.colorPrimary)
            }
            // Index 0 puts the title view ahead of any children llTitle already has.
            llTitle.addView(topBar, 0)

        }
    }

    /**
     * 绑定主视图
     */
    private fun bindContentView() {
        // Content is inflated the same way into llContent; with -1 llContent stays empty.
        if (contentLayoutID() != -1) {
            val contentView =
                LayoutInflater.from(this).inflate(contentLayoutID(), null)
            val llContent = findViewById<View>(R.id.llContent) as FrameLayout
            llContent.addView(contentView)
        }
    }

    /**
     * 获取当前Activity 的 Layout 的ID
     * @return 需要绑定的Layout
     */
    abstract fun contentLayoutID(): Int

    /**
     * 获取顶部标题的布局 若不传入 则表示不需要
     * @return 顶部的布局文件
     */
    abstract fun topLayoutID(): Int

    /**
     * 获取Activity的 传入参数
     * 从Bundle中 获取本界面所需要的通过Boundle传入的数据
     * @param extras 当前Activity 的 Bundle
     */
    abstract fun getIntentData(extras: Bundle?)

    /**
     * 基础服务配置
     * 绑定eventBus
     */
    abstract fun initBase()

    /**
     * 界面UI 设置
     * 关于UI中的 图标 文字 字号 颜色 需要进行设置的
     */
    abstract fun initUI()

    /**
     * 回调配置
     * 传感器事件监听器 点击事件监听器等等
     */
    abstract fun initCallback()

    /**
     * Sets the status bar style by ROM: the first two branches write vendor flags through
     * reflection and print any failure; the third sets fullscreen layout flags, the light status
     * bar flag and a transparent status bar color; older systems get a translucent status bar plus
     * a transparent spacer view.
     */
    fun SetStatusBar(dark: Boolean) {
        val window = getWindow()
        val decorView = getWindow().getDecorView()
        if (RomUtils.isXiaomi()) {
            if (window != null) {
                val clazz: Class<*> = getWindow().javaClass
                try {
                    val layoutParams =
                        Class.forName("android.view.MiuiWindowManager\$LayoutParams")
                    val field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE")
                    val darkModeFlag = field.getInt(layoutParams)
                    val setExtraFlags = clazz.getMethod(
                        "setExtraFlags", Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType
                    )
                    setExtraFlags.invoke(getWindow(), darkModeFlag, darkModeFlag)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        } else if (RomUtils.isMeizu()) { //魅族
            if (window != null) {
                try {
                    val lp = window.attributes
                    val darkFlag: Field = WindowManager.LayoutParams::class.java
                        .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON")
                    val meizuFlags: Field = WindowManager.LayoutParams::class.java
                        .getDeclaredField("meizuFlags")
                    // Both fields are made accessible before reading; the dark bit is a static
                    // field, hence getInt(null).
                    darkFlag.isAccessible = true
                    meizuFlags.isAccessible = true
                    val bit = darkFlag.getInt(null)
                    var value = meizuFlags.getInt(lp)
                    // OR sets the bit for dark icons and AND with its inverse clears it, leaving
                    // the other flag bits as they were; assigning attributes back applies the
                    // change.
                    if (dark) {
                        value = value or bit
                    } else {
                        value = value and bit.inv()
                    }
                    meizuFlags.setInt(lp, value)
                    window.attributes = lp
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            window.statusBarColor = Color.TRANSPARENT
        } else {
            //低版本
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            val systemContent = findViewById<ViewGroup>(android.R.id.content)!!
            val statusBarView = View(this)
            val lp = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                BarUtils.getStatusBarHeight()
            )
            statusBarView.setBackgroundColor(resources.getColor(android.R.color.transparent))
            // The first content child fits system windows so it is padded clear of the translucent
            // status bar, and the spacer is inserted at index 0 with the status bar's height.
            systemContent.getChildAt(0).fitsSystemWindows = true
            systemContent.addView(statusBarView, 0, lp)
        }

    }

    /**
     * Returns the SHA-1 digest of the first signing certificate as uppercase hex pairs joined by
     * colons, or null if the package is not found or SHA-1 is unavailable.
     */
    fun SHA1(): String? {
        try {
            val info = packageManager.getPackageInfo(
                this.packageName,
                PackageManager.GET_SIGNATURES
            )
            val cert = info.signatures!![0].toByteArray()
            val md = MessageDigest.getInstance("SHA1")
            val publicKey = md.digest(cert)
            val hexString = StringBuffer()
            for (i in publicKey.indices) {
                val appendString =
                    Integer.toHexString(0xFF and publicKey[i].toInt()).toUpperCase(Locale.US)
                if (appendString.length == 1) hexString.append("0")
                hexString.append(appendString).append(":")
            }
            val result = hexString.toString()
            // Drops the colon appended after the last pair.
            return result.substring(0, result.length - 1)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }
        return null
    }
}
