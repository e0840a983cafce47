/*
 * Lets the user view and edit the scheme, host and path that make up the server addresses, with
 * three buttons that fill in preset environments. initUI loads the three parts from SPUtils into
 * the fields and highlights the preset whose host matches. initCallback wires up the presets and
 * the save action. The presets only change the fields. Save writes the fields back to SPUtils and
 * rebuilds Global's base, file and socket URLs from them, so nothing reaches Global until save is
 * pressed.
 */
package com.syrinor.onlinehospital.ui.core.ui.user

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.syrinor.onlinehospital.Global
import com.syrinor.onlinehospital.R
import com.syrinor.onlinehospital.base.BaseActivity
import com.syrinor.onlinehospital.base.Const
import kotlinx.android.synthetic.main.activity_config.*

class ConfigActivity : BaseActivity() {
    override fun contentLayoutID(): Int = R.layout.activity_config

    override fun getIntentData(extras: Bundle?) {
    }

    override fun initUI() {
        bindTitle("配置地址")
        SetShowRightTextClick("保存")

        // The fields show the saved settings; HospitalApplication saves BuildConfig's defaults at
        // the first start.
        etConfig1.setText(SPUtils.getInstance().getString(Const.Config.AGREEMENT))
        etConfig2.setText(SPUtils.getInstance().getString(Const.Config.IP))
        etConfig3.setText(SPUtils.getInstance().getString(Const.Config.ADDRESS))

        // Only an exact match on the saved host highlights a preset. Any other host, including a
        // hand-edited one, leaves all three labels in their default color.
        when(etConfig2.text.toString()) {
            "prod.example" -> { //正式
                tv_zhengshi.setTextColor(Color.parseColor("#EE0000"))
            }
            "dev.example" -> { //开发
                tv_kaifa.setTextColor(Color.parseColor("#EE0000"))
            }
            "demo.example" -> { //演示
                tv_yanshi.setTextColor(Color.parseColor("#EE0000"))
            }
        }
    }

    override fun initCallback() {
        // The safe call means no save listener is set if getRightClick returns null.
        getRightClick()?.setOnClickListener {
            SPUtils.getInstance().put(Const.Config.AGREEMENT, etConfig1.text.toString())
            SPUtils.getInstance().put(Const.Config.IP, etConfig2.text.toString())
            SPUtils.getInstance().put(Const.Config.ADDRESS, etConfig3.text.toString())

            Global.baseUrl = "${SPUtils.getInstance().getString(Const.Config.AGREEMENT)}://${SPUtils.getInstance().getString(Const.Config.IP)}/${SPUtils.getInstance().getString(Const.Config.ADDRESS)}"
            Global.fileUrl = "${SPUtils.getInstance().getString(Const.Config.AGREEMENT)}://${SPUtils.getInstance().getString(Const.Config.IP)}/doFile"
            // The socket URL always uses wss, whatever scheme was entered, and ends in sendUserId=
            // with no value after it.
            Global.socketUrl = "wss://${SPUtils.getInstance().getString(Const.Config.IP)}/${SPUtils.getInstance().getString(Const.Config.ADDRESS)}/patient/msg/textImageWebSocket/sendUserId="
            ToastUtils.showShort("保存成功")
            finish()
        }

        // The three presets set the same scheme and path and differ only in host. Each one
        // highlights itself and turns the other two black, so at most one stays highlighted.
        // Nothing is saved until the save action runs.
        tv_zhengshi.setOnClickListener { //正式
            etConfig1.setText("https")
            etConfig2.setText("prod.example")
            etConfig3.setText("ehospital")
            ToastUtils.showShort("已切换正式环境")
            tv_zhengshi.setTextColor(Color.parseColor("#EE0000"))
            tv_kaifa.setTextColor(Color.parseColor("#000000"))
            tv_yanshi.setTextColor(Color.parseColor("#000000"))
        }

        tv_kaifa.setOnClickListener { //开发
            etConfig1.setText("https")
            etConfig2.setText("dev.example")
            etConfig3.setText("ehospital")
            ToastUtils.showShort("已切换开发环境")
            tv_kaifa.setTextColor(Color.parseColor("#EE0000"))
            tv_zhengshi.setTextColor(Color.parseColor("#000000"))
            tv_yanshi.setTextColor(Color.parseColor("#000000"))
        }

        tv_yanshi.setOnClickListener { //演示
            etConfig1.setText("https")
            etConfig2.setText("demo.example")
            etConfig3.setText("ehospital")
            ToastUtils.showShort("已切换演示环境")
            tv_yanshi.setTextColor(Color.parseColor("#EE0000"))
            tv_zhengshi.setTextColor(Color.parseColor("#000000"))
            tv_kaifa.setTextColor(Color.parseColor("#000000"))
        }

        tv_pu.setOnClickListener {
            val intent =  Intent("android.intent.action.VIEW", Uri.parse("https://www.pgyer.com/APP_SHORTCUT"))
            // FLAG_ACTIVITY_NEW_TASK starts the viewer in its own task rather than on top of this
            // screen's task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
        }
    }

    companion object {
        /**
         * Passes no extras, which matches getIntentData ignoring them.
         */
        fun actionStart(context: Context) {
            val intent = Intent(context, ConfigActivity::class.java)
            context.startActivity(intent)
        }
    }
}
