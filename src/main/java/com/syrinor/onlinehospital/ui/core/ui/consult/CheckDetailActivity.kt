/*
 * Shows one check report fetched by its id. actionStart puts the id into the Intent, getIntentData
 * reads it back into mLastID, and initCallback sends it to ConsultApi.checkDetail. The success
 * handler parses the returned JSON string into CheckDetailModel and writes its fields into the
 * layout's text views. initUI opens the loading view, and both the success and the fail handler
 * close it.
 */
package com.syrinor.onlinehospital.ui.core.ui.consult

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ToastUtils
import com.syrinor.onlinehospital.R
import com.syrinor.onlinehospital.base.BaseActivity
import com.syrinor.onlinehospital.base.callback.XCallBack
import com.syrinor.onlinehospital.ui.core.ui.consult.api.ConsultApi
import com.syrinor.onlinehospital.ui.core.ui.consult.model.CheckDetailModel

class CheckDetailActivity : BaseActivity() {

    companion object {

        const val KEY_ID = "KEY_ID"

        /**
         * Starts the screen with the id under KEY_ID. getIntentData throws when that extra is
         * absent, so launching the screen through this method supplies what it needs.
         */
        fun actionStart(context: Context, id: String) {
            with(Intent(context, CheckDetailActivity::class.java)) {
                putExtra(KEY_ID, id)
                context.startActivity(this)
            }
        }
    }


    /**
     * Report id taken from the Intent. It stays empty only until getIntentData runs, and
     * initCallback sends whatever it holds.
     */
    var mLastID = ""

    override fun contentLayoutID(): Int {
        return R.layout.activity_check_detail
    }


    override fun getIntentData(extras: Bundle?) {
        // A null Bundle and a missing KEY_ID both end in NullPointerException: the safe call
        // yields null and the elvis operator throws.
        mLastID = extras?.getString(KEY_ID) ?: throw NullPointerException()
    }


    override fun initUI() {
        bindTitle("检查报告详情")
        showLoading()
    }

    override fun initCallback() {
        ConsultApi.checkDetail(mLastID, object : XCallBack {
            override fun success(result: String, msg: String?) {
                // The raw JSON string is parsed here. Every field below is read through data.data,
                // so the views are filled from the nested object.
                val data = GsonUtils.fromJson(result, CheckDetailModel::class.java)
                findViewById<TextView>(R.id.tvCardNum).text = "报告编号：${data.data.cardNo}"
                findViewById<TextView>(R.id.tvName).text = "姓名：${data.data.username}"
                findViewById<TextView>(R.id.tvSex).text = "性别：${data.data.sex}"
                findViewById<TextView>(R.id.tvAge).text = "年龄：${data.data.age}"
                findViewById<TextView>(R.id.tvDoctor).text = "报告医生：${data.data.doctorName}"
                findViewById<TextView>(R.id.tvDate).text = "申请时间：${data.data.createTime}"
                // Position, finding and opinion are set as bare values, without the label prefix
                // used for the fields above.
                findViewById<TextView>(R.id.tvPart).text = data.data.position
                findViewById<TextView>(R.id.tvFinding).text = data.data.finding
                findViewById<TextView>(R.id.tvOpinion).text = data.data.diagnosticOpinion
                dismissLoading()

            }

            override fun fail(reason: String?) {
                // The reason is shown as a short toast and the loading view closes, so the views
                // keep whatever text the layout gave them.
                ToastUtils.showShort(reason)
                dismissLoading()
            }
        })
    }

}
