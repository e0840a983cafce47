/*
 * Shows a form for entering or editing a diagnosis and sends it to the server through
 * PrescriptionApi. In edit mode it loads the saved record into the views and member fields. The
 * "导入诊断" button fills the same views from an earlier diagnosis found by itemID. Picker screens
 * send coded diagnoses back as EventBus events, which onMessageEvent stores as code/name pairs. On
 * submit, free-text fields are read from the views at click time, while coded diagnoses, the
 * allergy mark and the type come from members. After a successful submit the screen posts refresh
 * events and closes.
 */
package com.syrinor.onlinehospital.ui.core.ui.prescription

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ObjectUtils
import com.blankj.utilcode.util.ToastUtils
import com.syrinor.onlinehospital.Global
import com.syrinor.onlinehospital.R
import com.syrinor.onlinehospital.base.BaseActivity
import com.syrinor.onlinehospital.base.callback.XCallBack
import com.syrinor.onlinehospital.base.event.MessageEvent
import com.syrinor.onlinehospital.ui.core.ui.consult.event.AddDiagnosticsEvent
import com.syrinor.onlinehospital.ui.core.ui.consult.event.RefreshConsultEvent
import com.syrinor.onlinehospital.ui.core.ui.prescription.api.PrescriptionApi
import com.syrinor.onlinehospital.ui.core.ui.prescription.model.DiagnosisDetailModel
import com.syrinor.onlinehospital.ui.core.ui.video.event.RefreshVideoEvent
import com.syrinor.onlinehospital.util.EventUtil
import com.syrinor.onlinehospital.util.TextUtil
import com.syrinor.onlinehospital.util.XPopupUtil
import com.lxj.xpopup.interfaces.OnSelectListener
import kotlinx.android.synthetic.main.activity_diagnosis.*

import org.greenrobot.eventbus.EventBus

class DiagnosisActivity : BaseActivity() {
    /**
     * When true, initCallback loads the existing record before the user edits it. The flag is also
     * passed to both diagnosisDetail and DiagnosisSubmit.
     */
    var isEdit = false
    internal var mXPopupUtil: XPopupUtil? = null

    /**
     * Diagnosis type sent on submit: 1 pairs with the "中医" panel and 2 with the "西医" panel. It
     * keeps the default 2 unless a loaded record or the type picker changes it.
     */
    var mType = 2

    /**
     * Id of the record being edited. diagnosisDetail and DiagnosisSubmit both receive it, and it
     * stays "" when the launcher passed null.
     */
    var mLastID: String = ""
    /**
     * Key for the import button; when it is empty, the import shows a toast and makes no request.
     */
    var itemID: String = ""
    var mPatientInquiryId: String = ""
    var mPiAllergicHistory: String = ""

    /**
     * The order matters: the type picker maps position 0 to mType 1 and every other position to
     * mType 2.
     */
    val mDiagnosisTypeArr = arrayOf("中医", "西医")
    /**
     * Allergy mark sent on submit: "T", "F" or "". Only a loaded record or the allergy picker
     * changes it, so the prefill in initUI leaves it as it is.
     */
    var isAllergy = ""

    /**
     * Written only by the EventUtil.SelectTMC branch of onMessageEvent.
     */
    var mTMCName: String = ""
    var mTMCCode: String = ""

    /**
     * Each diagnosis is held as a name/code pair. The views show only the name, so these members
     * are the only place the codes live until submit.
     */
    var mZhuBingName: String = ""
    var mZhuBingCode: String = ""
    var mZhuZhengName: String = ""
    var mZhuZhengCode: String = ""

    var mQiTaBingName: String = ""
    var mQiTaBingCode: String = ""
    var mQiTaZhengName: String = ""
    var mQiTaZhengCode: String = ""

    /**
     * Western main and other diagnoses, filled from a loaded record or from NewSelectDiagnosis
     * events.
     */
    var mWesternMainDiagnosticCode = ""
    var mWesternMainDiagnosticName = ""
    var mWesternOtherDiagnosticCode = ""
    var mWesternOtherDiagnosticName = ""

    override fun contentLayoutID(): Int {
        return R.layout.activity_diagnosis
    }

    /**
     * A missing bundle or key falls back to false or "". The edit flag is read from the extra
     * named "KEY_TYPE".
     */
    override fun getIntentData(extras: Bundle?) {
        isEdit = extras?.getBoolean(KEY_IS_EDIT) ?: false
        mLastID = extras?.getString(KEY_ID) ?: ""

        itemID = extras?.getString(KEY_ITEM_ID) ?: ""

        mPatientInquiryId = extras?.getString(KEY_patientInquiryId) ?: ""
        mPiAllergicHistory = extras?.getString(KEY_piAllergicHistory) ?: ""
    }

