/*
 * Screen for writing a new prescription or editing a saved one, in western mode (medicine rows
 * only) or Chinese mode (rows plus a dose count and a decoction method). Launch extras set the ids
 * and the mode; initUI builds the view state and the adapter, and initCallback loads the patient,
 * diagnosis, decoction choices and, when editing, the saved prescription, then wires every button.
 * Medicine rows come and go through event-bus messages in onMessageEvent, which keeps
 * mPrescriptionList and its sn numbering in step. submit or submitZhongYao sends the prescription.
 * When CA is on and review was chosen, the reply starts a chain: CaSign, then the signature dialog
 * and upload if needed, then preSign, initCaSdk, createCert, optionally Auth, and signFile, which
 * marks the prescription for audit and closes the page.
 */
package com.syrinor.onlinehospital.ui.core.ui.prescription

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.Toast
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ObjectUtils
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.ToastUtils
import com.syrinor.onlinehospital.Global
import com.syrinor.onlinehospital.R
import com.syrinor.onlinehospital.base.ApiResponseBase
import com.syrinor.onlinehospital.base.BaseActivity
import com.syrinor.onlinehospital.base.Const
import com.syrinor.onlinehospital.base.XHttpCallBack
import com.syrinor.onlinehospital.base.callback.UploadCallBack
import com.syrinor.onlinehospital.base.callback.XCallBack
import com.syrinor.onlinehospital.base.event.MessageEvent
import com.syrinor.onlinehospital.base.model.UploadModelData
import com.syrinor.onlinehospital.base.view.ApiListResponseBase
import com.syrinor.onlinehospital.ui.common.ui.api.CommonApi
import com.syrinor.onlinehospital.ui.core.ui.prescription.adapter.PrescriptionEditAdapter
import com.syrinor.onlinehospital.ui.core.ui.prescription.api.PrescriptionApi
import com.syrinor.onlinehospital.ui.core.ui.prescription.model.Decoct
import com.syrinor.onlinehospital.ui.core.ui.prescription.model.EditDetailModel
import com.syrinor.onlinehospital.ui.core.ui.prescription.model.PatientInfoModel
import com.syrinor.onlinehospital.ui.core.ui.prescription.model.PrepareSign
import com.syrinor.onlinehospital.ui.core.ui.prescription.model.PrescriptionDetailModel
import com.syrinor.onlinehospital.ui.core.ui.prescription.model.PresctiptionSubmit
import com.syrinor.onlinehospital.ui.core.ui.user.api.UserApi
import com.syrinor.onlinehospital.ui.core.ui.user.model.SignManagerModel
import com.syrinor.onlinehospital.util.EventUtil
import com.syrinor.onlinehospital.util.TextUtil
import com.syrinor.onlinehospital.util.XPopupUtil
import com.syrinor.onlinehospital.view.PrescriptionSubmitDialog
import com.syrinor.onlinehospital.view.SignatureDialog
import com.branerio.sdk.facesign.GdcaLoginListener
import com.branerio.sdk.facesign.GdcaResultListener
import com.branerio.sdk.facesign.SdkManager
import kotlinx.android.synthetic.main.activity_prescription_edit.*
import java.text.SimpleDateFormat

/**
 * 编辑处方/开处方
 */
