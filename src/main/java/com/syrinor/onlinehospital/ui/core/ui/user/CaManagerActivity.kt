/*
 * Runs a user's CA certificate tasks through the SdkManager SDK: certification, changing the PIN
 * and resetting the PIN, plus a link to the signature manager screen. Each SDK entry follows the
 * same chain: checkLogin, then getVoucherId, then createCert with a type code, and createCert's
 * success decides whether changePin, resetPin or a plain toast follows. Every step is an
 * asynchronous callback, so each later call is made inside the success callback of the one before
 * it. The only state shared between the steps is the voucher id, which is passed along as an
 * argument, and the user data read from Global.userInfo.
 */
package com.syrinor.onlinehospital.ui.core.ui.user

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import android.widget.Toast
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.syrinor.onlinehospital.Global
import com.syrinor.onlinehospital.R
import com.syrinor.onlinehospital.base.BaseActivity
import com.branerio.sdk.facesign.GdcaLoginListener
import com.branerio.sdk.facesign.GdcaResultListener
import com.branerio.sdk.facesign.SdkManager

class CaManagerActivity : BaseActivity() {

    companion object {
        /**
         * Starts this screen with an explicit Intent that carries no extras, which matches
         * getIntentData reading nothing from its Bundle.
         */
        fun actionStart(context: Context) {
            val intent = Intent()
            intent.setClass(context, CaManagerActivity::class.java)
            context.startActivity(intent)
        }
    }

    /**
     * These type codes are handed to createCert to choose what runs after the certificate is
     * created. TYPE_VERTIFY is never compared directly, so any value other than 0 or 1 takes the
     * final branch of createCert and only shows a toast.
     */
    var TYPE_CHANG_PIN = 0
    var TYPE_RESET_PIN = 1
    var TYPE_VERTIFY = 2


    override fun contentLayoutID(): Int {
        return R.layout.activity_ca_manager
    }

    override fun getIntentData(extras: Bundle?) {

    }

