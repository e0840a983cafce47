/*
 * Loads one prescription's diagnosis text and shows it in a single TextView. actionStart passes
 * the treatment id, id and card number as extras, and getIntentData reads them back, throwing if
 * any is absent. initUI sets the title and calls getMTBODetail with all three values.
 */
package com.syrinor.onlinehospital.ui.core.ui.consult

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.syrinor.onlinehospital.R
import com.syrinor.onlinehospital.base.ApiResponseBase
import com.syrinor.onlinehospital.base.BaseActivity
import com.syrinor.onlinehospital.base.XHttpCallBack
import com.syrinor.onlinehospital.ui.core.ui.consult.api.ConsultApi
import com.syrinor.onlinehospital.ui.core.ui.consult.model.OutpatientDetial

/**
 * 处方详情页面
 */
class OutpatientDetialActivity : BaseActivity() {

    companion object {
        val KEY_TREATMENT_ID = "KEY_treatmentId"
        val KEY_ID = "KEY_ID"
        val KEY_CARD_NUM = "KEY_CARD_NUM"

        fun actionStart(context: Context, treatmentId: String, id: String, cardNum: String) {
            val intent = Intent(context, OutpatientDetialActivity::class.java)
            intent.putExtra(KEY_TREATMENT_ID, treatmentId)
            intent.putExtra(KEY_ID, id)
            intent.putExtra(KEY_CARD_NUM, cardNum)
            context.startActivity(intent)
        }
    }

    var mTreatmentId = ""
    var mId = ""
    var mCardNum = ""

    override fun contentLayoutID(): Int {
        return R.layout.activity_outpatient_detial
    }

    override fun getIntentData(extras: Bundle?) {
        // All three extras must be present, or the non-null assertions throw.
        mTreatmentId = extras!!.getString(KEY_TREATMENT_ID)!!
        mId = extras.getString(KEY_ID)!!
        mCardNum = extras.getString(KEY_CARD_NUM)!!
    }

    override fun initUI() {
        bindTitle("处方诊断")

        ConsultApi.getMTBODetail(mId, mCardNum, mTreatmentId, object : XHttpCallBack<ApiResponseBase<OutpatientDetial>>() {
            override fun onSuccess(result: ApiResponseBase<OutpatientDetial>?) {
                // A null result throws here. Only a successful flag updates the text; an
                // unsuccessful flag or a request failure leaves the view unchanged and shows no
                // message.
                if (result!!.success) {
                    findViewById<TextView>(R.id.tv_recipeInfoStr).setText(result.data.recipeInfoStr)
                }
            }

            override fun onFailure(e: Throwable?) {

            }
        })
    }

    override fun initCallback() {

    }
}
