/*
 * Shows a discharge record for one treatment. actionStart puts two strings into the Intent,
 * getIntentData copies them into mTreatmentId and mId, and initCallback passes both to
 * ConsultApi.getMTBADetail. Its callback receives a response that has already been parsed. The
 * three diagnosis and situation views are filled only when that response reports success;
 * otherwise the layout stays as it is.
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
import com.syrinor.onlinehospital.ui.core.ui.consult.model.HospitalizedDetial

class HospitalizedDetialActivity : BaseActivity() {

    companion object {
        val KEY_TREATMENT_ID = "KEY_treatmentId"
        val KEY_ID = "KEY_ID"

        /**
         * Both strings must be present, because getIntentData throws when either one is missing.
         */
        fun actionStart(context: Context, treatmentId: String, id: String) {
            with(Intent(context, HospitalizedDetialActivity::class.java)) {
                putExtra(KEY_TREATMENT_ID, treatmentId)
                putExtra(KEY_ID, id)
                context.startActivity(this)
            }
        }
    }

    var mTreatmentId = ""

    var mId = ""

    override fun contentLayoutID(): Int {
        return R.layout.activity_hospitalized_detial
    }

    /**
     * A null Bundle throws at once. After that, each string lookup throws on its own when absent,
     * so the fields are assigned only with values that were found.
     */
    override fun getIntentData(extras: Bundle?) {
        if (extras == null) {
            throw NullPointerException()
        }

        mTreatmentId = extras.getString(OutpatientDetialActivity.KEY_TREATMENT_ID)
            ?: throw NullPointerException()
        mId = extras.getString(OutpatientDetialActivity.KEY_ID) ?: throw NullPointerException()
    }

    override fun initUI() {
        bindTitle("出院记录")
    }

    override fun initCallback() {
        ConsultApi.getMTBADetail(mId, mTreatmentId,
            object : XHttpCallBack<ApiResponseBase<HospitalizedDetial>>() {
                override fun onSuccess(result: ApiResponseBase<HospitalizedDetial>?) {
                    // result!! throws if the callback delivers null. A response whose success is
                    // false leaves all three views unchanged.
                    if (result!!.success) {
                        findViewById<TextView>(R.id.tv_admissionDiagnosis).text =
                            "入院诊断：${result.data.admissionDiagnosis}"
                        findViewById<TextView>(R.id.tv_dischargeDiagnosis).text =
                            "出院诊断：${result.data.dischargeDiagnosis}"
                        findViewById<TextView>(R.id.tv_dischargeSituation).text =
                            "出院情况：${result.data.dischargeSituation}"
                    }
                }

                override fun onFailure(e: Throwable?) {

                }

            }

        )

    }

}