class EditPrescriptionActivity : BaseActivity() {
    /**
     * The short launcher leaves lastId, canEdit and recipeNum unset, so getIntentData falls back
     * to "", false and "", which opens the page in create mode.
     */
    companion object {
        const val KEY_PATIENT_ID = "KEY_PATIENT_ID"
        const val KEY_LAST_ID = "KEY_LAST_ID"
        const val KEY_INQUIRY_ID = "KEY_INQUIRY_ID"
        const val KEY_CAN_EDIT = "KEY_CAN_EDIT"
        const val KEY_IS_WEST = "KEY_IS_WEST"
        const val KEY_ITEM_ID = "KEY_ITEM_ID"
        const val KEY_RECIPE_NUM = "KEY_recipeNum"
        /**
         * Create-mode launcher. patientId, inquiryId and itemId are typed nullable, but
         * getIntentData unwraps them with !!, so each must be non-null or the page throws on
         * start.
         */
        fun actionStart(
            context: Context, patientId: String?, inquiryId: String?, itemId: String?,
            isWest: Boolean
        ) {
            val intent = Intent(context, EditPrescriptionActivity::class.java)
            intent.putExtra(KEY_PATIENT_ID, patientId)
            intent.putExtra(KEY_INQUIRY_ID, inquiryId)
            intent.putExtra(KEY_ITEM_ID, itemId)
            intent.putExtra(KEY_IS_WEST, isWest)
            context.startActivity(intent)
        }

        /**
         * Edit-mode launcher when canEdit is true. lastId is the prescription id that getDetail
         * loads and submission updates, and recipeNum is the number the CA chain signs against
         * instead of one read from the submit reply.
         */
        fun actionStart(
            context: Context, lastId: String?, patientId: String?, inquiryId: String?, itemId: String?,
            canEdit: Boolean, isWest: Boolean, recipeNum: String
        ) {
            val intent = Intent(context, EditPrescriptionActivity::class.java)
            intent.putExtra(KEY_PATIENT_ID, patientId)
            intent.putExtra(KEY_LAST_ID, lastId)
            intent.putExtra(KEY_INQUIRY_ID, inquiryId)
            intent.putExtra(KEY_ITEM_ID, itemId)
            intent.putExtra(KEY_CAN_EDIT, canEdit)
            intent.putExtra(KEY_IS_WEST, isWest)
            intent.putExtra(KEY_RECIPE_NUM, recipeNum)
            context.startActivity(intent)
        }
    }

    override fun contentLayoutID(): Int {
        return R.layout.activity_prescription_edit
    }

    var mPatientId: String = ""
    var mInquiryId: String = ""
    var mItemId: String = ""

    /**
     * Rows shown and submitted. The same instance is handed to the adapter in initUI, and the code
     * changes it in place and then calls update(). Each row's sn is expected to equal its index,
     * and sortPrescriptionList restores that after inserts and removals.
     */
    var mPrescriptionList: ArrayList<EditDetailModel.RecipeItem> = ArrayList()
    /**
     * True only when launched with canEdit true. It selects the getDetail load, the empty patient,
     * item and inquiry ids in the submit body, the flag passed to the submit APIs, and where
     * CaSign takes the recipe number from.
     */
    var isEdit: Boolean = false
    /**
     * Tracks whether ll_fold is shown; rl_open flips it together with the label and arrow icon.
     */
    var mIsOpenLl: Boolean = false

    /**
     * Server ids of rows the doctor removed. The list is sent with every submission; rows without
     * a server id never enter it.
     */
    var mDeleteList: ArrayList<String> = ArrayList()
    var mPrescriptionID: String = ""
    var mRecipeNum: String = ""
    var mIsWest = false

    /**
     * Decoction choices. It stays null until decoctRegimenMethod returns success and is passed to
     * the picker as it is.
     */
    var mJianfaList: List<Decoct>? = null

    /**
     * Set from the user's caUsed setting being "1". Combined with a review request, it forces the
     * submitted state to 0 and routes the reply into the signing chain.
     */
    var mIsUseCa: Boolean = false

    /**
     * The three ids read with !! must be present. getString with a default returns that default
     * when the key is absent or null, so the create launcher yields an empty prescription id and
     * recipe number.
     */
    override fun getIntentData(extras: Bundle?) {
        mPatientId = extras!!.getString(KEY_PATIENT_ID)!!
        mInquiryId = extras.getString(KEY_INQUIRY_ID)!!
        mPrescriptionID = extras.getString(KEY_LAST_ID, "")
        mItemId = extras.getString(KEY_ITEM_ID)!!
        isEdit = extras.getBoolean(KEY_CAN_EDIT)
        mIsWest = extras.getBoolean(KEY_IS_WEST)
        mRecipeNum = extras.getString(KEY_RECIPE_NUM, "")
    }

    /**
     * Built lazily on the first tap of the right-hand title button and reused afterwards, so its
     * listeners are attached once.
     */
    internal var mHintDialog: PrescriptionSubmitDialog? = null

