/*
 * Edits one user setting, either the phone number or the password, chosen by the title passed in
 * through actionStart. getIntentData reads the title and the current text. initUI fills and
 * focuses the input and, for the password title, shows a second field for the new password.
 * initCallback sends the entered values through UserApi when save is pressed. A successful phone
 * change closes the screen, while a successful password change shows a dialog that logs the user
 * out and returns to login.
 */
package com.syrinor.onlinehospital.ui.core.ui.user

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.view.View
import android.view.WindowManager
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.syrinor.onlinehospital.Global
import com.syrinor.onlinehospital.R
import com.syrinor.onlinehospital.base.BaseActivity
import com.syrinor.onlinehospital.base.callback.XCallBack
import com.syrinor.onlinehospital.ui.core.ui.user.api.UserApi
import com.syrinor.onlinehospital.view.HintDialog
import com.lzy.okgo.OkGo
import kotlinx.android.synthetic.main.activity_user_edit_info.*

class EditInfoActivity : BaseActivity() {
    // The title doubles as the mode switch: only the two exact strings matched in initUI and
    // initCallback change behavior, and any other title just edits text with no request sent.
    var mTitle: String = ""
    var mText: String = ""
    // Created on the first successful password change and reused after that.
    var mHintDialog: HintDialog? = null
    override fun contentLayoutID(): Int = R.layout.activity_user_edit_info

    override fun getIntentData(extras: Bundle?) {
        // Both extras must be present, or the not-null assertion throws here. actionStart always
        // sets both.
        mTitle = extras?.getString(KEY_TITLE)!!
        mText = extras?.getString(KEY_TEXT)!!
    }

    override fun initUI() {
        bindTitle(mTitle)
        SetShowRightTextClick("保存")

        etInfo.setText(mText)
        //设置eidttext获取焦点
        etInfo.isFocusable = true
        etInfo.isFocusableInTouchMode = true
        etInfo.requestFocus()
        // Keeps the keyboard shown when the screen opens, so the focused field can be typed into
        // at once.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)

        when(mTitle) {
            "修改手机号码" -> {
                etInfo.hint = "请输入手机号码"
            }
            "修改密码" -> {
                etInfo.hint = "请输入您的旧密码"
                // In password mode etInfo holds the old password and is masked. etPsw, made
                // visible below, holds the new one.
                etInfo.inputType = InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT

                etPsw.visibility = View.VISIBLE
            }
            else -> {

            }
        }


    }

    override fun initCallback() {
        getRightClick()?.setOnClickListener {
            showLoading()
            // The request goes out 1.5 seconds after the loading indicator appears, posted through
            // Global.handler. Because of the safe call, nothing is posted if that handler is null.
            Global.handler?.postDelayed({
                when(mTitle) {
                    "修改手机号码" -> {
                        // The number is trimmed before sending. dismissLoading runs on both
                        // outcomes, but only success closes the screen, so a failed change can be
                        // retried with the text still in place.
                        UserApi.revisePhone(etInfo.text.toString().trim(),
                            object : XCallBack {
                                override fun success(result: String, msg: String?) {
                                    ToastUtils.showShort(msg)
                                    dismissLoading()
                                    finish()
                                }

                                override fun fail(reason: String?) {
                                    ToastUtils.showShort(reason)
                                    dismissLoading()
                                }
                            })
                    }

                    "修改密码" -> {
                        // The old password comes from etInfo and the new one from etPsw, both
                        // trimmed.
                        UserApi.revisePsw(etInfo.text.toString().trim(), etPsw.text.toString().trim(),
                            object : XCallBack {
                                override fun success(result: String, msg: String?) {
                                    ToastUtils.showShort(msg)
                                    // The dialog and its confirm listener are set up only once,
                                    // and later successes reuse them. Hiding the cancel button
                                    // leaves confirming, and so logging in again, as the dialog's
                                    // only action.
                                    if (mHintDialog == null) {
                                        mHintDialog = HintDialog(this@EditInfoActivity)
                                        mHintDialog?.tvCancel?.visibility = View.GONE
                                        mHintDialog?.setHint("修改密码需要重新登录")?.setConfirmText("确定")?.tvConfirm?.setOnClickListener {
                                            // The old password and the session go, so the login
                                            // screen asks for the new one. It is started before all
                                            // activities are finished. Since it is not yet created
                                            // when the finish runs, it ends up as the only screen left.
                                            mHintDialog?.dismiss()
                                            SPUtils.getInstance().remove("Userpassword")
                                            OkGo.getInstance().cookieJar.cookieStore.removeAllCookie()
                                            LoginActivity.actionStart(it.context)
                                            ActivityUtils.finishAllActivities()
                                        }
                                    }

                                    mHintDialog?.show()
                                    dismissLoading()
                                }

                                override fun fail(reason: String?) {
                                    ToastUtils.showShort(reason)
                                    dismissLoading()
                                }
                            })
                    }

                    else -> {

                    }
                }

            }, 1500)
        }
    }

    companion object {
        const val KEY_TITLE: String = "KEY_TITLE"
        const val KEY_TEXT: String = "KEY_TEXT"
        /**
         * The title selects the mode. The text prefills etInfo, which in password mode is the
         * old-password field.
         */
        fun actionStart(context: Context, title: String, text: String) {
            val intent = Intent(context, EditInfoActivity::class.java)
            intent.putExtra(KEY_TITLE, title)
            intent.putExtra(KEY_TEXT, text)
            context.startActivity(intent)
        }
    }
}
