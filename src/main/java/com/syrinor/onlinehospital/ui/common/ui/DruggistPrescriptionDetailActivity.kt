/*
 * Shows one prescription to a druggist and lets them pass it or return it with a reason,
 * optionally after an electronic CA signature. actionStart writes the extras that getIntentData
 * reads, and initUI builds the menu and fold toggle, binds the medicine adapter and calls
 * getDetail. getDetail fills the views after a delay, stores mId and mRecipeNum, then chains
 * getZXDetial for the diagnosis block. A menu choice is stored in mIsPass and either goes straight
 * to clickConfirm or, when the user's config enables CA, runs CaSign, preSign, initCaSdk,
 * createCert or Auth, then signFile, which ends in clickConfirm. A successful pass or return posts
 * WaitCheckRefreshEvent and closes the screen.
 */
package com.syrinor.onlinehospital.ui.common.ui

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageView

import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ObjectUtils
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.ToastUtils
import com.syrinor.onlinehospital.Global
import com.syrinor.onlinehospital.R
import com.syrinor.onlinehospital.base.BaseActivity
import com.syrinor.onlinehospital.base.Const
import com.syrinor.onlinehospital.base.ApiResponseBase
import com.syrinor.onlinehospital.base.XHttpCallBack
import com.syrinor.onlinehospital.base.callback.UploadCallBack
import com.syrinor.onlinehospital.base.callback.XCallBack
import com.syrinor.onlinehospital.base.event.MessageEvent
import com.syrinor.onlinehospital.base.model.UploadModelData
import com.syrinor.onlinehospital.base.view.FeedsView
import com.syrinor.onlinehospital.ui.common.ui.api.CommonApi
import com.syrinor.onlinehospital.ui.core.ui.prescription.adapter.MedicineAdapter
import com.syrinor.onlinehospital.ui.core.ui.prescription.api.PrescriptionApi
import com.syrinor.onlinehospital.ui.core.ui.prescription.event.WaitCheckRefreshEvent
import com.syrinor.onlinehospital.ui.core.ui.prescription.model.DiagnosisDetailModel
import com.syrinor.onlinehospital.ui.core.ui.prescription.model.EditDetailModel
import com.syrinor.onlinehospital.ui.core.ui.prescription.model.PrepareSign
import com.syrinor.onlinehospital.ui.core.ui.prescription.model.PrescriptionDetailModel
import com.syrinor.onlinehospital.ui.core.ui.user.api.UserApi
import com.syrinor.onlinehospital.ui.core.ui.user.model.SignManagerModel
import com.syrinor.onlinehospital.util.DialogUtil
import com.syrinor.onlinehospital.util.EventUtil
import com.syrinor.onlinehospital.util.TextUtil
import com.syrinor.onlinehospital.util.XPopupUtil
import com.syrinor.onlinehospital.view.SignatureDialog
import com.branerio.sdk.facesign.GdcaLoginListener
import com.branerio.sdk.facesign.GdcaResultListener
import com.branerio.sdk.facesign.SdkManager
import com.lxj.xpopup.interfaces.OnSelectListener

import org.greenrobot.eventbus.EventBus

import java.text.SimpleDateFormat

/**
 * Activity state lives in mutable fields shared by the UI listeners and the chained network and
 * SDK callbacks, so values such as mRecipeNum and mIsPass must already be set when the later
 * callbacks read them.
 */
class DruggistPrescriptionDetailActivity : BaseActivity() {

    /**
     * Set from KEY_EDIT; when false the more icon is not set and taps on it return before the
     * pass/return menu opens.
     */
    var mCanEdit = false
    var mType = 0
    /**
     * Prescription id from KEY_ID, used by getDetail, passRecipeById and noPassRecipeById; it is
     * "" when the extra is absent.
     */
    var mLastID = ""
    var mPatientId: String? = ""
    var mInquiryId: String? = ""
    var mItemId: String? = ""
    var mPayOrderId: String? = "" //支付订单id

    var mCanRefund = false

    //是否CA验证
    var mIsUseCa = false