    override fun initUI() {
        bindTitle("CA管理")
        // Certification path. Its chain ends in createCert with TYPE_VERTIFY, so no PIN operation
        // follows.
        findViewById<TextView>(R.id.tv_ca_certification).setOnClickListener {
            // A voucher is requested only after checkLogin reports success. A login error shows
            // the SDK's message in a toast and ends the flow.
            SdkManager.getInstance().checkLogin(it.context, object : GdcaLoginListener {
                override fun onLoginSuccess(resultCode: Int) {
                    // The voucher is looked up by user id and phone number. Global.userInfo must
                    // already be set when the user taps, because the !! operator throws if it is
                    // null.
                    SdkManager.getInstance().getVoucherId(
                        it.context,
                        Global.userInfo!!.id,
                        Global.userInfo!!.mobilePhone,
                        object : GdcaResultListener {
                            override fun onResultSuccess(voucherId: String) {
                                createCert(voucherId, TYPE_VERTIFY)
                            }

                            override fun onResultError(errorCode: Int, msg: String) {
                                LogUtils.e(errorCode)
                                // The log below treats 10007 as the phone number already being
                                // registered, and the voucher is then fetched by phone alone. Any
                                // other code ends the flow with the log line and a toast.
                                if (errorCode == 10007) {
                                    LogUtils.e(
                                        "CaManagerActivity",
                                        "当前号码已存在 phone" + Global.userInfo?.mobilePhone!!
                                    )
                                    // The fallback passes only the phone number. If it succeeds,
                                    // the flow goes on to createCert exactly as it does after a
                                    // normal voucher lookup.
                                    SdkManager.getInstance().getVoucherIdWithPhoneNo(
                                        it.context, Global.userInfo?.mobilePhone!!,
                                        object : GdcaResultListener {
                                            override fun onResultSuccess(voucherId: String) {
                                                LogUtils.e(
                                                    "CaManagerActivity",
                                                    "getVoucherIdWithPhoneNo" + voucherId
                                                )
                                                createCert(voucherId, TYPE_VERTIFY)
                                            }

                                            // In this path a failed fallback is both toasted and
                                            // logged. In the two PIN paths a failed fallback is
                                            // only logged.
                                            override fun onResultError(errorCode: Int, msg: String) {
                                                ToastUtils.showShort(msg)
                                                LogUtils.e(
                                                    "CaManagerActivity",
                                                    "onResultError" + msg
                                                )
                                                LogUtils.e(msg)
                                            }

                                        })

                                } else {
                                    ToastUtils.showShort(msg)
                                }
                            }
                        })
                }

                override fun onLoginError(errorCode: Int, errorMessage: String) {

                    Toast.makeText(it.context, errorMessage, Toast.LENGTH_SHORT).show()

                }
            })
        }
        // Opens the signature manager screen directly, with no SDK login or voucher step.
        findViewById<TextView>(R.id.tv_sign_manager).setOnClickListener {
            SignManagerActivity.actionStart(it.context)
        }
        // Change-PIN path. The certificate is created first with TYPE_CHANG_PIN, and changePin
        // runs only if createCert succeeds.
        findViewById<TextView>(R.id.tv_ca_pin).setOnClickListener {
            SdkManager.getInstance().checkLogin(it.context, object : GdcaLoginListener {
                override fun onLoginSuccess(resultCode: Int) {
                    SdkManager.getInstance().getVoucherId(
                        it.context, Global.userInfo!!.id,
                        Global.userInfo!!.mobilePhone,
                        object : GdcaResultListener {
                            override fun onResultSuccess(voucherId: String) {
                                LogUtils.e("in getVoucherId")
                                createCert(voucherId, TYPE_CHANG_PIN)
                            }

                            override fun onResultError(errorCode: Int, msg: String) {
                                // This is the same 10007 fallback as certification. Any other code
                                // is shown to the user as a toast.
                                if (errorCode == 10007) {
                                    SdkManager.getInstance().getVoucherIdWithPhoneNo(it.context,
                                        Global.userInfo?.mobilePhone!!,
                                        object : GdcaResultListener {
                                            override fun onResultSuccess(voucherId: String) {
                                                createCert(voucherId, TYPE_CHANG_PIN)
                                            }

                                            // A failure here is only written to the log, so the
                                            // user sees no message.
                                            override fun onResultError(errorCode: Int, msg: String) {
                                                LogUtils.e(msg)
                                            }
                                        })
                                } else {
                                    ToastUtils.showShort(msg)
                                }
                            }
                        })
                }

                override fun onLoginError(errorCode: Int, errorMessage: String) {
                    Toast.makeText(it.context, errorMessage, Toast.LENGTH_SHORT).show()

                }
            })
        }
        // Reset-PIN path. It has the same chain, ending in createCert with TYPE_RESET_PIN and then
        // resetPin.
        findViewById<TextView>(R.id.tv_reset_ca_pin).setOnClickListener {
            SdkManager.getInstance().checkLogin(it.context, object : GdcaLoginListener {
                override fun onLoginSuccess(resultCode: Int) {
                    SdkManager.getInstance().getVoucherId(it.context, Global.userInfo!!.id,
                        Global.userInfo!!.mobilePhone, object : GdcaResultListener {
                            override fun onResultSuccess(voucherId: String) {
                                createCert(voucherId, TYPE_RESET_PIN)
                            }

                            override fun onResultError(errorCode: Int, msg: String) {
                                LogUtils.e(errorCode)
                                // This is the same 10007 fallback. Other codes are logged and shown.
                                if (errorCode == 10007) {
                                    SdkManager.getInstance().getVoucherIdWithPhoneNo(it.context,
                                        Global.userInfo?.mobilePhone!!,
                                        object : GdcaResultListener {
                                            override fun onResultSuccess(voucherId: String) {
                                                createCert(voucherId, TYPE_RESET_PIN)
                                            }

                                            // As in the change-PIN path, this failure is only
                                            // logged.
                                            override fun onResultError(errorCode: Int, msg: String) {
                                                LogUtils.e(msg)
                                            }

                                        })
                                } else {
                                    ToastUtils.showShort(msg)
                                }
                            }
                        })
                }

                override fun onLoginError(errorCode: Int, errorMessage: String) {

                    Toast.makeText(it.context, errorMessage, Toast.LENGTH_SHORT).show()


                }
            })
        }
    }

