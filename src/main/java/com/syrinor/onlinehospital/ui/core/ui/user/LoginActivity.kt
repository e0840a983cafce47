/*
 * Runs the login screen. It pre-fills saved credentials, may show a privacy dialog and clears
 * cookies on first launch. When cookies and a saved username both exist, it skips the form and
 * opens the home screen chosen by the user's type code. Otherwise the login button sends the
 * trimmed credentials through UserApi.login. On success they and the raw result are saved and the
 * same routing runs after a delay; on failure the saved values are removed. Shared preferences
 * carry this state between launches, and a hidden triple tap opens ConfigActivity.
 */
package com.syrinor.onlinehospital.ui.core.ui.user

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ObjectUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.syrinor.onlinehospital.Global
import com.syrinor.onlinehospital.R
import com.syrinor.onlinehospital.base.BaseActivity
import com.syrinor.onlinehospital.base.callback.XCallBack
import com.syrinor.onlinehospital.ui.ConsultMainActivity
import com.syrinor.onlinehospital.ui.JudgeMainActivity
import com.syrinor.onlinehospital.ui.MainActivity
import com.syrinor.onlinehospital.ui.core.ui.user.api.UserApi
import com.syrinor.onlinehospital.view.PrivacyDialog
import com.lzy.okgo.OkGo
import com.lzy.okgo.cookie.store.CookieStore

class LoginActivity : BaseActivity() {
    /**
     * Counts taps on the config label; it goes back to zero on reaching 3 and lives only as long
     * as this activity instance.
     */
    private var FLAG = 0

    override fun contentLayoutID(): Int {
        return R.layout.activity_login
    }

    override fun getIntentData(bundle: Bundle?) {}

    override fun initUI() {
        SetHideTitileBar()
        // These are the values saved by the last successful login; a failed login removes them, so
        // they reappear only after a success.
        findViewById<EditText>(R.id.etUsername).setText(SPUtils.getInstance().getString("Username"))
        findViewById<EditText>(R.id.etPassword).setText(SPUtils.getInstance().getString("Userpassword"))

        // 加载协议
        if (SPUtils.getInstance().getBoolean("IsFirst_Privacy", true)) {
            // The flag defaults to true when the key is missing, so the dialog shows until
            // something stores false under IsFirst_Privacy.
            val dialog = PrivacyDialog(this)
            dialog.show()
        }

        // 首次启动，清除cookie
        if (SPUtils.getInstance().getBoolean("IsFirst", true)) {
            // This runs before the auto-login check below, so on a first launch the store is empty
            // and auto-login cannot happen; storing false afterwards limits the clear to one run
            // per preferences file.
            val cookieJar = OkGo.getInstance().cookieJar
            val cookieStore: CookieStore = cookieJar.cookieStore
            cookieStore.removeAllCookie()
            SPUtils.getInstance().put("IsFirst", false)
        }

        // 根据cookie自动登录（有用户名和cookie）
        val cookieJar = OkGo.getInstance().cookieJar
        val cookieStore: CookieStore = cookieJar.cookieStore
        val allCookie = cookieStore.allCookie
        LogUtils.e("allCookie ${allCookie.size}")

        // Both a non-empty cookie store and a saved username are required; a failed login removes
        // the username, which blocks this path even if cookies remain.
        if (ObjectUtils.isNotEmpty(allCookie)&&ObjectUtils.isNotEmpty(SPUtils.getInstance().getString("Username"))) {
            // A null userInfo or any other code falls through to MainActivity.
            when (Global.userInfo?.typeCode) {
                "24" -> JudgeMainActivity.actionStart(this)// 法官
                "210" -> ConsultMainActivity.actionStart(this)// 协诊
                else -> MainActivity.actionStart(this)
            }
            // Finishing takes the login screen off the back stack, so pressing back does not
            // return to it.
            this@LoginActivity.finish()
        }
    }

    override fun initCallback() {
        findViewById<TextView>(R.id.tvConfig).setOnClickListener {
            // For example, taps one and two only raise the count, and the third resets it to 0 and
            // opens the config screen; there is no time limit between taps.
            FLAG++
            if (FLAG == 3) {
                FLAG = 0
                ToastUtils.showShort("进入配置地址")
                ConfigActivity.actionStart(it.context)
            }
        }

        findViewById<TextView>(R.id.tvLogin).setOnClickListener {
            login()
        }
    }

    fun login() {
        val username = findViewById<EditText>(R.id.etUsername).text.toString().trim()
        val password = findViewById<EditText>(R.id.etPassword).text.toString().trim()
        // Both checks return before showLoading, so no spinner is left open on empty input; trim
        // makes whitespace-only input count as empty.
        if (ObjectUtils.isEmpty(username)) {
            ToastUtils.showShort("请输入您的医生工号！")
            return
        }
        if (ObjectUtils.isEmpty(password)) {
            ToastUtils.showShort("请输入您的密码！")
            return
        }

        showLoading()
        UserApi.login(username, password, object : XCallBack {
            override fun success(result: String, msg: String?) {
                LogUtils.e("LoginActivity", "in success");
                // 存储用户名密码
                SPUtils.getInstance().put("Username", username);
                SPUtils.getInstance().put("Userpassword", password);
                SPUtils.getInstance().put("UserInfo", result);

                // 跳转主页
                when (Global.userInfo?.typeCode) {
                    "24"-> {
                        Global.handler?.postDelayed(
                            {
                                ToastUtils.showShort(msg)
                                dismissLoading()
                                Global.handler?.postDelayed(
                                    {
                                        JudgeMainActivity.actionStart(this@LoginActivity)
                                        finish()
                                    }, 150
                                )
                            }, 1500
                        )

                    }
                    "210"-> {
                        Global.handler?.postDelayed(
                            {
                                ToastUtils.showShort(msg)
                                dismissLoading()
                                Global.handler?.postDelayed(
                                    {
                                        ConsultMainActivity.actionStart(this@LoginActivity)
                                        finish()
                                    }, 150
                                )
                            }, 1500
                        )
                    }
                    else -> {
                        Global.handler?.postDelayed(
                            {
                                ToastUtils.showShort(msg)
                                dismissLoading()
                                Global.handler?.postDelayed(
                                    {
                                        MainActivity.actionStart(this@LoginActivity)
                                        finish()
                                    }, 150
                                )
                            }, 1500
                        )
                    }
                }
            }

            override fun fail(reason: String?) {
                // After the same 1500 ms delay, the saved credentials and user info are dropped
                // and bindPush is reset, so the next launch shows empty fields and skips
                // auto-login.
                Global.handler?.postDelayed(
                    {
                        ToastUtils.showShort(reason)
                        SPUtils.getInstance().remove("Username");
                        SPUtils.getInstance().remove("Userpassword");
                        SPUtils.getInstance().remove("UserInfo");
                        SPUtils.getInstance().put("bindPush", false);
                        dismissLoading()
                    }, 1500
                )
            }
        })
    }

    companion object {
        fun actionStart(context: Context) {
            val intent = Intent(context, LoginActivity::class.java)
            context.startActivity(intent)
        }
    }

}