    override fun contentLayoutID(): Int {
        return R.layout.activity_prescription_details
    }

    override fun getIntentData(extras: Bundle?) {

        // Bundle.getBoolean and getInt return false and 0 for a missing key, so the elvis throw
        // only fires when extras itself is null, which makes getIntentData throw here.
        mCanEdit = extras?.getBoolean("KEY_EDIT") ?: throw NullPointerException()
        mType = extras?.getInt("KEY_TYPE") ?: throw NullPointerException()
        // getString returns null for a missing or null-valued key, so these fields fall back to ""
        // rather than null.
        mLastID = extras?.getString("KEY_ID") ?: ""
        mPatientId = extras?.getString("KEY_PATIENT_ID") ?: ""
        mInquiryId = extras?.getString("KEY_INQUIRY_ID") ?: ""
        mItemId = extras?.getString("KEY_ITEM_ID") ?: ""
        mPayOrderId = extras?.getString("KEY_payOrderId") ?: ""

        // The catch only covers the null-extras case for KEY_CAN_REFUND, leaving mCanRefund false;
        // with non-null extras a missing key also yields false.
        try {
            mCanRefund = extras?.getBoolean("KEY_CAN_REFUND") ?: throw NullPointerException()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun initUI() {
        bindTitle("")
        SetShowLeftTextClick("处方详情")

        // A logged-in user is required; the CA path is on only when cfgs.caUsed is exactly the
        // string "1".
        val userInfo = Global.getUserInfo() ?: throw NullPointerException()
        mIsUseCa = "1" == userInfo.cfgs.caUsed //CA签名
        // onSelect matches these entries by their text, not by position, so the labels here and in
        // onSelect must stay identical.
        mMenuTitleList.add("通过");
        mMenuTitleList.add("退回");
        mXPopupUtil = XPopupUtil();
        if (mCanEdit) {
            findViewById<AppCompatImageView>(R.id.base_right_iv1).setImageResource(R.mipmap.more);
        }
        // The listener is attached whether or not mCanEdit is set; the early return inside it is
        // what blocks the menu.
        findViewById<AppCompatImageView>(R.id.base_right_iv1).setOnClickListener {
            // an audited prescription (opened from the audit history) offers no pass/return menu
            if (!mCanEdit) return@setOnClickListener
            mXPopupUtil!!.showListAtView(it.context, it, mMenuTitleList, object : OnSelectListener {
                override fun onSelect(position: Int, text: String?) {
                    // mIsPass is recorded before branching because the CA chain is asynchronous
                    // and signFile later calls clickConfirm(mIsPass) from its callback.
                    if ("通过" == text) {
                        mIsPass = true;
                        if (mIsUseCa) {
                            CaSign()
                        } else {
                            clickConfirm(mIsPass)
                        }
                    } else if ("退回" == text) {
                        mIsPass = false;
                        if (mIsUseCa) {
                            CaSign()
                        } else {
                            clickConfirm(mIsPass)
                        }
                    }
                }
            })
        }

        // Fold toggle: mIsOpenLl starts false, and each tap flips it, shows or hides ll_fold and
        // swaps the label and arrow icon to match.
        findViewById<RelativeLayout>(R.id.rl_open).setOnClickListener {
            if (mIsOpenLl) {
                mIsOpenLl = false;
                findViewById<LinearLayout>(R.id.ll_fold).visibility = View.GONE;
                findViewById<TextView>(R.id.tv_open).text = "展开";
                findViewById<ImageView>(R.id.iv_open).setImageResource(R.mipmap.icon_down);
            } else {

                findViewById<TextView>(R.id.tv_open).text = "收起";

                findViewById<ImageView>(R.id.iv_open).setImageResource(R.mipmap.icon_up);

                mIsOpenLl = true;
                findViewById<LinearLayout>(R.id.ll_fold).visibility = View.VISIBLE;
            }
        }

        // 数据部分
        showLoading()


        // The adapter is given mMedicineList itself, so getDetail refreshes the list by clearing
        // and refilling that same list and then calling update.
        mMedicineAdapter = MedicineAdapter(this, mMedicineList)
        findViewById<FeedsView>(R.id.fvMedicine).setAdapter(mMedicineAdapter)
        // getDetail must run after the adapter exists, since its callback dereferences
        // mMedicineAdapter with !!.
        getDetail()


    }
    /**
     * 确定
     */
    fun clickConfirm(isPass: Boolean) {
        // Pass asks for a plain confirmation; return instead opens showReturnDialog, whose entered
        // text is sent as the return reason with mLastID.
        if (isPass) {
            DialogUtil.showConfirmationDialog(
                this,
                "确定",
                "确定通过审核吗？",
                object : DialogUtil.OnConfirmCallback {
                    override fun onConfirm() {
                        showLoading()
                        PrescriptionApi.passRecipeById(
                            mLastID,
                            object : XHttpCallBack<ApiResponseBase<String?>?>() {
                                override fun onFailure(e: Throwable?) {
                                    dismissLoading()
                                    ToastUtils.showShort("审核通过失败！")
                                }

                                override fun onSuccess(result: ApiResponseBase<String?>?) {
                                    dismissLoading()
                                    // A null response body throws instead of being reported as a
                                    // failure.
                                    result ?: throw NullPointerException()
                                    // Only a successful response posts WaitCheckRefreshEvent and
                                    // finishes; the server message is toasted in both outcomes.
                                    if (result.success) {
                                        EventBus.getDefault()
                                            .post(WaitCheckRefreshEvent())
                                        finish()

                                    }
                                    ToastUtils.showShort(result.msg)
                                }
                            })
                    }

                    // Cancelling does nothing; loading is only shown after the user confirms.
                    override fun onCancel(dialog: DialogInterface?) {}
                })

        } else {
            DialogUtil.showReturnDialog(this, "",
                object : DialogUtil.OnSimpleEditConfirmCallback {
                    override fun onConfirm(it: String) {
                        showLoading()
                        // The reason text from the return dialog is passed along unchanged,
                        // including an empty string if the dialog allows one.
                        PrescriptionApi.noPassRecipeById(
                            mLastID, it,
                            object : XHttpCallBack<ApiResponseBase<String?>?>() {
                                override fun onFailure(e: Throwable?) {
                                    dismissLoading()
                                    ToastUtils.showShort("退回失败！")
                                }

                                override fun onSuccess(result: ApiResponseBase<String?>?) {
                                    dismissLoading()
                                    result ?: throw NullPointerException()
                                    if (result.success) {
                                        EventBus.getDefault()
                                            .post(WaitCheckRefreshEvent())
                                        finish()

                                    }
                                    ToastUtils.showShort(result.msg)

                                }
                            })


                    }
                })
        }
    }


    override fun initCallback() {

    }

    /**
     * Recipe number, "" until getDetail succeeds; every CA signing step reads it, so signing
     * before the detail loads sends an empty number.
     */
    var mRecipeNum = ""
    internal var mMedicineAdapter: MedicineAdapter? = null
    /**
     * Backing list for MedicineAdapter, replaced in place by getDetail.
     */
    var mMedicineList = arrayListOf<EditDetailModel.RecipeItem>()
    var mIsOpenLl = false;
    var mXPopupUtil: XPopupUtil? = null
    var mMenuTitleList = arrayListOf<String>() //菜单栏

    /**
     * Defaults to true; overwritten by each menu choice before clickConfirm or CaSign runs.
     */
    var mIsPass = true //是否 通过

    /***
     * CA验证  签名
     */
    fun CaSign() {
        // Loading stays open across getSignature and preSign; each failure path closes it before
        // showing the reason.
        showLoading()
        // The recipe number is captured when signing starts, so a later detail refresh does not
        // change what this chain sends.
        val recipeNumTemp = mRecipeNum
        UserApi.getSignature(object : XCallBack {
            override fun success(result: String, msg: String?) {
                // A null parse result throws; a parsed model without data or signature falls
                // through to the drawing dialog.
                val signManagerModel = GsonUtils.getGson().fromJson(
                    result, SignManagerModel::class.java
                )
                    ?: throw NullPointerException()
                if (ObjectUtils.isNotEmpty(signManagerModel.data) && ObjectUtils.isNotEmpty(
                        signManagerModel.data.signature
                    )
                ) {
                    // A stored signature is sent as the upload file id, and the recipe number is
                    // passed for both the recipe number and the prescription id arguments.
                    preSign(
                        recipeNumTemp,
                        signManagerModel.data.signature, recipeNumTemp
                    )

                } else {
                    // With no stored signature the user draws one; showSigndialog closes loading
                    // before the dialog appears.
                    showSigndialog()

                }
            }

            override fun fail(reason: String?) {
                dismissLoading()
                ToastUtils.showShort(reason)
            }
        })
    }

    private fun showSigndialog() {
        dismissLoading()
        // The id passed to the listener is ignored; the drawn bitmap is saved and uploaded with
        // mId and mRecipeNum.
        val dialog = SignatureDialog(666, object : SignatureDialog.OnSignatureListener {
            override fun signSuccess(signature: Bitmap, id: Int) {
                saveBitmapToLocal(signature, mId, mRecipeNum)
            }

        }, this)
        // Kept in signatureDialog so the dialog instance stays reachable from the activity.
        signatureDialog = dialog
        // Cancelling the drawing dialog closes loading, ending the signing chain with no request
        // sent.
        dialog.setOnCancelListener(DialogInterface.OnCancelListener { dismissLoading() })
        dialog.show()
    }

    /**
     * 将签名转换成图片上传
     */
    fun saveBitmapToLocal(
        signature: Bitmap?,
        prescriptId: String,
        recipeNum: String
    ) {
        // mRecipeNum is read here at call time; the recipeNum parameter does not affect what
        // preSign receives.
        val recipeNumTemp = mRecipeNum
        showLoading()
        // The file name is a second-resolution timestamp in the pattern yyyy_MM_dd_HH_mm_ss plus
        // ".jpg", so two signatures saved in the same second share one path.
        val filePath =
            Const.File.signaturePath + TimeUtils.getNowString(SimpleDateFormat("yyyy_MM_dd_HH_mm_ss")) + ".jpg"
        val dirStatus = FileUtils.createOrExistsDir(filePath)
        LogUtils.e(filePath)
        LogUtils.e(dirStatus)
        // The bitmap is written as JPEG first because CommonApi.upload takes a file path, not the
        // bitmap.
        ImageUtils.save(signature, filePath, Bitmap.CompressFormat.JPEG)
        CommonApi.upload(filePath, object : UploadCallBack {
            override fun success(result: UploadModelData) {
                LogUtils.d(result)
                dismissLoading()
                // The server's uploadFileId takes the place of the stored signature id used by
                // CaSign, so both routes reach preSign with the same kind of value.
                preSign(
                    recipeNumTemp, result.uploadFileId,
                    prescriptId
                )
            }

            override fun fail(reason: String?) {
                dismissLoading()
                ToastUtils.showShort(reason)
            }

        })
    }

    private fun preSign(
        recipeNumTemp: String,
        uploadFileId: String,
        prescriptId: String
    ) {
        // Sends the recipe number, the user's mobile phone and the signature file id; a missing
        // user or phone throws before the request is made.
        PrescriptionApi.prepareSign(
            recipeNumTemp,
            Global.getUserInfo()?.mobilePhone ?: throw NullPointerException(),
            uploadFileId, object : XCallBack {
                override fun success(result: String, msg: String?) {
                    dismissLoading()
                    val resultModel =
                        GsonUtils.fromJson(
                            result,
                            PrepareSign::class.java
                        )
                    // The SDK is started only when the response succeeded and data, content and
                    // signSerial are all non-empty; otherwise the server message is toasted if
                    // present and the chain stops.
                    if (resultModel.success && ObjectUtils
                            .isNotEmpty(resultModel.data) && ObjectUtils
                            .isNotEmpty(resultModel.data.content) && ObjectUtils
                            .isNotEmpty(resultModel.data.content.signSerial)
                    ) {
                        // Loading is already dismissed at this point, so the SDK steps that follow
                        // run without it.
                        initCaSdk(
                            resultModel.data.content.signSerial,
                            prescriptId
                        )
                    } else {
                        //ShowErr
                        if (ObjectUtils.isNotEmpty(resultModel.msg)) {
                            ToastUtils.showShort(resultModel.msg)
                        }
                    }
                }

                override fun fail(reason: String?) {
                    dismissLoading()
                    ToastUtils.showShort(reason)

                }
            })


    }


    // 初始化CA安全控件，并实现登陆
    fun initCaSdk(signSerial: String, prescriptId: String) {
        // checkLogin must succeed before any voucher is requested; a login error only shows its
        // message and ends the chain.
        SdkManager.getInstance().checkLogin(this, object : GdcaLoginListener {
            override fun onLoginError(errorCode: Int, errorMessage: String) {
                Toast.makeText(
                    applicationContext,
                    errorMessage,
                    Toast.LENGTH_SHORT
                ).show()
            }

            override fun onLoginSuccess(resultCode: Int) {
                LogUtils.e("initCaSdk " + resultCode)
                // The first voucher lookup uses both the user id and the mobile phone; both use !!
                // and throw if the user is gone.
                SdkManager.getInstance().getVoucherId(
                    this@DruggistPrescriptionDetailActivity,
                    Global.getUserInfo()!!.id,
                    Global.getUserInfo()!!.mobilePhone, object : GdcaResultListener {
                        override fun onResultError(errorCode: Int, msg: String) {
                            LogUtils.e(errorCode)
                            // Only error code 10007 retries with the phone number alone; every
                            // other code is shown.
                            if (errorCode == 10007) {
                                // The fallback lookup sends only the phone; on success it joins
                                // the same createCert step as the first lookup.
                                SdkManager.getInstance().getVoucherIdWithPhoneNo(
                                    this@DruggistPrescriptionDetailActivity,
                                    Global.getUserInfo()?.mobilePhone
                                        ?: throw NullPointerException(),
                                    object : GdcaResultListener {
                                        override fun onResultError(
                                            errorCode: Int,
                                            msg: String
                                        ) {
                                            LogUtils.e(msg)
                                            ToastUtils.showShort(msg)
                                        }

                                        override fun onResultSuccess(voucherId: String) {
                                            LogUtils.e(
                                                "DruggistPrescriptionDetailActivity",
                                                "getVoucherIdWithPhoneNo voucherId $voucherId"
                                            )
                                            createCert(voucherId, signSerial, prescriptId)
                                        }
                                    })


                            } else ToastUtils.showShort(msg)

                        }

                        override fun onResultSuccess(voucherId: String) {
                            LogUtils.e(
                                "DruggistPrescriptionDetailActivity",
                                "initCaSdk voucherId$voucherId"
                            )
                            createCert(voucherId, signSerial, prescriptId)
                        }
                    })
            }
        })
    }

    fun createCert(voucherId: String, signSerial: String, prescriptId: String) {
        LogUtils.e("DruggistPrescriptionDetailActivity", "in createCert voucherId ---- $voucherId")
        // The 0 and "" arguments are passed to the SDK as given; the error branch routes to Auth
        // or stops with a toast.
        SdkManager.getInstance().createCert(
            this@DruggistPrescriptionDetailActivity,
            voucherId, 0, "", object : GdcaResultListener {
                override fun onResultError(code: Int, msg: String?) {
                    LogUtils.e("in createCert onResultError$code")
                    // Only code 206003 goes on to Auth, which signs after authorisation; other
                    // errors are shown.
                    if (code == 206003) {
                        Auth(voucherId, signSerial, prescriptId)
                    } else ToastUtils.showShort(msg)

                }

                override fun onResultSuccess(result: String?) {
                    LogUtils.e("DruggistPrescriptionDetailActivity", "in createCert onResultSuccess --- $result")
                    // The voucher id is saved to the server with its result only logged, and
                    // signFile runs right away without waiting for this save.
                    PrescriptionApi.saveVoucherId(voucherId, object : XCallBack {

                        override fun success(result: String, msg: String?) {
                            LogUtils.e("DruggistPrescriptionDetailActivity", "saveVoucherId success$result")
                        }

                        override fun fail(reason: String?) {
                            LogUtils.e("DruggistPrescriptionDetailActivity", "saveVoucherId fail${reason}")
                        }

                    })
                    // Signing happens only after a certificate is created here or after Auth
                    // succeeds.
                    signFile(signSerial, voucherId)
                }
            })
    }

    // 签名 盖章
    private fun signFile(signSerial: String, voucherId: String) {
        LogUtils.e("DruggistPrescriptionDetailActivity", "in signFile voucherId $voucherId")
        LogUtils.e("DruggistPrescriptionDetailActivity", "in signFile signSerial $signSerial")
        // The two true flags are passed to the SDK as given; an error closes loading and toasts
        // the message.
        SdkManager.getInstance().signFile(this, signSerial, voucherId, true, true,
            object : GdcaResultListener {
                override fun onResultError(code: Int, msg: String) {
                    LogUtils.e("DruggistPrescriptionDetailActivity", "signFile onResultError$msg")
                    dismissLoading()
                    ToastUtils.showShort(msg)

                }

                override fun onResultSuccess(msg: String) {
                    LogUtils.e("DruggistPrescriptionDetailActivity", "signFile onResultSuccess$msg")
                    // Signing does not pass or return the prescription itself; it reopens the
                    // confirmation or reason dialog through clickConfirm, and only confirming
                    // there sends the request.
                    clickConfirm(mIsPass)
                }
            })
    }

    // 初始化 本应用生成新的保全证书
    fun Auth(voucherId: String, signSerial: String, prescriptId: String) {
        LogUtils.e("in Auth$voucherId")
        // Reached only from the createCert error branch; success continues to signFile with the
        // same voucher and serial.
        SdkManager.getInstance().requestAuth(
            this@DruggistPrescriptionDetailActivity, voucherId,
            object : GdcaResultListener {
                override fun onResultError(errorCode: Int, msg: String) {
                    // Error 10003 only closes loading with no message; every other code shows its
                    // message as a toast.
                    if (errorCode == 10003) {
                        LogUtils.e("in 10003")
                        dismissLoading()
                    } else {
                        Toast.makeText(
                            applicationContext,
                            msg,
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }

                override fun onResultSuccess(msg: String) {
                    LogUtils.e("Auth$msg")
                    signFile(signSerial, voucherId)
                }
            })
    }

    /**
     * Record id from the detail response, handed to saveBitmapToLocal as the prescription id for
     * the drawn-signature route.
     */
    var mId = ""

    /***
     * 获取详情新接口
     */
    fun getDetail() {
        // The fetch is posted with a 1500 ms delay; if Global.getHandler() returns null nothing is
        // posted and no detail is loaded.
        Global.getHandler()?.postDelayed({
            PrescriptionApi.getDetail(mLastID, object : XCallBack {
                override fun success(result: String, msg: String?) {
                    val model = GsonUtils.fromJson(result, PrescriptionDetailModel::class.java)
                    // Views and fields are filled only when success is true; loading is closed in
                    // both outcomes.
                    if (model.success) {

                        // mId and mRecipeNum are stored first so the signing chain can use them
                        // once the detail has loaded.
                        mId = model.data.id
                        mRecipeNum = model.data.recipeNum

                        findViewById<TextView>(R.id.tvDate).text = "诊断时间：${model.data.diagnosticTime}"
                        findViewById<TextView>(R.id.tvRecipeNum).text =
                            model.data.recipeNum
                        findViewById<TextView>(R.id.tvName).text = "姓名：${(model.data.name)}"
                        findViewById<TextView>(R.id.tvDiagnosticTime).text = "开处方时间：${model.data.times}"
                        findViewById<TextView>(R.id.tvSymptom).text =
                            if (model.data.symptom == null) "主诉：-" else "主诉：${model.data.symptom}"
                        model.data.run {
                            // Only the exact value "T" counts as having allergies; null or any
                            // other value shows none and hides the explanation line.
                            if (allergicHistoryMark != null && model.data.allergicHistoryMark == "T") {
                                findViewById<TextView>(R.id.tvIsAllergy).text = ("有无过敏经历：有")
                                findViewById<TextView>(R.id.tvAllergy).text =
                                    "过敏经历说明：${if (allergicHistory == null) "" else allergicHistory}"
                            } else {
                                findViewById<TextView>(R.id.tvIsAllergy).text = ("有无过敏经历：无")
                                findViewById<TextView>(R.id.tvAllergy).visibility = View.GONE
                            }

                            //西药
                            if (model.data.recipeType == 1) {
                                mMedicineAdapter!!.setIsWest(true)
                            } else {
                                mMedicineAdapter!!.setIsWest(false)
                                findViewById<TextView>(R.id.tvDoseNum).visibility = View.VISIBLE
                                findViewById<TextView>(R.id.tvDecoctRegimenMethod).visibility =
                                    View.VISIBLE

                                findViewById<TextView>(R.id.tvDoseNum).text =
                                    "共剂数：${model.data.doseNum}"
                                findViewById<TextView>(R.id.tvDecoctRegimenMethod).text =
                                    "煎法服法：${model.data.decoctRegimenMethod}"

                            }


                            findViewById<TextView>(R.id.tv_phi).text = "现病史：${(if (phi == null) "" else phi)}"

                            findViewById<TextView>(R.id.tv_preMedicalHis).text =
                                "既往史：${(if (preMedicalHis == null) "" else preMedicalHis)}"

                            findViewById<TextView>(R.id.tv_auxiliaryInspectionItems).text =
                                "辅助检查项目：${(if (model.data.auxiliaryInspectionItems == null) "" else model.data.auxiliaryInspectionItems)}"

                            findViewById<TextView>(R.id.tv_auxiliaryInspectionResults).text =
                                "辅助检查结果：${(if (model.data.auxiliaryInspectionResults == null) "" else model.data.auxiliaryInspectionResults)}"

                            findViewById<TextView>(R.id.tvSex).text =
                                "性别：${
                                    when (model.data.sex) {
                                        1 -> "男"
                                        2 -> "女"
                                        else -> "暂无信息"
                                    }
                                }"
                            // A zero or empty age falls back to months: age 0 with ageMonth 7
                            // shows "7个月", while age 35 shows "35岁".
                            if (ObjectUtils.isEmpty(model.data.age) || model.data.age == 0) {
                                findViewById<TextView>(R.id.tvAge).text =
                                    "${model.data.ageMonth}个月"
                            } else {
                                findViewById<TextView>(R.id.tvAge).text =
                                    "${model.data.age}岁"
                            }

                            findViewById<TextView>(R.id.tvRemark).text =
                                "诊断说明：${if (ObjectUtils.isEmpty(model.data.diagnosticDescription)) "无" else model.data.diagnosticDescription}"

                            findViewById<TextView>(R.id.tvDoctor).text = "医师：${model.data.doctorName}"
                            findViewById<TextView>(R.id.tvAmount).text =
                                "金额：${model.data.amount}元"
                            mMedicineList.clear()
                            // A null recipeItemList throws after the list is already cleared, so
                            // the adapter would keep an empty list.
                            mMedicineList.addAll(model.data.recipeItemList ?: throw NullPointerException())
                            mMedicineAdapter?.update()


                            // The diagnosis request runs only after a successful detail load, so a
                            // failed detail leaves the diagnosis blocks as laid out.
                            getZXDetial(model.data.patientInquiryId);

                        }
                    }
                    dismissLoading()
                }

                override fun fail(reason: String?) {
                    ToastUtils.showShort(reason)
                    dismissLoading()
                }

            })

        }, 1500)
    }

    /***
     * 中西医诊断
     */
    fun getZXDetial(patientInquiryId: String) {
        // The false flag is passed to the API as given; the response decides whether the Chinese
        // or the western diagnosis block is shown.
        PrescriptionApi.diagnosisDetail(
            false,
            patientInquiryId,
            object : XCallBack {
                override fun success(result: String, msg: String?) {
                    val model = GsonUtils.fromJson(result, DiagnosisDetailModel::class.java)
                    model.data.run {
                        // Views change only when the response succeeded and type is non-empty;
                        // otherwise both blocks keep their layout state.
                        if (ObjectUtils.isNotEmpty(model)
                            && model.success &&
                            ObjectUtils.isNotEmpty(type)
                        ) {
                            // Type 1 fills and shows the Chinese medicine block and hides the
                            // western one; any other non-empty type does the reverse.
                            if (this.type == 1) {
                                findViewById<TextView>(R.id.tv_zhubing).text =
                                    "中医主病：${TextUtil.getFillText(model.data.chineseMainDiseaseName)}"
                                findViewById<TextView>(R.id.tv_zhuzheng).text =
                                    "中医主症：${TextUtil.getFillText(model.data.chineseMainSymptomName)}"
                                findViewById<TextView>(R.id.tv_qita_bing).text =
                                    "中医其他病：${TextUtil.getFillText(model.data.chineseOtherDiseaseName)}"
                                findViewById<TextView>(R.id.tv_qita_zheng).text =
                                    "中医其他症：${TextUtil.getFillText(model.data.chineseOtherSymptomName)}"
                                findViewById<LinearLayout>(R.id.ll_xiyi).visibility = View.GONE
                                findViewById<LinearLayout>(R.id.ll_zhongyi).visibility =
                                    View.VISIBLE
                            } else {
                                findViewById<TextView>(R.id.tv_zhuyao_zhenduan).text =
                                    "西医主要诊断：${TextUtil.getFillText(model.data.westernMainDiagnosticName)}"

                                findViewById<TextView>(R.id.tv_qita_zhenduan).text =
                                    "西医其他诊断：${TextUtil.getFillText(model.data.westernOtherDiagnosticName)}"

                                findViewById<LinearLayout>(R.id.ll_xiyi).visibility = View.VISIBLE
                                findViewById<LinearLayout>(R.id.ll_zhongyi).visibility = View.GONE


                            }
                        }

                    }


                }

                // A failed diagnosis request is ignored, with no toast and no view change.
                override fun fail(reason: String?) {

                }
            })
    }

    // 本地签名
    var signatureDialog: SignatureDialog? = null

    /**
     * 刷新详情页面
     */
    override fun onMessageEvent(event: MessageEvent) {
        // The base handling runs first; only RefreshPrescriptionDetail events reload this screen.
        super.onMessageEvent(event)

        if (event is EventUtil.RefreshPrescriptionDetail) {
            // State 1 also hides the right-side text action before the reload.
            if (event.state == 1) {
               SetHideRightTextClick()
            }

            // The reload goes through getDetail, so it waits the same 1500 ms and refills the list
            // and fields.
            getDetail()
        }
    }

    companion object {
        /**
         * Each extra key written here must match the key getIntentData reads; null ids are stored
         * as null and read back as "".
         */
        fun actionStart(
            context: Context,
            canEdit: Boolean,
            type: Int,
            id: String?,
            patientId: String?,
            inquiryId: String?,
            itemId: String?,
            canApplyRefund: Boolean,
            payOrderId: String?
        ) {
            val intent = Intent(context, DruggistPrescriptionDetailActivity::class.java)
            intent.putExtra("KEY_EDIT", canEdit)
            intent.putExtra("KEY_TYPE", type)
            intent.putExtra("KEY_ID", id)
            intent.putExtra("KEY_PATIENT_ID", patientId)
            intent.putExtra("KEY_INQUIRY_ID", inquiryId)
            intent.putExtra("KEY_ITEM_ID", itemId)
            intent.putExtra("KEY_CAN_REFUND", canApplyRefund)
            intent.putExtra("KEY_payOrderId", payOrderId)
            context.startActivity(intent)
        }
    }


}