    override fun initCallback() {
    }

    /**
     * Reached only from createCert's success branch with type 0, using the same voucher id that
     * created the certificate. Success shows a fixed toast, and an error logs the code and message
     * and then shows the message.
     */
    private fun changePin(vouch: String) {
        SdkManager.getInstance().changePin(this, vouch, object : GdcaResultListener {
            override fun onResultSuccess(msg: String) {
                ToastUtils.showShort("修改pin码成功")
            }

            override fun onResultError(errorCode: Int, msg: String) {
                LogUtils.e(errorCode)
                LogUtils.e(msg)
                ToastUtils.showShort(msg)
            }
        })
    }


    /**
     * The reset counterpart of changePin, reached only from createCert with type 1. It has the
     * same success toast and error handling shape.
     */
    private fun resetPin(vouch: String) {
        SdkManager.getInstance().resetPin(this, vouch, object : GdcaResultListener {
            override fun onResultSuccess(msg: String) {
                ToastUtils.showShort("重置pin码成功")
            }

            override fun onResultError(errorCode: Int, msg: String) {
                LogUtils.e(msg)
                LogUtils.e(errorCode)
                ToastUtils.showShort(msg)
            }
        })
    }

    /**
     * Shared final step of all three SDK paths, called with the voucher from either lookup. The 0
     * and empty-string arguments are passed to the SDK unchanged. Example: tapping reset yields
     * voucher v, then createCert(v, 1) succeeds and resetPin(v) runs.
     */
    fun createCert(voucherId: String, type: Int) {
        SdkManager.getInstance()
            .createCert(this, voucherId, 0, "", object : GdcaResultListener {
                override fun onResultSuccess(s: String?) {
                    LogUtils.e("in createCert createCert" + s)
                    // Branches on the type code: 0 goes to changePin, 1 goes to resetPin, and
                    // anything else (2 from the certification path) shows the SDK's success
                    // string.
                    if (type == TYPE_CHANG_PIN) {
                        LogUtils.e("in createCert TYPE_CHANG_PIN")
                        changePin(voucherId)
                    } else if (type == TYPE_RESET_PIN) {
                        LogUtils.e("in createCert TYPE_RESET_PIN")
                        resetPin(voucherId)
                    } else {
                        ToastUtils.showShort(s)
                    }

                }

                override fun onResultError(errorCode: Int, msg: String?) {

                    LogUtils.e("in createCert" + errorCode)
                    // 206003 leads to an authorization request. Every other error code is logged
                    // and shown to the user.
                    if (errorCode == 206003) {
                        // Auth's success callback only logs the message. Nothing here calls
                        // createCert again, so the chain stops after authorization.
                        Auth(voucherId)
                    } else {
                        ToastUtils.showShort(msg)
                    }
                }
            })
    }

    /**
     * Asks the SDK to authorize the given voucher. It is called only from createCert's 206003
     * error branch.
     */
    fun Auth(voucherId: String) {
        SdkManager.getInstance().requestAuth(this, voucherId, object : GdcaResultListener {
            override fun onResultSuccess(msg: String) {
                LogUtils.e("Auth" + msg)
            }

            override fun onResultError(errorCode: Int, msg: String) {
                // Error code 10003 is only logged and not shown to the user. Every other error
                // shows a toast built from applicationContext.
                if (errorCode == 10003) {
                    LogUtils.e("in 10003")
                } else {
                    Toast.makeText(applicationContext, msg, Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

}
