/*
 * Lets the user type a suggestion name and content, then saves it with the save button. On a
 * successful reply it posts an AddSuggestEvent on the default EventBus and closes the screen.
 * Other screens that listen for that event can then react. The screen takes no Intent extras.
 */
package com.syrinor.onlinehospital.ui.core.ui.prescription

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.blankj.utilcode.util.ToastUtils
import com.syrinor.onlinehospital.R
import com.syrinor.onlinehospital.base.ApiResponseBase
import com.syrinor.onlinehospital.base.BaseActivity
import com.syrinor.onlinehospital.base.XHttpCallBack
import com.syrinor.onlinehospital.ui.core.ui.prescription.api.PrescriptionApi
import com.syrinor.onlinehospital.ui.core.ui.prescription.event.AddSuggestEvent
import com.syrinor.onlinehospital.ui.core.ui.prescription.model.AddSuggest
import kotlinx.android.synthetic.main.activity_add_suggest.*
import org.greenrobot.eventbus.EventBus

class AddSuggestActivity: BaseActivity() {


    companion object {
        fun actionStart(context: Context) {
            val starter = Intent()
            starter.setClass(context, AddSuggestActivity::class.java)
            context.startActivity(starter)
        }
    }
    override fun contentLayoutID(): Int {
       return R.layout.activity_add_suggest
    }

    /**
     * No extras are read, because actionStart sends none.
     */
    override fun getIntentData(extras: Bundle?) {
    }

    override fun initUI() {
        bindTitle("添加建议")
        SetShowRightTextClick("保存")
        rightText!!.setOnClickListener {
            // Sends the raw text of both fields. Nothing on this screen checks for empty input.
            PrescriptionApi.suggestInsert(et_name.text.toString(),et_content.text.toString(),object : XHttpCallBack<ApiResponseBase<AddSuggest>>() {

                    override fun onSuccess(result: ApiResponseBase<AddSuggest>) {
                         // The server's msg is shown as a toast in both cases. finish() does not
                         // stop that line from running.
                         if (result.success){
                             EventBus.getDefault().post(AddSuggestEvent())
                             finish()
                         }
                        ToastUtils.showShort(result.msg)
                    }

                    // On a network failure the screen stays open and nothing is shown.
                    override fun onFailure(e: Throwable) {

                    }
            })
        }

    }

    override fun initCallback() {

    }

}
