/*
 * Shows the prescriptions attached to one inquiry order that is passed in through the intent, and
 * can offer a menu for writing a new Western or Chinese medicine prescription. getIntentData reads
 * the extras, and initUI then builds an adapter over the shared mPrescriptionList and hands it
 * mLastModel, so the extras must already have been read. initCallback connects pull-to-refresh and
 * load-more to getHistory, and autoRefresh triggers the first load. Each successful getHistory
 * replaces the list and decides whether the right-hand menu icon is shown. A
 * RefreshPrescriptionDetail message event reloads the list.
 */
package com.syrinor.onlinehospital.ui.core.ui.consult

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.appcompat.widget.AppCompatImageView

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ObjectUtils
import com.syrinor.onlinehospital.Global
import com.syrinor.onlinehospital.R
import com.syrinor.onlinehospital.base.ApiResponseBase
import com.syrinor.onlinehospital.base.BaseActivity
import com.syrinor.onlinehospital.base.XHttpCallBack
import com.syrinor.onlinehospital.base.adapter.BaseRecyclerAdapter
import com.syrinor.onlinehospital.base.event.MessageEvent
import com.syrinor.onlinehospital.base.view.FeedsView
import com.syrinor.onlinehospital.ui.core.ui.consult.model.PrescribeListModel
import com.syrinor.onlinehospital.ui.core.ui.prescription.EditPrescriptionActivity
import com.syrinor.onlinehospital.ui.core.ui.prescription.adapter.PrecriptionChildAdapter
import com.syrinor.onlinehospital.ui.core.ui.prescription.api.PrescriptionApi
import com.syrinor.onlinehospital.ui.core.ui.prescription.model.PrescriptionListRecordsItem
import com.syrinor.onlinehospital.ui.core.ui.user.model.InquiryOrderRecordsItem
import com.syrinor.onlinehospital.util.EventUtil
import com.syrinor.onlinehospital.view.ListPopWindow
import com.scwang.smartrefresh.layout.SmartRefreshLayout

class PrescribeListActivity : BaseActivity() {
    override fun contentLayoutID(): Int =
            R.layout.activity_prescribe_list

    companion object {
        /**
         * These keys are shared by both actionStart overloads and getIntentData. Only the
         * four-argument overload writes the two diagnosis keys.
         */
        const val KEY_LAST = "KEY_LAST"
        const val KEY_DIAGNOSIS_TYPE = "KEY_DIAGNOSIS_TYPE"
        const val KEY_DIAGNOSIS_ID = "KEY_DIAGNOSIS_ID"

        /**
         * Starts the screen without any diagnosis extras, so mDiagnosisId stays empty and
         * getHistory never shows the prescribe menu.
         */
        fun actionStart(context: Context, lastModel: InquiryOrderRecordsItem?) {
            val intent = Intent(context, PrescribeListActivity::class.java)
            intent.putExtra(KEY_LAST, lastModel)
            context.startActivity(intent)
        }

        fun actionStart(context: Context, lastModel: InquiryOrderRecordsItem?,
                        diagnosisType: Int, diagnosisId: String) {
            val intent = Intent(context, PrescribeListActivity::class.java)
            intent.putExtra(KEY_LAST, lastModel)
            intent.putExtra(KEY_DIAGNOSIS_TYPE, diagnosisType)
            intent.putExtra(KEY_DIAGNOSIS_ID, diagnosisId)
            context.startActivity(intent)
        }
    }

    var mLastModel: InquiryOrderRecordsItem? = null // 传过来的信息拿一下方便发送处方的时候使用
    internal var mPrescriptionAdapter: PrecriptionChildAdapter? = null
    /**
     * The adapter holds this same list instance, so getHistory changes its contents in place
     * instead of assigning a new list.
     */
    var mPrescriptionList = ArrayList<PrescriptionListRecordsItem>()
    var mCurrent = 1
    var mDiagnosisType = -1
    var mDiagnosisId = ""

    override fun getIntentData(extras: Bundle?) {
        // A KEY_LAST entry is required here: if the extras bundle or that entry is missing, the !!
        // throws.
        mLastModel = extras?.getSerializable(KEY_LAST)!! as InquiryOrderRecordsItem
        // getInt returns 0 when the key is absent, so the two-argument start sets mDiagnosisType
        // to 0 rather than keeping the -1 default.
        mDiagnosisType = extras.getInt(KEY_DIAGNOSIS_TYPE)
        mDiagnosisId = extras.getString(KEY_DIAGNOSIS_ID) ?: ""
    }

    override fun initUI() {
        bindTitle("")
        this.SetShowLeftTextClick("处方列表")
        mMenuTitleList.add("开西药处方")
        mMenuTitleList.add("开中药处方")
        mPrescriptionAdapter = PrecriptionChildAdapter(this, mPrescriptionList)
        mPrescriptionAdapter!!.setLastModel(mLastModel)
        findViewById<FeedsView>(R.id.fvFeeds).setAdapter(mPrescriptionAdapter)
    }