    /**
     * Adds the left, right and second right title actions that initCallback later wires. It also
     * prefills the allergy block from the history passed in by the caller.
     */
    override fun initUI() {
        bindTitle("")
        SetShowLeftTextClick("诊断")
        SetShowRightTextClick("提交")
        SetShowRightText2Click("导入诊断")
        mXPopupUtil = XPopupUtil()

        //如果处方中带进来的过敏史不为空，则将是否过敏设置为有，并将过敏史自动填写到过敏史中
        if (ObjectUtils.isNotEmpty(mPiAllergicHistory)) {
            tvIsAllergy.text = "有"
            llAllergy.visibility = View.VISIBLE
            etAllergy.setText("${mPiAllergicHistory}")
        }
    }

    /**
     * Loads the record when in edit mode, then attaches every click handler. The submit, import
     * and picker handlers are attached whether or not a load is running.
     */
    override fun initCallback() {
        if (isEdit) {
            showLoading()
            // Result views are changed only inside Global.handler posts, and a fail reason is
            // shown as a toast.
            PrescriptionApi.diagnosisDetail(isEdit, mLastID, object : XCallBack {
                override fun success(result: String, msg: String?) {
                    Global.handler!!.post {
                        val model = GsonUtils.fromJson(result, DiagnosisDetailModel::class.java)
                        // If the response is not a success or has empty data, nothing is filled,
                        // but the loading dialog is still dismissed below.
                        if (model.success && ObjectUtils.isNotEmpty(model.data)) {
                            val temp = model.data
                            isAllergy = model.data.allergicHistoryMark ?: ""
                            // Maps the stored mark onto the picker's display. Null or any value
                            // other than "T" and "F" blanks the label and hides the allergy row.
                            when (isAllergy) {
                                "T" -> {
                                    tvIsAllergy.text = "有"
                                    llAllergy.visibility = View.VISIBLE
                                }
                                "F" -> {
                                    tvIsAllergy.text = "无"
                                    llAllergy.visibility = View.GONE
                                    etAllergy.setText("")
                                }
                                else -> {
                                    tvIsAllergy.text = ""
                                    llAllergy.visibility = View.GONE
                                    etAllergy.setText("")
                                }
                            }
                            // Runs after the when for every mark. The server's allergy text is
                            // written even when the row was just hidden and cleared.
                            etAllergy.setText(model.data.allergicHistory)

                            et_now_medical_history.setText(model.data.phi)
                            et_past_history.setText(model.data.preMedicalHis)
                            et_auxiliary_inspection.setText(model.data.auxiliaryInspectionItems)
                            et_auxiliary_inspection_results.setText(model.data.auxiliaryInspectionResults)

                            et_westernOtherDiagnosticName.setText(model.data.westernOtherDiagnosticName)
                            et_westernMainDiagnosticName.setText(model.data.westernMainDiagnosticName)

                            // The code halves are kept only in these members, because the coded
                            // fields show names alone and DiagnosisSubmit needs both.
                            mZhuBingName = TextUtil.getText(temp.chineseMainDiseaseName)
                            mZhuBingCode = TextUtil.getText(temp.chineseMainDiseaseCode)
                            mZhuZhengName = TextUtil.getText(temp.chineseMainSymptomName)
                            mZhuZhengCode = TextUtil.getText(temp.chineseMainSymptomCode)
                            mQiTaBingName = TextUtil.getText(temp.chineseOtherDiseaseName)
                            mQiTaBingCode = TextUtil.getText(temp.chineseOtherDiseaseCode)
                            mQiTaZhengName = TextUtil.getText(temp.chineseOtherSymptomName)
                            mQiTaZhengCode = TextUtil.getText(temp.chineseOtherSymptomCode)
                            mWesternMainDiagnosticCode = TextUtil.getText(temp.westernMainDiagnosticCode)
                            mWesternMainDiagnosticName = TextUtil.getText(temp.westernMainDiagnosticName)
                            mWesternOtherDiagnosticCode = TextUtil.getText(temp.westernOtherDiagnosticCode)
                            mWesternOtherDiagnosticName = TextUtil.getText(temp.westernOtherDiagnosticName)

                            et_main_illness.setText(mZhuBingName)
                            et_main_symptoms.setText(mZhuZhengName)
                            et_other_diseases.setText(mQiTaBingName)
                            et_other_symptoms.setText(mQiTaZhengName)

                            // Only type 1 selects the "中医" panel; 2 or any other value shows the
                            // "西医" panel. mType then takes the raw server value.
                            if (temp.type == 1) {
                                tvDiagnosisType.text = "中医"
                                ll_xiyi.visibility = View.GONE
                                ll_zhongyi.visibility = View.VISIBLE
                            } else {
                                tvDiagnosisType.text = "西医"
                                ll_zhongyi.visibility = View.GONE
                                ll_xiyi.visibility = View.VISIBLE
                            }
                            mType = temp.type
                            etRemark.setText(model.data.diagnosticDescription)
                        }

                        // The 500 ms delay keeps the dialog up briefly after the views are filled.
                        Global.handler?.postDelayed({ dismissLoading() }, 500L)
                    }
                }

                override fun fail(reason: String?) {
                    ToastUtils.showShort(reason)
                    Global.handler!!.post {
                        dismissLoading()
                    }
                }
            })
        }

        // Submits whatever is present, with no checks in this method. For example, with mType 1
        // the western code/name members are still sent, holding whatever they last had.
        rightText?.setOnClickListener {
            showLoading()

            PrescriptionApi.DiagnosisSubmit(
                isEdit,
                mLastID,
                mPatientInquiryId,
                isAllergy,
                mType,
                etAllergy.text.toString(),
                mZhuBingCode,
                mZhuBingName,
                mZhuZhengCode,
                mZhuZhengName,
                mQiTaBingCode,
                mQiTaBingName,
                mQiTaZhengCode,
                mQiTaZhengName,
                et_now_medical_history.text.toString(),
                et_past_history.text.toString(),
                et_auxiliary_inspection.text.toString(),
                et_auxiliary_inspection_results.text.toString(),
                mWesternMainDiagnosticCode,
                mWesternMainDiagnosticName,
                mWesternOtherDiagnosticCode,
                mWesternOtherDiagnosticName,
                etRemark.text.toString(),
                object : XCallBack {
                    // Result handling happens in a Global.handler post: show the server message,
                    // announce the change, drop the dialog and close.
                    override fun success(result: String, msg: String?) {
                        Global.handler!!.post {
                            ToastUtils.showShort(msg)
                            // Both lists are told to refresh before finish, so the screen that
                            // opened this one shows the new diagnosis; the inquiry detail closes.
                            EventBus.getDefault().post(RefreshConsultEvent())
                            EventBus.getDefault().post(AddDiagnosticsEvent())
                            EventBus.getDefault().post(RefreshVideoEvent())
                            dismissLoading()
                            finish()
                        }
                    }

                    // On failure the screen stays open with all entered values intact, so the user
                    // can retry.
                    override fun fail(reason: String?) {
                        Global.handler!!.post {
                            ToastUtils.showShort(reason)
                            dismissLoading()
                        }
                    }
                })
        }

        // Copies an earlier diagnosis into this form. Only the views and members change, and
        // nothing is saved until submit.
        rightText2?.setOnClickListener {
            if (ObjectUtils.isEmpty(itemID)) {
                ToastUtils.showShort("无法获取上一个诊断信息")
                return@setOnClickListener
            }
            showLoading()
            PrescriptionApi.intoLastDiagnoseInfo(itemID, object : XCallBack {
                // The 500 ms dismissal is scheduled before parsing, so the dialog closes whether
                // or not the response holds data.
                override fun success(result: String, msg: String?) {
                    LogUtils.e("DiagnosisActivity", "intoLastDiagnoseInfo success ${result}")
                    Global.handler?.postDelayed({ dismissLoading() }, 500L)
                    val model = GsonUtils.fromJson(result, DiagnosisDetailModel::class.java)
                    // Unlike the edit load, this also checks that the parsed model itself is
                    // non-empty. The fill steps below match the edit load, including the type and
                    // allergy mapping.
                    if (ObjectUtils.isNotEmpty(model) && model.success && ObjectUtils.isNotEmpty(model.data)) {
                        val temp = model.data
                        isAllergy = model.data.allergicHistoryMark ?: ""
                        when (isAllergy) {
                            "T" -> {
                                tvIsAllergy.text = "有"
                                llAllergy.visibility = View.VISIBLE
                            }
                            "F" -> {
                                tvIsAllergy.text = "无"
                                llAllergy.visibility = View.GONE
                                etAllergy.setText("")
                            }
                            else -> {
                                tvIsAllergy.text = ""
                                llAllergy.visibility = View.GONE
                                etAllergy.setText("")
                            }
                        }
                        // Written after the when, so imported allergy text lands in etAllergy even
                        // when the mark is "F".
                        etAllergy.setText(model.data.allergicHistory)

                        et_now_medical_history.setText(model.data.phi)
                        et_past_history.setText(model.data.preMedicalHis)
                        et_auxiliary_inspection.setText(model.data.auxiliaryInspectionItems)
                        et_auxiliary_inspection_results.setText(model.data.auxiliaryInspectionResults)

                        et_westernOtherDiagnosticName.setText(model.data.westernOtherDiagnosticName)
                        et_westernMainDiagnosticName.setText(model.data.westernMainDiagnosticName)

                        mZhuBingName = TextUtil.getText(temp.chineseMainDiseaseName)
                        mZhuBingCode = TextUtil.getText(temp.chineseMainDiseaseCode)
                        mZhuZhengName = TextUtil.getText(temp.chineseMainSymptomName)
                        mZhuZhengCode = TextUtil.getText(temp.chineseMainSymptomCode)
                        mQiTaBingName = TextUtil.getText(temp.chineseOtherDiseaseName)
                        mQiTaBingCode = TextUtil.getText(temp.chineseOtherDiseaseCode)
                        mQiTaZhengName = TextUtil.getText(temp.chineseOtherSymptomName)
                        mQiTaZhengCode = TextUtil.getText(temp.chineseOtherSymptomCode)
                        mWesternMainDiagnosticCode = TextUtil.getText(temp.westernMainDiagnosticCode)
                        mWesternMainDiagnosticName = TextUtil.getText(temp.westernMainDiagnosticName)
                        mWesternOtherDiagnosticCode = TextUtil.getText(temp.westernOtherDiagnosticCode)
                        mWesternOtherDiagnosticName = TextUtil.getText(temp.westernOtherDiagnosticName)

                        et_main_illness.setText(mZhuBingName)
                        et_main_symptoms.setText(mZhuZhengName)
                        et_other_diseases.setText(mQiTaBingName)
                        et_other_symptoms.setText(mQiTaZhengName)

                        if (temp.type == 1) {
                            tvDiagnosisType.text = "中医"
                            ll_xiyi.visibility = View.GONE
                            ll_zhongyi.visibility = View.VISIBLE
                        } else {
                            tvDiagnosisType.text = "西医"
                            ll_zhongyi.visibility = View.GONE
                            ll_xiyi.visibility = View.VISIBLE
                        }
                        // mLastID and isEdit are untouched, so submitting after an import still
                        // creates or updates the record this screen was opened for.
                        mType = temp.type
                        etRemark.setText(model.data.diagnosticDescription)
                    }
                }

                // A null reason falls back to the fixed "无法获取上一个诊断信息" toast, the same one shown
                // when itemID is empty.
                override fun fail(reason: String?) {
                    LogUtils.e("DiagnosisActivity", "intoLastDiagnoseInfo fail${reason}")
                    dismissLoading()
                    ToastUtils.showShort(reason ?: "无法获取上一个诊断信息")
                }
            })
        }

        // Lets the user choose "有" or "无". The label shows the chosen text and isAllergy follows
        // it.
        tvIsAllergy.setOnClickListener {
            mXPopupUtil?.showList(this, "请选择有无过敏史经历", arrayOf("有", "无"), object : OnSelectListener {
                override fun onSelect(position: Int, text: String?) {
                    // Only "有" gives "T" and reveals the row. "无" or any other text gives "F",
                    // hides the row and clears the typed history.
                    tvIsAllergy.text = text
                    when (text) {
                        "有" -> {
                            isAllergy = "T"
                            llAllergy.visibility = View.VISIBLE
                        }
                        "无" -> {
                            isAllergy = "F"
                            llAllergy.visibility = View.GONE
                            etAllergy.setText("")
                        }
                        else -> {
                            isAllergy = "F"
                            llAllergy.visibility = View.GONE
                            etAllergy.setText("")
                        }
                    }
                }

            })
        }

        // Each Chinese field opens the picker with a slot constant. The picker's choice comes back
        // as EventUtil.NewSelectTMC with that type, and onMessageEvent routes it to the matching
        // pair. The boolean is true for the two main fields and false for the two other fields.
        et_main_illness.setOnClickListener {
            SelectTMCDiagnosisActivity.actionStart(it.context, true, SelectTMCDiagnosisActivity.ZHU_BING)
        }
        et_main_symptoms.setOnClickListener {
            SelectTMCDiagnosisActivity.actionStart(it.context, true, SelectTMCDiagnosisActivity.ZHU_ZHENG)
        }
        et_other_diseases.setOnClickListener {
            SelectTMCDiagnosisActivity.actionStart(it.context, false, SelectTMCDiagnosisActivity.QITA_BING)
        }
        et_other_symptoms.setOnClickListener {
            SelectTMCDiagnosisActivity.actionStart(it.context, false, SelectTMCDiagnosisActivity.QITA_ZHENG)
        }

        // The boolean is true for the main field and false for the other field. Results return as
        // EventUtil.NewSelectDiagnosis, where onMessageEvent treats type 0 as main.
        et_westernMainDiagnosticName.setOnClickListener {
            SelectWMDiagnosisActivity.actionStart(it.context, true)
        }
        et_westernOtherDiagnosticName.setOnClickListener {
            SelectWMDiagnosisActivity.actionStart(it.context, false)
        }

        // Switching the type only changes which panel is visible. Values already chosen in the
        // hidden panel stay in their members and are still submitted.
        tvDiagnosisType.setOnClickListener {
            mXPopupUtil!!.showList(it.context, "请选择诊断类型", mDiagnosisTypeArr, object : OnSelectListener {
                override fun onSelect(position: Int, text: String?) {
                    if (position == 0) {
                        mType = 1
                        ll_zhongyi.visibility = View.VISIBLE
                        ll_xiyi.visibility = View.GONE
                        tvDiagnosisType.text = "中医"
                    } else {
                        mType = 2
                        tvDiagnosisType.text = "西医"
                        ll_zhongyi.visibility = View.GONE
                        ll_xiyi.visibility = View.VISIBLE
                    }
                }

            })

        }
    }