    /**
     * Chooses the title text by edit or create mode and the visible rows by medicine type.
     */
    override fun initUI() {
        mXPopupUtil = XPopupUtil()
        mIsUseCa = "1" == Global.userInfo!!.cfgs.caUsed
        if (isEdit) {
            bindTitle("")
            SetShowLeftTextClick("编辑处方")
        } else {
            bindTitle("")
            SetShowLeftTextClick("开处方")
        }
        // Chinese mode shows the dose-count and decoction rows that submitZhongYao validates;
        // western mode shows the template entry instead.
        if (!mIsWest) {
            rl_jishu.visibility = View.VISIBLE
            rl_jianfa.visibility = View.VISIBLE
        } else {
            tv_template_prescribe.visibility = View.VISIBLE
        }
        SetShowRightTextClick("提交")
        rl_open.setOnClickListener {
            if (mIsOpenLl) {
                mIsOpenLl = false
                ll_fold.visibility = View.GONE
                tv_open.text = "展开"
                iv_open.setImageResource(R.mipmap.icon_down)
            } else {
                tv_open.text = "收起"
                iv_open.setImageResource(R.mipmap.icon_up)
                mIsOpenLl = true
                ll_fold.visibility = View.VISIBLE
            }
        }

        // The adapter receives the live list and the mode, so row layout follows mIsWest.
        mPrescriptionAdapter =
            PrescriptionEditAdapter(this@EditPrescriptionActivity, mPrescriptionList, mIsWest)
        fvFeeds.setAdapter(mPrescriptionAdapter)
    }

    internal var mXPopupUtil: XPopupUtil? = null

