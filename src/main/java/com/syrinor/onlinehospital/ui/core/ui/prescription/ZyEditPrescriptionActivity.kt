/*
 * Shows a patient's details and diagnosis, and keeps an editable list of recipe items that is
 * submitted to the server as one JSON model. getIntentData reads the ids and the isEdit flag.
 * initUI titles the screen and attaches the adapter to mPrescriptionList. initCallback starts the
 * patient, decoction-method, diagnosis and (when editing) detail requests, then wires the click
 * handlers. Other screens change the list and the suggestion through events handled in
 * onMessageEvent. submit packs the list, the ids in mDeleteList and the field texts into an
 * EditDetailModel, posts it, and closes the screen 1.5 s after success.
 */
package com.syrinor.onlinehospital.ui.core.ui.prescription

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ObjectUtils
import com.blankj.utilcode.util.ToastUtils
import com.syrinor.onlinehospital.Global
import com.syrinor.onlinehospital.R
import com.syrinor.onlinehospital.base.BaseActivity
import com.syrinor.onlinehospital.base.XHttpCallBack
import com.syrinor.onlinehospital.base.callback.XCallBack
import com.syrinor.onlinehospital.base.event.MessageEvent
import com.syrinor.onlinehospital.base.view.ApiListResponseBase
import com.syrinor.onlinehospital.base.view.FeedsView
import com.syrinor.onlinehospital.ui.core.ui.prescription.adapter.ZyPrescriptionEditAdapter
import com.syrinor.onlinehospital.ui.core.ui.prescription.api.PrescriptionApi
import com.syrinor.onlinehospital.ui.core.ui.prescription.model.Decoct
import com.syrinor.onlinehospital.ui.core.ui.prescription.model.EditDetailModel
import com.syrinor.onlinehospital.ui.core.ui.prescription.model.PatientInfoModel
import com.syrinor.onlinehospital.ui.core.ui.prescription.model.PrescriptionDetailModel
import com.syrinor.onlinehospital.util.EventUtil
import com.syrinor.onlinehospital.util.TextUtil
import com.syrinor.onlinehospital.util.XPopupUtil
import com.syrinor.onlinehospital.view.PrescriptionSubmitDialog

/**
 * The same screen serves both opening a new prescription and editing an existing one; isEdit, read
 * once from the intent, picks the title, whether existing items are loaded, and which ids submit
 * sends.
 */
class ZyEditPrescriptionActivity : BaseActivity() {
    companion object {
        const val KEY_PATIENT_ID = "KEY_PATIENT_ID"
        const val KEY_INQUIRY_ID = "KEY_INQUIRY_ID"
        const val KEY_ITEM_ID = "KEY_ITEM_ID"
        const val KEY_LAST_ID = "KEY_LAST_ID"
        const val KEY_CAN_EDIT = "KEY_CAN_EDIT"
        /**
         * Puts neither KEY_LAST_ID nor KEY_CAN_EDIT in the intent, so getIntentData leaves
         * mPrescriptionID empty and isEdit false, which opens the screen in create mode.
         */
        fun actionStart(context: Context, patientId: String?, inquiryId: String?, itemId: String?) {
            val intent = Intent(context, ZyEditPrescriptionActivity::class.java).apply {
                putExtra(KEY_PATIENT_ID, patientId)
                putExtra(KEY_INQUIRY_ID, inquiryId)
                putExtra(KEY_ITEM_ID, itemId)
            }
            context.startActivity(intent)
        }

        /**
         * With canEdit true, the screen loads the items of prescription lastId through getDetail,
         * and submit sends that id with empty patient ids.
         */
        fun actionStart(
            context: Context,
            lastId: String?,
            patientId: String?,
            inquiryId: String?,
            itemId: String?,
            canEdit: Boolean
        ) {
            val intent = Intent(context, ZyEditPrescriptionActivity::class.java).apply {
                putExtra(KEY_LAST_ID, lastId)
                putExtra(KEY_PATIENT_ID, patientId)
                putExtra(KEY_INQUIRY_ID, inquiryId)
                putExtra(KEY_ITEM_ID, itemId)
                putExtra(KEY_CAN_EDIT, canEdit)
            }
            context.startActivity(intent)
        }
    }