    companion object {
        /**
         * Extra keys shared by actionStart and getIntentData, so a change must be made in both
         * places. The edit flag's key string is "KEY_TYPE".
         */
        const val KEY_IS_EDIT = "KEY_TYPE"
        const val KEY_ID = "KEY_ID"
        const val KEY_ITEM_ID = "KEY_ITEM_ID"
        const val KEY_patientInquiryId = "patientInquiryId"
        const val KEY_piAllergicHistory = "piAllergicHistory"

        /**
         * Null id or itemId arrive as missing strings and become "" in getIntentData. For example,
         * actionStart(ctx, false, null, "42", pid, "") opens a new record with mLastID "", import
         * enabled for "42", and no allergy prefill.
         */
        fun actionStart(context: Context, isEdit: Boolean, id: String?, itemId: String?, patientInquiryId: String, piAllergicHistory: String) {
            val intent = Intent(context, DiagnosisActivity::class.java)
            intent.putExtra(KEY_IS_EDIT, isEdit)
            intent.putExtra(KEY_ID, id)
            intent.putExtra(KEY_ITEM_ID, itemId)
            intent.putExtra(KEY_patientInquiryId, patientInquiryId)
            intent.putExtra(KEY_piAllergicHistory, piAllergicHistory)
            context.startActivity(intent)
        }
    }

