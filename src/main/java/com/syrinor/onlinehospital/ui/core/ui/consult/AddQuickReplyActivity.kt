/*
 * Lets the user type one quick reply and save it on the server. Tapping the right title-bar button
 * checks that the text field is not empty and then sends its text through
 * ConsultApi.insertCommonResponses. A successful response posts an AddQuickReplyEvent on the
 * default EventBus, so subscribers can react, and then closes the screen. The server message, or
 * the error text, is shown as a toast.
 */
package com.syrinor.onlinehospital.ui.core.ui.consult

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import com.blankj.utilcode.util.ObjectUtils
import com.blankj.utilcode.util.ToastUtils
import com.syrinor.onlinehospital.R
import com.syrinor.onlinehospital.base.ApiResponseBase
import com.syrinor.onlinehospital.base.BaseActivity
import com.syrinor.onlinehospital.base.XHttpCallBack
import com.syrinor.onlinehospital.ui.core.ui.consult.api.ConsultApi
import com.syrinor.onlinehospital.ui.core.ui.consult.event.AddQuickReplyEvent
import com.syrinor.onlinehospital.ui.core.ui.consult.model.QuickReply
import org.greenrobot.eventbus.EventBus

/**
 *  add quick reply
 */
class AddQuickReplyActivity : BaseActivity() {

    override fun contentLayoutID(): Int {
        return R.layout.activity_add_quick_reply
    }

    override fun getIntentData(extras: Bundle?) {

    }

    override fun initUI() {
        bindTitle("")
        SetShowLeftTextClick("添加")
        SetShowRightTextClick("确定")
        // The non-null assertion throws if no right view is returned. The view is fetched only
        // after the right-side text has been set.
        val rightClick = getRightClick()!!
        rightClick.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val et_content = findViewById<EditText>(R.id.et_content)
                // The check only rejects zero-length text. For example, "   " has length 3, so it
                // passes and is sent unchanged.
                if (ObjectUtils.isNotEmpty(et_content.text.toString())) {
                    val et_content = findViewById<EditText>(R.id.et_content)
                    ConsultApi.insertCommonResponses(et_content.text.toString(),object:
                        XHttpCallBack<ApiResponseBase<QuickReply>>(){
                        override fun onSuccess(result: ApiResponseBase<QuickReply>?) {
                            if (ObjectUtils.isNotEmpty(result)) {
                                // The event is posted before finish(). finish() does not stop this
                                // method, so the toast below still shows the server message
                                // whether or not success is true.
                                if (result!!.success) {
                                    EventBus.getDefault().post(AddQuickReplyEvent())
                                    finish()
                                }
                                ToastUtils.showShort(result.msg)
                            }
                        }

                        override fun onFailure(e: Throwable?) {
                            // If the throwable or its message is null, the fixed fallback text is
                            // shown instead.
                            ToastUtils.showShort(e?.message ?: "添加失败")
                        }
                    })
                } else {
                    ToastUtils.showShort("添加内容不能为空！")
                }
            }
        })
    }

    override fun initCallback() {

    }

    companion object {
        /**
         *
         * @param context 上下文
         */
        fun actionStart(context: Context) {
            // No extras are added, so getIntentData has nothing to read for this screen.
            val intent = Intent()
            intent.setClass(context, AddQuickReplyActivity::class.java)
            context.startActivity(intent)
        }
    }
}
