/*
 * Displays the user's name, phone number and organization from UserApi.userInfo. It opens
 * EditInfoActivity to change the phone number or the password. The fetch runs in onResume, so the
 * values are re-read each time the screen returns to the foreground, for example after an edit.
 */
package com.syrinor.onlinehospital.ui.core.ui.user

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ToastUtils
import com.syrinor.onlinehospital.R
import com.syrinor.onlinehospital.base.BaseActivity
import com.syrinor.onlinehospital.base.callback.XCallBack
import com.syrinor.onlinehospital.ui.core.ui.user.api.UserApi
import com.syrinor.onlinehospital.ui.core.ui.user.model.InfoModel

class UserInfoActivity : BaseActivity() {
    companion object {
        fun actionStart(context: Context){
            val intent = Intent(context,UserInfoActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun contentLayoutID(): Int = R.layout.activity_user_info

    override fun getIntentData(extras: Bundle?) {
    }

    override fun initUI() {
        bindTitle("")
        SetShowLeftTextClick("个人信息")
    }

    /**
     * Fetching here rather than in initUI means every return from EditInfoActivity shows the
     * latest server values.
     */
    override fun onResume() {
        super.onResume()
        UserApi.userInfo(object : XCallBack{
            override fun success(result: String, msg: String?) {
                val model = GsonUtils.getGson().fromJson(result, InfoModel::class.java)
                findViewById<TextView>(R.id.tvName).text = model.data.actualName
                findViewById<TextView>(R.id.tvPhone).text = model.data.mobile
                findViewById<TextView>(R.id.tvHospital).text = model.data.orgName
            }

            // On failure the reason is shown as a toast and all three fields are replaced with the
            // same placeholder, so values from an earlier successful load are not kept.
            override fun fail(reason: String?) {
                ToastUtils.showShort(reason)
                findViewById<TextView>(R.id.tvName).text = "暂无信息"
                findViewById<TextView>(R.id.tvPhone).text = "暂无信息"
                findViewById<TextView>(R.id.tvHospital).text = "暂无信息"
            }
        })
    }

    override fun initCallback() {
        findViewById<LinearLayout>(R.id.llPhone).setOnClickListener {
            // The phone option passes the currently displayed number as the value to edit. The
            // password option below passes an empty string.
            EditInfoActivity.actionStart(it.context,"修改手机号码",findViewById<TextView>(R.id.tvPhone).text.toString())
        }
        findViewById<LinearLayout>(R.id.llChangePsw).setOnClickListener {
            EditInfoActivity.actionStart(it.context,"修改密码","")
        }
    }
}
