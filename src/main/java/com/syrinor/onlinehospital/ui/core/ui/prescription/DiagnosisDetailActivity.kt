/*
 * Shows one diagnosis record. actionStart puts the id into the launch intent, getIntentData copies
 * it into mLastID, and initCallback shows a loading indicator and sends mLastID to
 * PrescriptionApi.diagnosisDetail. On success the JSON result is parsed into DiagnosisDetailModel
 * and its fields fill labelled text views, with either the Chinese-medicine block or the
 * Western-medicine block shown. On failure the reason is shown in a toast.
 */
package com.syrinor.onlinehospital.ui.core.ui.prescription

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ToastUtils
import com.syrinor.onlinehospital.Global
import com.syrinor.onlinehospital.R
import com.syrinor.onlinehospital.base.BaseActivity
import com.syrinor.onlinehospital.base.callback.XCallBack
import com.syrinor.onlinehospital.ui.core.ui.prescription.api.PrescriptionApi
import com.syrinor.onlinehospital.ui.core.ui.prescription.model.DiagnosisDetailModel
import com.syrinor.onlinehospital.util.TextUtil
import kotlinx.android.synthetic.main.activity_diagnosis_detail.*

class DiagnosisDetailActivity : BaseActivity() {

    // Starts empty but becomes null when the KEY_ID extra is missing, because getString returns
    // null for an absent key.
    var mLastID: String? = ""

    companion object {

        const val KEY_ID = "KEY_ID"

        /**
         * A null id is still stored under KEY_ID and read back as null in getIntentData.
         */
        fun actionStart(context: Context, id: String?) {
            val intent = Intent(context, DiagnosisDetailActivity::class.java)
            intent.putExtra(KEY_ID, id)
            context.startActivity(intent)
        }
    }

    override fun contentLayoutID(): Int {
        return R.layout.activity_diagnosis_detail
    }

    override fun getIntentData(extras: Bundle?) {
        // A null bundle also leaves mLastID null.
        mLastID = extras?.getString(KEY_ID)
    }

    override fun initUI() {
        SetShowLeftTextClick("诊断详情")
    }

    override fun initCallback() {
        showLoading()
        PrescriptionApi.diagnosisDetail(true, mLastID, object : XCallBack {
            override fun success(result: String, msg: String?) {
                // The loading indicator is closed 500 ms later on the shared handler; the !!
                // throws if Global.handler has not been set.
                Global.handler!!.postDelayed({ dismissLoading() }, 500)
                val model = GsonUtils.fromJson(result, DiagnosisDetailModel::class.java)
                // Sets allergy views from the mark. "F" hides the detail view, and "T" shows it.
                // Any other value, including null, hides it and blanks both texts.
                when (model.data.allergicHistoryMark) {
                    "F" -> {
                        tvIsAllergy.text = "无"
                        tvAllergy.visibility = View.GONE
                        tvAllergy.text = ""
                    }
                    "T" -> {
                        tvIsAllergy.text = "有"
                        tvAllergy.visibility = View.VISIBLE
                    }
                    else -> {
                        tvIsAllergy.text = ""
                        tvAllergy.visibility = View.GONE
                        tvAllergy.text = ""
                    }
                }

                val item = model.data
                tvSymptom.text = item.symptom ?: ""
                // Replaces the tvIsAllergy text set by the when above. Only "T" gives 有; every
                // other mark, including null, gives 无. The visibility chosen above still applies.
                if (item.allergicHistoryMark != null && item.allergicHistoryMark.equals("T")) {
                    tvIsAllergy.text = "有无过敏经历：有"
                } else {
                    tvIsAllergy.text = "有无过敏经历：无"
                }
                // The label is written even when the when hid this view, so hidden views still
                // hold text.
                tvAllergy.text = "过敏经历说明：${item.allergicHistory ?: ""}"
                tv_phi.text = "现病史：${item.phi ?: ""}"
                tv_preMedicalHis.text = "既往史：${item.preMedicalHis ?: ""}"
                tv_auxiliaryInspectionItems.text = "辅助检查项目：${item.auxiliaryInspectionItems ?: ""}"
                tv_auxiliaryInspectionResults.text = "辅助检查结果：${item.auxiliaryInspectionResults ?: ""}"

                // Only type 1 shows the Chinese-medicine block. Every other value, including 0,
                // shows the Western block.
                if (item.type == 1) {//中医
                    tvDiagnosisType.text = "诊断类型：中医"
                    ll_xiyi.visibility = View.GONE
                    ll_zhongyi.visibility = View.VISIBLE

                } else {
                    tvDiagnosisType.text = "诊断类型：西医"
                    ll_xiyi.visibility = View.VISIBLE
                    ll_zhongyi.visibility = View.GONE
                }

                // Both diagnosis blocks are filled whatever the type; only the visible one is
                // seen.
                tv_zhubing.text = "主病：" + TextUtil.getText(item.chineseMainDiseaseName)
                tv_zhuzheng.text = "主症：" + TextUtil.getText(item.chineseMainSymptomName)
                tv_qita_bing.text = "其他病：" + TextUtil.getText(item.chineseOtherDiseaseName)
                tv_qita_zheng.text = "其他症：" + TextUtil.getText(item.chineseOtherSymptomName)

                tv_zhuyao_zhenduan.text = "主要诊断：" + TextUtil.getText(item.westernMainDiagnosticName)
                tv_qita_zhenduan.text = "其他诊断：" + TextUtil.getText(item.westernOtherDiagnosticName)
                // A null description leaves just the label.
                tvRemark.text = "诊断说明：${if (item.diagnosticDescription == null) "" else item.diagnosticDescription}"
            }

            override fun fail(reason: String?) {
                // Here the indicator closes at once, without the delay used on success.
                ToastUtils.showShort(reason)
                dismissLoading()
            }
        })
    }
}