    /**
     * Issues up to four requests and wires the page's buttons. getDetail and diagnosisDetail both
     * write tvSuggest, so the advice text shown is whichever of their replies is handled last.
     */
    override fun initCallback() {
        PrescriptionApi.patientInfo(mItemId, object : XCallBack {
            override fun success(result: String, msg: String?) {
                val patientInfoModel =
                    GsonUtils.fromJson(result, PatientInfoModel::class.java)
                tv_card_num.text = patientInfoModel.data.cardNumber
                tv_name.text = patientInfoModel.data.name
                // Age falls back to months when years are empty or 0. Example: age 0 and ageMonth
                // 5 shows 5 with the month suffix, while age 3 shows 3 with the year suffix.
                if (ObjectUtils.isEmpty(patientInfoModel.data.age) || patientInfoModel.data.age == 0) {
                    tv_age.text =
                        patientInfoModel.data.ageMonth.toString() + "个月"
                } else {
                    tv_age.text = patientInfoModel.data.age.toString() + "岁"
                }
                // Sex code 1 and 2 map to the two labels; any other value, including missing,
                // shows the no-information text.
                tv_sex.text = when (patientInfoModel.data.sex) {
                    1 -> "男"
                    2 -> "女"
                    else -> "暂无信息"
                }
            }

            override fun fail(reason: String?) {
                ToastUtils.showShort(reason)
            }
        })
        PrescriptionApi.decoctRegimenMethod(object :
            XHttpCallBack<ApiListResponseBase<Decoct>>() {
            override fun onSuccess(result: ApiListResponseBase<Decoct>?) {
                // A reply with success false leaves mJianfaList unchanged, so it stays null until
                // a later success.
                if (result!!.success) {
                    mJianfaList = result.data.records
                }
            }

            override fun onFailure(e: Throwable?) {
                ToastUtils.showShort(e?.message)
            }
        })
        // The picker shows the chosen name in the text and keeps its code in the view tag;
        // submitZhongYao reads only the text.
        tv_jianfa_content.setOnClickListener {
            mXPopupUtil?.showJianfaList(
                it.context,
                "请选择煎法服法",
                mJianfaList,
                object :
                    XPopupUtil.OnItemClickListener {
                    override fun itemClick(name: String?, code: String?) {
                        tv_jianfa_content.text = name
                        tv_jianfa_content.tag = code
                    }

                })
        }
        if (isEdit) {
            PrescriptionApi.getDetail(mPrescriptionID, object : XCallBack {
                override fun success(result: String, msg: String?) {
                    val modelBase =
                        GsonUtils.fromJson(result, PrescriptionDetailModel::class.java)
                    // A failed detail reply changes nothing on screen.
                    if (modelBase.success) {
                        tv_jishu_num.setText(modelBase.data.doseNum.toString() + "")
                        tv_jianfa_content.text = modelBase.data.decoctRegimenMethod
                        tvSuggest.text = if (ObjectUtils.isEmpty(
                                modelBase.data.suggest
                            )
                        ) "" else modelBase.data.suggest
                        // Cleared before refilling so that a reload cannot duplicate rows.
                        mPrescriptionList.clear()
                        if (ObjectUtils.isNotEmpty(modelBase.data.recipeItemList)) {
                            val i =
                                modelBase.data.recipeItemList!!.iterator()
                            while (i.hasNext()) {
                                val e = i.next()
                                try {
                                    // Normalises days to a whole number. Example: "7.0" becomes
                                    // 7.0f, then 7, then "7"; a non-numeric value throws, is
                                    // caught, and the row keeps its original days.
                                    e.days = e.days.toFloat().toInt().toString() + ""
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                            mPrescriptionList.addAll(modelBase.data.recipeItemList!!)
                        }
                        mPrescriptionAdapter?.update()
                    }
                }

                override fun fail(reason: String?) {
                    dismissLoading()
                    ToastUtils.showShort(reason)
                }
            })
        }
        PrescriptionApi.diagnosisDetail(false, mInquiryId, object : XCallBack {
            override fun success(result: String, msg: String?) {
                val zhenduanDetailModel = GsonUtils.fromJson(
                    result,
                    PrescriptionDetailModel::class.java
                )
                // Both data and type must be present. Type 1 shows the Chinese diagnosis block;
                // any other type shows the western block.
                if (ObjectUtils.isNotEmpty(zhenduanDetailModel.data) && ObjectUtils.isNotEmpty(
                        zhenduanDetailModel.data.type
                    )
                ) {
                    if (zhenduanDetailModel.data.type == 1) {
                        ll_zhongyi.visibility = View.VISIBLE
                        ll_xiyi.visibility = View.GONE
                        tv_zhubing_content.text =
                            TextUtil.getFillText(zhenduanDetailModel.data.chineseMainDiseaseName)
                        tv_diagnostic_type_content.text = "中医"
                        tv_zhuzheng_content.text =
                            TextUtil.getFillText(zhenduanDetailModel.data.chineseMainSymptomName)
                        tv_qitabing_content.text =
                            TextUtil.getFillText(zhenduanDetailModel.data.chineseOtherDiseaseName)
                        tv_qitazheng_content.text =
                            TextUtil.getFillText(zhenduanDetailModel.data.chineseOtherSymptomName)

                    } else {
                        ll_zhongyi.visibility = View.GONE
                        ll_xiyi.visibility = View.VISIBLE
                        tv_diagnostic_type_content.text = "西医"
                        tv_zhuyao_zhenduan_content.text =
                            TextUtil.getFillText(zhenduanDetailModel.data.westernMainDiagnosticName)
                        tv_qita_zhenduan_content.text =
                            TextUtil.getFillText(zhenduanDetailModel.data.westernOtherDiagnosticName)
                    }
                    tvSymptom.text = zhenduanDetailModel.data.symptom
                    tvSuggest.text = zhenduanDetailModel.data.suggest
                    tv_auxiliaryInspectionResults.text =
                        (zhenduanDetailModel.data.auxiliaryInspectionResults ?: "").toString()
                    tv_auxiliaryInspectionItems.text =
                        (zhenduanDetailModel.data.auxiliaryInspectionItems ?: "").toString()
                    tv_phi.text = (zhenduanDetailModel.data.phi ?: "").toString()
                    tv_preMedicalHis.text =
                        (zhenduanDetailModel.data.preMedicalHis ?: "").toString()
                    // Only mark "T" counts as having allergies and fills the history text; any
                    // other mark shows the no label and hides the history view.
                    if (zhenduanDetailModel.data.allergicHistoryMark == "T") {
                        tvIsAllergy.text = "有"
                        tvAllergy.text =
                            (zhenduanDetailModel.data.allergicHistory ?: "").toString()
                    } else {
                        tvIsAllergy.text = "无"
                        tvAllergy.visibility = View.GONE
                    }
                }
            }

            override fun fail(reason: String?) {
                ToastUtils.showShort(reason)
            }
        })
        // The confirm button calls submit with state 1 and review, and cancel calls it with state
        // 0 without review. Example: with CA on, confirm still sends state 0, and signFile later
        // posts state 1 once signing succeeds.
        this.rightClick?.setOnClickListener {
            if (mHintDialog == null) {
                mHintDialog = PrescriptionSubmitDialog(it.context)
                mHintDialog?.tvConfirm?.setOnClickListener {
                    if (mIsWest) submit(1, true)
                    else submitZhongYao(1, true)
                }
                mHintDialog?.tvCancel?.setOnClickListener {
                    if (mIsWest) submit(0, false)
                    else submitZhongYao(0, false)
                }
            }
            mHintDialog?.show()
        }
        // The picker activities started below report back through the event bus, handled in
        // onMessageEvent.
        tvSuggest.setOnClickListener {
            SelectSuggestActivity.actionStart(it.context)
        }
        tv_history_prescribe.setOnClickListener {
            if (mIsWest)
                AddHistoryPrescripteActivity.actionStart(it.context, mItemId, AddHistoryPrescripteActivity.TYPE_XIYAO)
            else AddHistoryPrescripteActivity.actionStart(it.context, mItemId, AddHistoryPrescripteActivity.TYPE_ZHONGYAO)
        }
        tv_template_prescribe.setOnClickListener {
            SelectPrescribeTemplateActivity.actionStart(it.context)
        }
        tvAdd.setOnClickListener {
            if (mIsWest)
                AddPrescriptionActivity.actionStart(
                    it.context,
                    false,
                    0,
                    null
                )
            else
                AddZhongYaoPrescriptionActivity.actionStart(it.context, false, 0, null)
        }
    }

    var signatureDialog: SignatureDialog? = null


    /**
     * Applies results from the picker activities: chosen advice, added or edited rows, and deleted
     * rows.
     */
    override fun onMessageEvent(event: MessageEvent) {
        super.onMessageEvent(event)
        if (event is EventUtil.SelectSuggest) {
            tvSuggest.text = event.data.content
        } else if (event is EventUtil.RefreshPrescription) {
            val data = event.data
            if (data != null) {
                // An edit replaces the row at data.sn, guarded by the size check, and the new row
                // always goes to the top. Example: rows sn 0, 1, 2 and row 2 is edited, so index 2
                // is removed, the new row is inserted at 0, and sortPrescriptionList renumbers
                // them 0, 1, 2 so the next edit's sn still matches its position.
                if (event.isEdit && mPrescriptionList.size > data.sn) {
                    mPrescriptionList.removeAt(data.sn)
                }
                try {
                    data.days = data.days.toFloat().toInt().toString() + ""
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                mPrescriptionList.add(0, data)
                mPrescriptionAdapter?.update()
                fvFeeds.feedView?.smoothScrollToPosition(0)
                sortPrescriptionList()
            }
        } else if (event is EventUtil.DeletePrescription) {
            // An empty id marks a row never saved on the server, so only non-empty ids need a
            // server-side delete. event.position must be a valid index in the list.
            if (event.id != "")
                mDeleteList.add(event.id)
            mPrescriptionList.removeAt(event.position)
            sortPrescriptionList()
            mPrescriptionAdapter?.update()
        }
    }

    /**
     * Rewrites each row's sn to its current index; sn is the position later edit events remove by.
     */
    fun sortPrescriptionList() {
        val size = mPrescriptionList.size
        for (i in 0 until size) {
            mPrescriptionList[i].sn = i
        }
    }

    /**
     * Sends a Chinese-medicine prescription. The dose count and decoction text must be non-empty;
     * otherwise a toast is shown, the dialog is cancelled and nothing is sent.
     */
    fun submitZhongYao(state: Int, isReview: Boolean) {
        var mState = state
        // Example: CA on and confirm pressed gives state 1 with review true, so mState becomes 0;
        // cancel gives 0 without review and is left as it is.
        if (isReview && mIsUseCa) {
            mState = 0
        }
        if (ObjectUtils.isEmpty(tv_jishu_num.text.toString())) {
            ToastUtils.showShort("请填写共剂数！")
            mHintDialog?.cancel()
            return
        }
        if (ObjectUtils.isEmpty(tv_jianfa_content.text.toString())) {
            ToastUtils.showShort("请填写煎法服法！")
            mHintDialog?.cancel()
            return
        }
        mHintDialog?.dismiss()
        // In edit mode the patient, item and inquiry ids are sent empty and the prescription id
        // identifies the record. New prescriptions send all three together with the current rows
        // and deletions.
        val model = if (isEdit) EditDetailModel(
            mPrescriptionID, Global.userInfo?.orgId,
            "", "","",
            tvSuggest.text.toString(), mState,
            tv_jishu_num.text.toString().toInt(), tv_jianfa_content.text.toString(),
            mPrescriptionList, mDeleteList
        )
        else EditDetailModel(
            mPrescriptionID, Global.userInfo?.orgId,
            mPatientId, mItemId, mInquiryId,
            tvSuggest.text.toString(), mState,
            tv_jishu_num.text.toString().toInt(), tv_jianfa_content.text.toString(),
            mPrescriptionList, mDeleteList
        )
        showLoading()
        val json = GsonUtils.toJson(model)
        PrescriptionApi.presctiptionZySubmit(isEdit, json, object : XCallBack {
            override fun success(result: String, msg: String?) {
                LogUtils.e("presctiptionZySubmit $result")
                // Loading is dismissed before the reply is inspected; CaSign shows its own loading
                // when the chain goes on.
                dismissLoading()
                val resultModel =
                    GsonUtils.fromJson(result, PresctiptionSubmit::class.java)
                // CaSign carries on only when resultModel.success is true. Without CA or review
                // the page refreshes and closes on success.
                if (mIsUseCa && isReview) {
                    CaSign(resultModel)
                } else if (resultModel.success) {
                    EventUtil.post(EventUtil.RefreshPrescriptionDetail(mState))
                    ToastUtils.showShort(msg)
                    finish()
                } else {
                    ToastUtils.showShort(resultModel.msg)
                }
            }

            override fun fail(reason: String?) {
                ToastUtils.showShort(reason)
                dismissLoading()
            }
        })
    }

    /**
     * Sends a western prescription with dose count 0 and an empty decoction method, and with no
     * field checks. The CA state override matches submitZhongYao.
     */
    fun submit(state: Int, isReview: Boolean) {
        var mState = state
        if (isReview && mIsUseCa) {
            mState = 0
        }
        showLoading()
        mHintDialog?.dismiss()
        val model = if (isEdit) EditDetailModel(
            mPrescriptionID, Global.userInfo?.orgId,
            "", "","",
            tvSuggest.text.toString(), mState,
            0, "",
            mPrescriptionList, mDeleteList
        )
        else EditDetailModel(
            mPrescriptionID, Global.userInfo?.orgId,
            mPatientId, mItemId, mInquiryId,
            tvSuggest.text.toString(), mState,
            0, "",
            mPrescriptionList, mDeleteList
        )
        val json = GsonUtils.toJson(model)
        PrescriptionApi.presctiptionSubmit(isEdit, json, object : XCallBack {
            override fun success(result: String, msg: String?) {
                val resultModel =
                    GsonUtils.fromJson(result, PresctiptionSubmit::class.java)
                // Here CaSign is reached only after a successful reply, and loading stays up while
                // the chain runs.
                if (resultModel?.success!!) {
                    if (mIsUseCa && isReview) {
                        CaSign(resultModel)
                    } else {
                        EventUtil.post(EventUtil.RefreshPrescriptionDetail(mState))
                        ToastUtils.showShort(msg)
                        dismissLoading()
                        finish()
                    }
                } else {
                    dismissLoading()
                    ToastUtils.showShort(resultModel?.msg)
                }
            }

            override fun fail(reason: String?) {
                // The failure toast and loading dismissal run 1.5 seconds later through
                // Global.handler's postDelayed.
                Global.handler?.postDelayed({
                    ToastUtils.showShort(reason)
                    dismissLoading()
                }, 1500)

            }
        })
    }

    /**
     * Starts CA signing for a saved prescription. A new prescription takes its recipe number from
     * the reply, an edited one from the launch extras. A stored signature image is reused
     * directly; otherwise the doctor draws one.
     */
    private fun CaSign(resultModel: PresctiptionSubmit) {
        showLoading()
        if (resultModel.success) {
            var recipeNum = ""
            if (!isEdit) {
                recipeNum = resultModel.data.recipeNum
            } else {
                recipeNum = mRecipeNum
            }
            // an edit's updateById reply need not carry the prescription, whose id is known here
            val prescriptId = if (isEdit) mPrescriptionID else resultModel.data.id
            // A non-empty stored signature is passed to preSign as the file id, skipping the
            // drawing and upload steps.
            UserApi.getSignature(object : XCallBack {
                override fun success(result: String, msg: String?) {
                    LogUtils.d(result)
                    val signManagerModel =
                        GsonUtils.getGson().fromJson(result, SignManagerModel::class.java)!!
                    if (ObjectUtils.isNotEmpty(signManagerModel.data) && ObjectUtils.isNotEmpty(
                            signManagerModel.data.signature
                        )
                    ) {
                        preSign(
                            recipeNum,
                            signManagerModel.data.signature, prescriptId
                        )
                    } else
                        showSigndialog(prescriptId, recipeNum)
                }

                override fun fail(reason: String?) {
                    dismissLoading()
                    ToastUtils.showShort(reason)
                }

            })
        } else {
            dismissLoading()
            ToastUtils.showShort(resultModel.msg)
        }
    }

    /**
     * Lets the doctor draw a signature and sends the bitmap on to saveBitmapToLocal.
     */
    private fun showSigndialog(prescriptId: String, recipeNum: String) {
        signatureDialog = SignatureDialog(
            666,
            object : SignatureDialog.OnSignatureListener {
                override fun signSuccess(signature: Bitmap, id: Int) {
                    saveBitmapToLocal(signature, prescriptId, recipeNum)
                }
            }, this
        )
        // Cancelling the dialog dismisses the loading and ends the chain with nothing signed.
        signatureDialog!!.setOnCancelListener {
            dismissLoading()
        }
        signatureDialog!!.show()
    }

    fun saveBitmapToLocal(signature: Bitmap?, prescriptId: String, recipeNum: String) {
        // This local shadows the field. New prescriptions use the argument; edited ones use the
        // launch-time recipe number.
        var mRecipeNum = ""
        if (!isEdit) {
            mRecipeNum = recipeNum
        } else {
            mRecipeNum = this.mRecipeNum
        }
        showLoading()
        // The file name is the current time in yyyy_MM_dd_HH_mm_ss form, so signatures saved in
        // different seconds get different files.
        val path =
            Const.File.signaturePath + TimeUtils.getNowString(SimpleDateFormat("yyyy_MM_dd_HH_mm_ss")) + ".jpg"
        val b = FileUtils.createOrExistsDir(path)
        LogUtils.e(path)
        LogUtils.e(b)
        ImageUtils.save(signature, path, Bitmap.CompressFormat.JPEG)
        // Only after the upload succeeds does preSign run, with the uploaded file id standing for
        // the signature.
        CommonApi.upload(path, object : UploadCallBack {
            override fun success(result: UploadModelData) {
                LogUtils.d(result)
                dismissLoading()
                preSign(mRecipeNum, result.uploadFileId, prescriptId)
            }

            override fun fail(reason: String?) {
                dismissLoading()
                ToastUtils.showShort(reason)
            }
        })
    }

    /**
     * Asks the server to prepare signing of the recipe for the user's phone and signature file. A
     * reply with success, data and content hands content.signSerial to initCaSdk; otherwise any
     * non-empty server message is shown.
     */
    private fun preSign(mRecipeNum: String, uploadFileId: String, prescriptId: String) {
        LogUtils.e("testmobile", "preSign" + Global.userInfo!!.mobilePhone)
        PrescriptionApi.prepareSign(
            mRecipeNum, Global.userInfo!!.mobilePhone,
            uploadFileId, object : XCallBack {
                override fun success(result: String, msg: String?) {
                    dismissLoading()
                    val resultModel =
                        GsonUtils.fromJson(result, PrepareSign::class.java)
                    LogUtils.e(result)
                    if (resultModel.success && ObjectUtils.isNotEmpty(
                            resultModel.data
                        ) && ObjectUtils.isNotEmpty(resultModel.data.content)
                    ) {
                        initCaSdk(resultModel.data.content.signSerial, prescriptId)
                    } else {
                        if (ObjectUtils.isNotEmpty(
                                resultModel.msg
                            )
                        ) ToastUtils.showShort(resultModel.msg)
                    }
                }

                override fun fail(reason: String?) {
                    dismissLoading()
                    ToastUtils.showShort(reason)
                }
            })
    }

    /**
     * Makes sure the CA SDK is logged in, then obtains a voucher id for the user's id and phone
     * and passes it to createCert. A login error only shows its message.
     */
    fun initCaSdk(signSerial: String, prescriptId: String) {
        SdkManager.getInstance()
            .checkLogin(this, object : GdcaLoginListener {
                override fun onLoginSuccess(resultCode: Int) {
                    LogUtils.e("initCaSdk $resultCode")
                    LogUtils.e("testmobile", "getVoucherId" + Global.userInfo!!.mobilePhone)
                    SdkManager.getInstance().getVoucherId(
                        this@EditPrescriptionActivity, Global.userInfo!!.id,
                        Global.userInfo!!.mobilePhone, object : GdcaResultListener {
                            override fun onResultSuccess(voucherId: String) {
                                LogUtils.e("getVoucherId $resultCode")
                                createCert(voucherId, signSerial, prescriptId)
                            }

                            override fun onResultError(i: Int, msg: String) {
                                LogUtils.e(i)
                                // Only error 10007 retries with the phone number alone. Any other
                                // error is shown and the chain stops.
                                if (i == 10007) {
                                    LogUtils.e(
                                        "testmobile",
                                        "getVoucherIdWithPhoneNo" + Global.userInfo!!.mobilePhone
                                    )
                                    SdkManager.getInstance().getVoucherIdWithPhoneNo(
                                        this@EditPrescriptionActivity,
                                        Global.userInfo!!.mobilePhone!!, object : GdcaResultListener {
                                            override fun onResultSuccess(voucherId: String) {
                                                createCert(voucherId, signSerial, prescriptId)
                                                LogUtils.e("in createCert")
                                            }

                                            override fun onResultError(i: Int, msg: String) {
                                                LogUtils.e(msg)
                                                ToastUtils.showShort(msg)
                                            }
                                        })
                                } else ToastUtils.showShort(msg)
                            }
                        })
                }

                override fun onLoginError(errorCode: Int, errorMessage: String) {
                    Toast.makeText(applicationContext, errorMessage, Toast.LENGTH_SHORT).show()
                }
            })
    }

    /**
     * Creates the certificate for the voucher. On success it records the voucher id with the
     * server and then signs.
     */
    fun createCert(voucherId: String, signSerial: String, prescriptId: String) {
        SdkManager.getInstance()
            .createCert(this, voucherId, 0, "", object : GdcaResultListener {
                override fun onResultSuccess(result: String?) {
                    LogUtils.e("in signFile")
                    // The save result is ignored in both callbacks, and signFile starts at once
                    // without waiting for it.
                    PrescriptionApi.saveVoucherId(voucherId, object : XCallBack {
                        override fun success(result: String, msg: String?) {

                        }

                        override fun fail(reason: String?) {
                        }
                    })
                    signFile(signSerial, voucherId, prescriptId)
                }

                override fun onResultError(code: Int, msg: String?) {
                    LogUtils.e("in createCert onResultError$code")
                    // Only code 206003 goes on to requestAuth before signing. Other errors are
                    // shown and the chain stops.
                    if (code == 206003) {
                        Auth(voucherId, signSerial, prescriptId)
                    } else ToastUtils.showShort(msg)
                }
            })
    }

    /**
     * Requests authorisation for the voucher and signs on success. Error 10003 only dismisses the
     * loading with no message; any other error shows its message.
     */
    fun Auth(voucherId: String, signSerial: String, prescriptId: String) {
        LogUtils.e("in Auth$voucherId")
        SdkManager.getInstance().requestAuth(this, voucherId, object : GdcaResultListener {
            override fun onResultSuccess(msg: String) {
                LogUtils.e("Auth$msg")
                signFile(signSerial, voucherId, prescriptId)
            }

            override fun onResultError(errorCode: Int, msg: String) {
                if (errorCode == 10003) {
                    LogUtils.e("in 10003")
                    dismissLoading()
                } else {
                    Toast.makeText(applicationContext, msg, Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

    /**
     * Signs the prepared serial with the voucher. On success it moves the prescription to audit,
     * posts state 1 and closes the page; an SDK error shows its message.
     */
    private fun signFile(
        signSerial: String,
        voucherId: String,
        prescriptId: String
    ) {
        SdkManager.getInstance().signFile(
            this,
            signSerial,
            voucherId,
            true,
            false,
            object : GdcaResultListener {
                override fun onResultSuccess(msg: String) {
                    // The page closes only when this update succeeds; a failed reply shows its
                    // message and keeps the page open.
                    PrescriptionApi.updateStatus2Audit(
                        prescriptId,
                        object : XHttpCallBack<ApiResponseBase<String>>() {
                            override fun onSuccess(result: ApiResponseBase<String>?) {
                                dismissLoading()
                                if (result!!.success) {
                                    EventUtil.post(EventUtil.RefreshPrescriptionDetail(1))
                                    finish()
                                } else ToastUtils.showShort(result.msg)
                            }

                            override fun onFailure(e: Throwable?) {
                                dismissLoading()
                            }

                        })
                    // The SDK's success message is shown at once, while the status update is still
                    // pending.
                    ToastUtils.showShort(msg)
                }

                override fun onResultError(code: Int, msg: String) {
                    dismissLoading()
                    ToastUtils.showShort(msg)
                }

            })
    }

    /**
     * Created in initUI and called null-safely everywhere else, so updates made before initUI are
     * skipped.
     */
    internal var mPrescriptionAdapter: PrescriptionEditAdapter? = null


}