    /**
     * These are the popup labels. itemClick compares the chosen text against these exact strings,
     * so if a label changes, it must change in both places.
     */
    var mMenuTitleList = ArrayList<String>()

    override fun initCallback() {

        // Both gestures call getHistory. autoRefresh starts the first load as soon as the
        // listeners are attached.
        findViewById<SmartRefreshLayout>(R.id.srlRefresh).setOnRefreshListener {
            getHistory(true)
        }.setOnLoadMoreListener {
            getHistory(false)
        }.autoRefresh()
    }

    fun getHistory(refresh: Boolean) {
        // Loads every prescription for the inquiry id, so mLastModel must not be null when this
        // runs.
        PrescriptionApi.getByInquiryId(mLastModel!!.id, object : XHttpCallBack<ApiResponseBase<PrescribeListModel>>() {
            override fun onSuccess(t: ApiResponseBase<PrescribeListModel>?) {
                if (t == null) {
                    throw NullPointerException()
                }
                if (t.success) {
                    LogUtils.e("in onSuccess")
                    // Each response replaces the whole list, so load-more fetches the same full
                    // set again instead of appending another page.
                    mPrescriptionList.clear()
                    mPrescriptionList.addAll(t.data.recipeList!!)
                    mPrescriptionAdapter?.updateWithEmpty()
                    // Finishes both the refresh and load-more indicators, because either gesture
                    // may have started this request.
                    findViewById<SmartRefreshLayout>(R.id.srlRefresh)?.finishRefresh()?.finishLoadMore()
                    // 满足条件时才显示开处方菜单
                    if (t.data.canPrescribeApp == 1 && ObjectUtils.isNotEmpty(mDiagnosisId)) {
                        findViewById<AppCompatImageView>(R.id.base_right_iv1).setImageResource(R.mipmap.more)
                        // The click listener is set again after every successful load. Each tap
                        // builds a new popup from mMenuTitleList.
                        findViewById<AppCompatImageView>(R.id.base_right_iv1).setOnClickListener {
                            // 弹出选择popWindow
                            val listPop =  ListPopWindow(it.context)
                            listPop.setData(mMenuTitleList)
                            listPop.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClick<String> {
                                override fun itemClick(position: Int, text: String) {
                                    // The Western entry passes true as the last argument and the
                                    // Chinese entry passes false. Both pass mLastModel's
                                    // patientId, id and itemId, and each of these must be non-null
                                    // or the !! throws.
                                    if ("开西药处方" == text) {
                                        if ("1" == Global.userInfo!!.cfgs.caUsed) {
                                            EditPrescriptionActivity.actionStart(it.context, mLastModel?.patientId!!, mLastModel?.id!!, mLastModel?.itemId!!, true)
                                        } else {
                                            // 传入：1.最近一纪录患者信息id 2.最近一条记录咨询信息id 3.诊断的itemId
                                            EditPrescriptionActivity.actionStart(it.context, mLastModel?.patientId!!, mLastModel?.id!!, mLastModel?.itemId!!, true)
                                        }
                                    } else if ("开中药处方" == text) {
                                        if ("1" == Global.userInfo!!.cfgs.caUsed) {
                                            EditPrescriptionActivity.actionStart(it.context, mLastModel?.patientId!!, mLastModel?.id!!, mLastModel?.itemId!!, false)
                                        } else {
                                            EditPrescriptionActivity.actionStart(it.context, mLastModel?.patientId!!, mLastModel?.id!!, mLastModel?.itemId!!, false)
                                        }
                                    }
                                    // The popup closes after any selection, including text that
                                    // matches neither label.
                                    listPop.dismiss()
                                }
                            })
                            // Shows the popup as a drop-down anchored on the tapped icon.
                            listPop.showAsDropDownChuFang(it)
                        }
                    } else {
                        // Hides the right-hand view when either condition fails. For example,
                        // canPrescribeApp 0 hides it even when a diagnosis id was passed.
                        rightClick!!.visibility = View.INVISIBLE
                    }
                } else {
                    findViewById<SmartRefreshLayout>(R.id.srlRefresh)?.finishRefresh()?.finishLoadMore()
                    // When the response reports success false, the error page is shown and the
                    // current list is left unchanged.
                    findViewById<FeedsView>(R.id.fvFeeds).setError() // 显示错误页面
                }
            }

            override fun onFailure(e: Throwable?) {
                LogUtils.e("in onFailure")
                findViewById<SmartRefreshLayout>(R.id.srlRefresh)?.finishRefresh()?.finishLoadMore()
                // A network failure ends both indicators and shows the same error page as a failed
                // response.
                findViewById<FeedsView>(R.id.fvFeeds).setError() // 显示错误页面
            }

        })
    }

    /**
     * Reloads the list when RefreshPrescriptionDetail is posted. Every other event is handled only
     * by the base class.
     */
    override fun onMessageEvent(event: MessageEvent) {
        super.onMessageEvent(event)

        if (event is EventUtil.RefreshPrescriptionDetail) {
            getHistory(false)
        }
    }
}