    /**
     * Receives results from the picker screens; the super call comes first.
     */
    override fun onMessageEvent(event: MessageEvent) {
        super.onMessageEvent(event)
        // The older SelectTMC event only fills mTMCName/mTMCCode and leaves the views unchanged.
        if (event is EventUtil.SelectTMC) {
            mTMCName = event.data.title
            mTMCCode = event.data.code
        } else if (event is EventUtil.NewSelectTMC) {
            // The type must equal one of the four slot constants passed to actionStart, or the
            // event changes nothing.
            if (event.type == SelectTMCDiagnosisActivity.QITA_BING) {
                mQiTaBingName = event.title
                mQiTaBingCode = event.code
                et_other_diseases.setText(event.title)
            } else if (event.type == SelectTMCDiagnosisActivity.QITA_ZHENG) {
                mQiTaZhengName = event.title
                mQiTaZhengCode = event.code
                et_other_symptoms.setText(event.title)
            } else if (event.type == SelectTMCDiagnosisActivity.ZHU_BING) {
                mZhuBingName = event.title
                mZhuBingCode = event.code
                et_main_illness.setText(event.title)
            } else if (event.type == SelectTMCDiagnosisActivity.ZHU_ZHENG) {
                mZhuZhengName = event.title
                mZhuZhengCode = event.code
                et_main_symptoms.setText(event.title)
            }

        } else if (event is EventUtil.NewSelectDiagnosis) {
            // Type 0 fills the western main pair; any other value fills the other pair. Each
            // branch updates the member pair and its visible name together.
            if (event.type == 0) {
                mWesternMainDiagnosticCode = event.code
                mWesternMainDiagnosticName = event.name
                et_westernMainDiagnosticName.setText(mWesternMainDiagnosticName)
            } else {
                mWesternOtherDiagnosticCode = event.code
                mWesternOtherDiagnosticName = event.name
                et_westernOtherDiagnosticName.setText(mWesternOtherDiagnosticName)
            }
        }
    }
}