    override fun contentLayoutID(): Int {
        return R.layout.activity_zy_prescription_edit
    }

    /**
     * Sent as patientId only in create mode; the edit model sends an empty string instead.
     */
    var mPatientId = ""
    var mLastId = ""
    var mInquiryId = ""
    var mItemId = ""
    /**
     * Set from KEY_CAN_EDIT; Bundle.getBoolean returns false when the key is absent, as it is
     * after the three-id actionStart.
     */
    var isEdit = false
    /**
     * A missing bundle or key becomes an empty string or false, so no field below is ever null.
     */
    override fun getIntentData(bundle: Bundle?) {
        mPatientId = bundle?.getString(KEY_PATIENT_ID) ?: ""
        // the id of the prescription being edited is passed under KEY_LAST_ID
        mPrescriptionID = bundle?.getString(KEY_LAST_ID) ?: ""
        mInquiryId = bundle?.getString(KEY_INQUIRY_ID) ?: ""
        mItemId = bundle?.getString(KEY_ITEM_ID) ?: ""
        isEdit = bundle?.getBoolean(KEY_CAN_EDIT) ?: false
    }

    override fun initUI() {
        // The title only reflects the mode; the requests that depend on it are made in
        // initCallback.
        if (isEdit) {
            bindTitle("编辑处方")
        } else {
            bindTitle("开处方")
        }
        SetShowRightTextClick("提交")
        mXPopupUtil = XPopupUtil()
        // mIsOpenLl starts false with the fold hidden, so the first tap shows ll_fold and switches
        // the label to "收起"; the next tap hides it again.
        findViewById<RelativeLayout>(R.id.rl_open).setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View?) {
                if (mIsOpenLl) {
                    mIsOpenLl = false
                    findViewById<LinearLayout>(R.id.ll_fold).visibility = View.GONE
                    findViewById<TextView>(R.id.tv_open).text = "展开"
                    findViewById<ImageView>(R.id.iv_open).setImageResource(R.mipmap.icon_down)
                } else {
                    findViewById<TextView>(R.id.tv_open).text = "收起"
                    findViewById<ImageView>(R.id.iv_open).setImageResource(R.mipmap.icon_up)
                    mIsOpenLl = true
                    findViewById<LinearLayout>(R.id.ll_fold).visibility = View.VISIBLE
                }
            }
        })
        // Cleared by the patientInfo and getDetail callbacks; the decoction and diagnosis requests
        // never call dismissLoading.
        showLoading()
        // Code elsewhere changes mPrescriptionList in place and then calls update() on this
        // adapter.
        mPrescriptionAdapter = ZyPrescriptionEditAdapter(this, mPrescriptionList)
        findViewById<FeedsView>(R.id.fvFeeds).setAdapter(mPrescriptionAdapter)

    }

    /**
     * Items in display order. Each item's sn is meant to equal its index, because
     * RefreshPrescription edits use sn to find the item to replace.
     */
    var mPrescriptionList = ArrayList<EditDetailModel.RecipeItem>()
    /**
     * Server ids of removed items, sent as willDeleRecipeItems so the server can drop them on
     * submit.
     */
    var mDeleteList = ArrayList<String>()

    override fun initCallback() {
        // Patient details are looked up by mItemId, not by mPatientId.
        PrescriptionApi.patientInfo(mItemId, object : XCallBack {
            override fun success(result: String, msg: String?) {
                val patientInfo = GsonUtils.fromJson(result, PatientInfoModel::class.java)
                patientInfo.let {
                    findViewById<TextView>(R.id.tv_card_num).text = it.data.cardNumber
                    findViewById<TextView>(R.id.tv_name).text = it.data.name
                    // An empty or zero age falls back to months: age 0 with ageMonth 5 shows
                    // "5个月", while age 3 shows "3岁".
                    if (ObjectUtils.isEmpty(it.data.age) || it.data.age == 0) {
                        findViewById<TextView>(R.id.tv_age).text =
                            it.data.ageMonth.toString() + "个月"
                    } else {
                        findViewById<TextView>(R.id.tv_age).text = it.data.age.toString() + "岁"
                    }

                    // Sex code 1 shows "男", 2 shows "女", and any other value shows "暂无信息".
                    findViewById<TextView>(R.id.tv_sex).text = when (patientInfo.data.sex) {
                        1 -> {
                            "男"
                        }
                        2 -> {
                            "女"
                        }
                        else -> {
                            "暂无信息"
                        }
                    }
                }
                dismissLoading()
            }

            override fun fail(reason: String?) {
                ToastUtils.showShort(reason)
                dismissLoading()
            }
        })
        //获取煎法服法列表
        PrescriptionApi.decoctRegimenMethod(object :
            XHttpCallBack<ApiListResponseBase<Decoct>>() {
            // mJianfaList stays null until this succeeds; a failed request leaves it null and only
            // shows a toast.
            override fun onSuccess(result: ApiListResponseBase<Decoct>?) {
                if (result!!.success) {
                    mJianfaList = result.data.records
                }
            }

            override fun onFailure(e: Throwable?) {
                ToastUtils.showShort(e?.message)
            }

        })
        // The picker writes the chosen name as the field text and the code into the tag; submit
        // reads only the text, so the name is what gets sent.
        findViewById<EditText>(R.id.tv_jianfa_content).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(it: View?) {
                mXPopupUtil?.showJianfaList(
                    it!!.context,
                    "请选择煎法服法",
                    mJianfaList,
                    object : XPopupUtil.OnItemClickListener {
                        override fun itemClick(name: String?, code: String?) {
                            findViewById<EditText>(R.id.tv_jianfa_content).setText(name)
                            findViewById<EditText>(R.id.tv_jianfa_content).tag = code
                        }
                    })
            }
        })
        // Only edit mode replaces the list with the saved items; create mode starts with an empty
        // list.
        if (isEdit) {
            PrescriptionApi.getDetail(mPrescriptionID, object : XCallBack {
                override fun success(result: String, msg: String?) {
                    val model = GsonUtils.fromJson(result, PrescriptionDetailModel::class.java)
                    // On an unsuccessful response the list is left as it was, but loading is still
                    // dismissed.
                    if (model.success) {
                        mPrescriptionList.clear()
                        mPrescriptionList.addAll(model.data.recipeItemList!!)
                        mPrescriptionAdapter?.update()
                    }
                    dismissLoading()
                }

                override fun fail(reason: String?) {
                    dismissLoading()
                }
            })
        }
        // Fills the read-only diagnosis block for the inquiry; failure shows a toast and leaves
        // the fields at their layout defaults.
        PrescriptionApi.diagnosisDetail(false, mInquiryId, object : XCallBack {
            override fun success(result: String, msg: String?) {
                val model = GsonUtils.fromJson(result, PrescriptionDetailModel::class.java)
                if (ObjectUtils.isNotEmpty(model) && model.success && ObjectUtils.isNotEmpty(
                        model.data
                    )
                ) {
                    LogUtils.e(result)
                    model.data.also { temp ->
                        if (temp.type == 1) {
                            findViewById<LinearLayout>(R.id.ll_zhongyi).visibility = View.VISIBLE
                            findViewById<LinearLayout>(R.id.ll_xiyi).visibility = View.GONE
                            findViewById<TextView>(R.id.tv_zhubing_content).setText(
                                TextUtil.getFillText(
                                    temp.chineseMainDiseaseName
                                )
                            )
                            findViewById<TextView>(R.id.tv_diagnostic_type_content).setText(
                                "中医"
                            )
                            findViewById<TextView>(R.id.tv_zhuzheng_content).setText(
                                TextUtil.getFillText(
                                    temp.chineseMainSymptomName
                                )
                            )
                            findViewById<TextView>(R.id.tv_qitabing_content)
                                .setText(TextUtil.getFillText(temp.chineseOtherDiseaseName))
                            findViewById<TextView>(R.id.tv_qitazheng_content).setText(
                                TextUtil.getFillText(
                                    temp.chineseOtherSymptomName
                                )
                            )
                        } else {
                            findViewById<LinearLayout>(R.id.ll_zhongyi).visibility = View.GONE
                            findViewById<LinearLayout>(R.id.ll_xiyi).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.tv_diagnostic_type_content).setText(
                                "西医"
                            )
                            findViewById<TextView>(R.id.tv_zhuyao_zhenduan_content).setText(
                                TextUtil.getFillText(
                                    temp.westernMainDiagnosticName
                                )
                            )
                            findViewById<TextView>(R.id.tv_qita_zhenduan_content).setText(
                                TextUtil.getFillText(
                                    temp.westernOtherDiagnosticName
                                )
                            )
                        }
                        // A null symptom shows "-", while null inspection results, items and
                        // histories below show as empty text.
                        findViewById<TextView>(R.id.tvSymptom).text = model.data.symptom ?: "-"
                        findViewById<TextView>(R.id.tvSuggest).text = model.data.suggest
                        findViewById<TextView>(R.id.tv_auxiliaryInspectionResults).text =
                            model.data.auxiliaryInspectionResults ?: ""
                        findViewById<TextView>(R.id.tv_auxiliaryInspectionItems).text =
                            model.data.auxiliaryInspectionItems ?: ""
                        findViewById<TextView>(R.id.tv_phi).text = temp.phi ?: ""
                        findViewById<TextView>(R.id.tv_preMedicalHis).text = temp.preMedicalHis ?: ""
                        // Only the mark "T" counts as allergic; any other value, null included,
                        // shows "无" and hides the allergy detail line.
                        if (temp.allergicHistoryMark == "T") {
                            findViewById<TextView>(R.id.tvIsAllergy).text = "有"
                            findViewById<TextView>(R.id.tvAllergy).text = temp.allergicHistory ?: ""
                        } else {
                            findViewById<TextView>(R.id.tvIsAllergy).text = "无"
                            findViewById<TextView>(R.id.tvAllergy).visibility = View.GONE
                        }

                    }
                }
            }

            override fun fail(reason: String?) {
                ToastUtils.showShort(reason)
            }

        })
        // The submit dialog is built on the first tap and reused afterwards. Both its buttons
        // submit: confirm with status 1, cancel with status 0.
        rightClick?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View) {
                if (mHintDialog == null) {
                    mHintDialog = PrescriptionSubmitDialog(it.context)
                    mHintDialog?.tvConfirm?.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(it: View?) {
                            submit(1)
                        }
                    })
                    mHintDialog?.tvCancel?.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(it: View?) {
                            submit(0)
                        }
                    })
                }
                mHintDialog?.show()

            }
        })
        findViewById<TextView>(R.id.tvSuggest).setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View) {
                // The picked suggestion comes back as a SelectSuggest event and is written into
                // tvSuggest by onMessageEvent.
                SelectSuggestActivity.actionStart(it.context)
            }
        })
        findViewById<TextView>(R.id.tvAdd).setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View) {
                // New items from this screen arrive as RefreshPrescription events handled in
                // onMessageEvent.
                AddZhongYaoPrescriptionActivity.actionStart(it.context, false, 0, null)
            }
        })
    }

    /**
     * Receives the results of the suggestion and item screens and the adapter's delete requests,
     * and keeps mPrescriptionList, mDeleteList and the adapter in step.
     */
    override fun onMessageEvent(msg: MessageEvent) {
        super.onMessageEvent(msg)
        if (msg is EventUtil.SelectSuggest) {
            findViewById<TextView>(R.id.tvSuggest).text = msg.data.content
        } else if (msg is EventUtil.RefreshPrescription) {
            msg.data?.let {
                // msg.isEdit is the event's own flag, not this screen's. An edited item is removed
                // at its sn and re-added at the end. With three items, editing sn 1 gives the
                // order 0, 2, edited, and sortPrescriptionList then renumbers them 0, 1, 2. An sn
                // outside the list only appends.
                if (msg.isEdit && mPrescriptionList.size > it.sn) {
                    mPrescriptionList.removeAt(it.sn)
                }
                mPrescriptionList.add(it)
                mPrescriptionAdapter?.update()
                findViewById<FeedsView>(R.id.fvFeeds).feedView?.smoothScrollToPosition(0)
                sortPrescriptionList()
            }
        } else if (msg is EventUtil.DeletePrescription) {
            // Items with an empty id are dropped from the list but not recorded. Only non-empty
            // ids reach willDeleRecipeItems on submit.
            if (msg.id != "") {
                mDeleteList.add(msg.id)
            }
            // msg.position indexes the current list. No renumbering happens here, so items after
            // the removed one keep their old sn until the next RefreshPrescription calls
            // sortPrescriptionList.
            mPrescriptionList.removeAt(msg.position)
            mPrescriptionAdapter?.update()
        }
    }

    /**
     * Does not reorder anything; it rewrites each sn to its current index, so sn values 0, 2, 3
     * become 0, 1, 2.
     */
    fun sortPrescriptionList() {
        for (position in 0 until mPrescriptionList.size) {
            mPrescriptionList[position].sn = position
        }
    }

    /**
     * Created lazily by the submit tap in initCallback; submit dismisses it before sending.
     */
    internal var mHintDialog: PrescriptionSubmitDialog? = null
    /**
     * state comes from the dialog button (1 confirm, 0 cancel) and is sent as status. The model
     * takes the list, mDeleteList and the texts of tvSuggest and tv_jianfa_content as they are at
     * call time.
     */
    fun submit(state: Int) {
        showLoading()
        mHintDialog?.dismiss()
        var model: EditDetailModel? = null
        // The create path sends patient, record and inquiry ids. The edit path sends them empty
        // and identifies the prescription only by id.
        if (!isEdit) {
            // id is sent in create mode too. It is empty when the screen was opened without
            // KEY_LAST_ID.
            model = EditDetailModel(
                id = mPrescriptionID,
                hospitalId = Global.userInfo?.orgId,
                patientId = mPatientId,
                patientItemId = mItemId,
                patientInquiryId = mInquiryId,
                suggest = findViewById<TextView>(R.id.tvSuggest).text.toString(),
                status = state,
                doseNum = 0,
                decoctRegimenMethod = findViewById<EditText>(R.id.tv_jianfa_content).text.toString(),
                recipeItemList = mPrescriptionList,
                willDeleRecipeItems = mDeleteList
            )

        } else {
            model = EditDetailModel(
                id = mPrescriptionID,
                hospitalId = Global.userInfo?.orgId,
                patientId = "",
                patientItemId = "",
                patientInquiryId = "",
                suggest = findViewById<TextView>(R.id.tvSuggest).text.toString(),
                status = state,
                doseNum = 0,
                decoctRegimenMethod = findViewById<EditText>(R.id.tv_jianfa_content).text.toString(),
                recipeItemList = mPrescriptionList,
                willDeleRecipeItems = mDeleteList
            )
        }
        // isEdit is passed along with the JSON, so the same model shape goes out for both modes.
        PrescriptionApi.presctiptionSubmit(
            isEdit,
            GsonUtils.toJson(model),
            object : XCallBack {
                override fun success(result: String, msg: String?) {
                    // After a 1500 ms delay this announces RefreshPrescriptionDetail with the
                    // submitted state, shows the server message, and closes the screen. If
                    // Global.handler is null, nothing is posted and the loading stays up.
                    Global.handler?.postDelayed({
                        EventUtil.post(
                            EventUtil.RefreshPrescriptionDetail(state)
                        )
                        ToastUtils.showShort(msg)
                        dismissLoading()
                        finish()
                    }, 1500)

                }

                // A failure keeps the screen open with the list and mDeleteList unchanged, so
                // submitting again resends the same data.
                override fun fail(reason: String?) {
                    Global.handler?.postDelayed({
                        ToastUtils.showShort(reason)
                        dismissLoading()
                    }, 1500)
                }
            })
    }

    /**
     * Whether the ll_fold section is currently expanded; only the rl_open click handler reads or
     * writes it.
     */
    var mIsOpenLl = false
    internal var mXPopupUtil: XPopupUtil? = null
    internal var mPrescriptionAdapter: ZyPrescriptionEditAdapter? = null
    /**
     * Passed to showJianfaList on each tap of the decoction field, so a tap before the list loads
     * passes null.
     */
    var mJianfaList: List<Decoct>? = null
    /**
     * Filled from KEY_LAST_ID. It is the id getDetail loads and the id submit sends in both modes,
     * and stays empty when no KEY_LAST_ID was passed.
     */
    var mPrescriptionID = ""

}
