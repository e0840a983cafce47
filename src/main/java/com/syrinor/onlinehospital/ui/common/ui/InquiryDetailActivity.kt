/*
 * Shows the detail of one inquiry order. startActivity packs a way, a type and the serialized
 * record; getIntentData reads them back, and initUI sets the title and button visibility from
 * them. initCallback wires each button to another screen and fetches the inquiry detail once to
 * fill the patient fields and photo grid. Every onResume fetches the same detail again through
 * prescriptionPermission, which refreshes mDiagnosisId, mDiagnosisType, the diagnosis button label
 * and the two authorization-dependent buttons. The diagnosis click then acts on whatever that
 * latest fetch stored.
 */
package com.syrinor.onlinehospital.ui.common.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ObjectUtils
import com.blankj.utilcode.util.ToastUtils
import com.syrinor.onlinehospital.R
import com.syrinor.onlinehospital.base.BaseActivity
import com.syrinor.onlinehospital.base.callback.XCallBack
import com.syrinor.onlinehospital.base.view.HGridFeedsView
import com.syrinor.onlinehospital.ui.core.ui.consult.ChatActivity
import com.syrinor.onlinehospital.ui.core.ui.consult.NewInspectionCheckActivity
import com.syrinor.onlinehospital.ui.core.ui.consult.PrescribeListActivity
import com.syrinor.onlinehospital.ui.core.ui.consult.event.AddDiagnosticsEvent
import com.syrinor.onlinehospital.ui.core.ui.moments.adapter.PhotoGridAdapter
import com.syrinor.onlinehospital.ui.core.ui.prescription.DiagnosisActivity
import com.syrinor.onlinehospital.ui.core.ui.prescription.DiagnosisDetailActivity
import com.syrinor.onlinehospital.ui.core.ui.user.api.UserApi
import com.syrinor.onlinehospital.ui.core.ui.user.model.InquiryDetailModel
import com.syrinor.onlinehospital.ui.core.ui.user.model.InquiryOrderRecordsItem
import com.syrinor.onlinehospital.util.TimeHandleUtil
import com.syrinor.onlinehospital.view.RefundDialog

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class InquiryDetailActivity : BaseActivity() {
    /**
     * A value of 1 shows the history button and hides the prescription and inquiry-order buttons.
     * Other values leave the layout defaults.
     */
    var mWay = 0
    var mType = 1//1-图文，2-视频，4-健康咨询
    var mPhotoList = ArrayList<String>()
    var mPrescriptionType = -1
    /**
     * Starts at 2 (add) until prescriptionPermission replaces it. The diagnosis click branches on
     * this value.
     */
    var mDiagnosisType = 2 //0-查看诊断，1-编辑诊断，2-添加诊断
    /**
     * Empty until a detail fetch returns a patientDiagnosticResultId. It stays empty when the
     * server has none.
     */
    var mDiagnosisId = ""//诊断id
    /**
     * Set from recipeId by the detail fetch in initCallback.
     */
    internal var mPrescriptionID:String?=null

    companion object {
        const val KEY_WAY = "KEY_WAY"
        const val KEY_TYPE = "KEY_TYPE"
        const val KEY_MODLE = "KEY_MODLE"
        /**
         * The record travels as a Serializable extra, read back with getSerializable in
         * getIntentData, so the keys used here and there must stay in step.
         */
        fun startActivity(context: Context, way: Int, type: Int, model: InquiryOrderRecordsItem) {
            val intent = Intent(context, InquiryDetailActivity::class.java)
            intent.putExtra(KEY_WAY, way)
            intent.putExtra(KEY_TYPE, type)
            intent.putExtra(KEY_MODLE, model)
            context.startActivity(intent)
        }
    }

    internal var mLastModel: InquiryOrderRecordsItem? = null
    override fun contentLayoutID() = R.layout.activity_inquiry_detail

    override fun getIntentData(extras: Bundle?) {
        // The !! and the non-null cast below throw if the screen is started without these extras,
        // so start it through startActivity.
        mWay = extras!!.getInt(KEY_WAY)
        mType = extras!!.getInt(KEY_TYPE)
        mLastModel = extras.getSerializable(KEY_MODLE) as InquiryOrderRecordsItem
    }

    internal var mPhotoAdapter: PhotoGridAdapter? = null

    override fun initUI() {
        getCentreText()!!.visibility = View.GONE
        // Type 4 also hides the prescription, diagnosis and current-prescription buttons. Later
        // fetches only ever set tvDiagnosis to GONE, so it stays hidden for this type.
        when (mType) {
            1->SetShowLeftTextClick("图文问诊详情")
            2->SetShowLeftTextClick("视频问诊详情")
            4-> {
                SetShowLeftTextClick("健康咨询详情")
                findViewById<TextView>(R.id.tvPrescription).visibility = View.GONE
                findViewById<TextView>(R.id.tvDiagnosis).visibility = View.GONE
                findViewById<TextView>(R.id.tv_current_prescribe).visibility = View.GONE

            }
            else->SetShowLeftTextClick("详情")
        }
        // Runs after the type switch, so for way 1 the prescription button ends up hidden whatever
        // the type.
        if (mWay == 1) {
            findViewById<TextView>(R.id.tvHistory).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvPrescription).visibility = View.GONE
            findViewById<TextView>(R.id.tvInquiryOrder).visibility = View.GONE
        }
        // The adapter receives mPhotoList itself; the detail callback later appends to that list
        // and calls update to show the images.
        mPhotoAdapter = PhotoGridAdapter(this, mPhotoList, true)
        findViewById<HGridFeedsView>(R.id.fvDescribe).setManagerCount(3).setAdapter(mPhotoAdapter)
    }

    override fun onResume() {
        super.onResume()
        // Refetches on every resume, so a diagnosis added or edited in another screen changes the
        // button label and mode on return.
        prescriptionPermission()
    }

    override fun initCallback() {

        // The refund action exists only when the record allows it. The dialog gets the record's
        // payOrderId.
        if (mLastModel!!.canApplyRefund) {
            SetShowRightTextClick("申请退款")
            getRightClick()!!.setOnClickListener {
                RefundDialog.build(it.context, mLastModel!!.payOrderId)
            }
        }
        findViewById<TextView>(R.id.tvHistory).setOnClickListener {
            //历史问诊
            ChatActivity.actionStart(this@InquiryDetailActivity,mType,mLastModel!!,false,false,mLastModel!!.payOrderId)
        }
        findViewById<TextView>(R.id.tvPrescription).setOnClickListener {
            //开处方
            PrescriptionOrderActivity.actionStart(it.context,mLastModel?.itemId)
        }

        findViewById<TextView>(R.id.tv_history_prescribe).setOnClickListener{
            HistoryPrescribeAcitivty.actionStart(it.context, cardNumber =mLastModel?.itemCardNumber)
        }

        findViewById<TextView>(R.id.tvInspection).setOnClickListener{
            NewInspectionCheckActivity.actionStart(it.context, mLastModel?.itemCardNumber!!,mLastModel?.itemCardNumber!!)
        }

        findViewById<TextView>(R.id.tvInquiryOrder).setOnClickListener{
            //问诊记录
            HistoryInquiryInfoActivity.actionStart(it.context,mType,mLastModel?.patientId!!)
        }
        findViewById<TextView>(R.id.tv_current_prescribe).setOnClickListener{
            //处方列表
            PrescribeListActivity.actionStart(it.context,mLastModel)
        }
        // The diagnosis click reads mDiagnosisType and mDiagnosisId as left by the most recent
        // prescriptionPermission result, not by this screen's intent data.
        findViewById<TextView>(R.id.tvDiagnosis).setOnClickListener {
            when(mDiagnosisType){
                0->{
                    //查看
                    DiagnosisDetailActivity.actionStart(it.context,mDiagnosisId)
                }
                // The edit flag comes from the diagnosis id of the freshly fetched detail.
                1,2->{
                    //添加或编辑
                    val notEmpty = ObjectUtils.isNotEmpty(mDiagnosisId)
                    // With a fetched id, the diagnosis screen opens with true and that id.
                    // Otherwise it opens with false. Both pass the record's itemId, its id and its
                    // allergy history, defaulting to an empty text.
                    if (notEmpty) {
                        DiagnosisActivity.actionStart(it.context,true,mDiagnosisId,mLastModel?.itemId,mLastModel?.id!!,mLastModel!!.piAllergicHistory?:"")

                    } else {
                        DiagnosisActivity.actionStart(it.context,false,mDiagnosisId,mLastModel?.itemId,mLastModel?.id!!,mLastModel!!.piAllergicHistory?:"")
                    }
                }
            }
        }
        // Requires mLastModel.id; the !! throws if it is null. The success handler reads
        // model.data without null checks apart from the relationship and photo parts.
        UserApi.inquiryDetail(mLastModel?.id!!, object : XCallBack {
            override fun success(result: String, msg: String?) {
                var model = GsonUtils.getGson().fromJson(result, InquiryDetailModel::class.java)
               mPrescriptionID =  model.data.recipeId
                findViewById<TextView>(R.id.tvInquiry).text = "问诊人：${model!!.data.patientName}"
                findViewById<TextView>(R.id.tvPatient).text = "就诊人：${model!!.data.itemName}"
                // A non-empty age other than "0" is shown in years; otherwise months are shown.
                // For example, itemAge "0" with itemAgeMonth "5" gives the months label with 5,
                // and an empty month value prints "-".
                if ( !ObjectUtils.isEmpty(model.data.itemAge)&&"0"!=model.data.itemAge){
                    findViewById<TextView>(R.id.tvAge).text = "就诊人年龄：${if (!ObjectUtils.isEmpty(model.data.itemAge)) model.data.itemAge else  "-"}岁"
                }else {
                    findViewById<TextView>(R.id.tvAge).text = "就诊人年龄：${if (!ObjectUtils.isEmpty(model.data.itemAgeMonth)) model.data.itemAgeMonth else  "-"}个月"
                }

                findViewById<TextView>(R.id.tvDoctor).text = "报告医生：${model!!.data.doctorName}"
                findViewById<TextView>(R.id.tvCardNum).text = "诊疗卡号：${model!!.data.itemCardNumber}"
                findViewById<TextView>(R.id.tvPurpose).text = model.data.purpose
                findViewById<TextView>(R.id.tvContent).text = model.data.descript
                // When the history is empty, the layout's own text stays.
                if (ObjectUtils.isNotEmpty(model.data.piAllergicHistory)){
                    findViewById<TextView>(R.id.tv_allergy_history).text = model.data.piAllergicHistory
                }
                findViewById<TextView>(R.id.tvTime).text =
                    "时间：" + TimeHandleUtil.getYMD_HHMM(TimeHandleUtil.getYMD_HHMM(model.data.createTime)!!)
                // Relationship codes 1, 2, 3, 4 and 9 map to fixed labels. Any other code, or a
                // null model or data, falls to the no-information label.
                findViewById<TextView>(R.id.tvRelation).text = "关系：" + when (model?.data?.relationship) {
                    1 -> "本人"
                    2 -> "家庭成员"
                    3 -> "亲戚"
                    4 -> "朋友"
                    9 -> "其他"
                    else -> "暂无信息"
                }
                // Appends without clearing mPhotoList, so a repeated success would show the images
                // twice.
                model?.let {
                    it.data?.let {
                        it.imgUrls?.let {
                            mPhotoList.addAll(it)
                            mPhotoAdapter?.update()
                        }
                    }
                }
            }

            override fun fail(reason: String?) {
                ToastUtils.showShort(reason)
            }

        })
    }
    /**
     * Closes this screen when an AddDiagnosticsEvent is posted; the handler is delivered on the
     * main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: AddDiagnosticsEvent) {
        finish()
    }

    /**
     * Fetches the same inquiry detail as initCallback but uses only the diagnosis id, status,
     * hasRecipe and authorized fields.
     */
    fun prescriptionPermission(){
        UserApi.inquiryDetail(mLastModel?.id!!,object : XCallBack {
            override fun success(result: String, msg: String?) {
                LogUtils.e(result)
                var model = GsonUtils.getGson().fromJson(result, InquiryDetailModel::class.java)
                var str_diagnosis = ""
                mDiagnosisId = model?.data?.patientDiagnosticResultId ?: ""

                // For status 1, 3 or 31 the button can add or edit. No diagnosis id gives add (2).
                // An id with hasRecipe not true gives edit (1). An id with hasRecipe true gives
                // view (0).
                when {
                    model?.data?.status==1||model?.data?.status==3||model?.data?.status==31-> {
                        if ( ObjectUtils.isEmpty(model.data.patientDiagnosticResultId)) {
                            str_diagnosis="添加诊断"
                            mDiagnosisType=2
                        }else{
                            if(model?.data?.hasRecipe!=true){
                                str_diagnosis="编辑诊断"
                                mDiagnosisType=1
                            }else{
                                str_diagnosis="查看诊断"
                                mDiagnosisType=0
                            }
                        }
                    }
                    // For any other status, an existing diagnosis can only be viewed.
                    ObjectUtils.isNotEmpty(model.data?.patientDiagnosticResultId)->{
                        //诊断
                        str_diagnosis="查看诊断"
                        mDiagnosisType=0
                    }
                    else->{
                        // No diagnosis and another status hides the button and leaves
                        // mDiagnosisType at its previous value. No branch here sets it visible
                        // again, and the label below is set to an empty text.
                        findViewById<TextView>(R.id.tvDiagnosis).visibility = View.GONE
                    }
                }
                findViewById<TextView>(R.id.tvDiagnosis).text = str_diagnosis
                // authorized is compared as a string. Only "0" hides inspection and prescription
                // history. Any other value, null included, shows both.
                if("0"==model.data.authorized){
                    findViewById<TextView>(R.id.tvInspection).visibility=View.GONE
                    findViewById<TextView>(R.id.tv_history_prescribe).visibility=View.GONE
                }else{
                    findViewById<TextView>(R.id.tvInspection).visibility=View.VISIBLE
                    findViewById<TextView>(R.id.tv_history_prescribe).visibility=View.VISIBLE
                }
            }


            override fun fail(reason: String?) {
                ToastUtils.showShort(reason)
            }
        })

    }
}
