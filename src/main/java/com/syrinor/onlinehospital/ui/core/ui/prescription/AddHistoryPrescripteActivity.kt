/*
 * Shows one patient's past prescriptions, loaded page by page, and copies the one the user picks.
 * actionStart puts the patient id and recipe type into the Intent, and getIntentData reads them
 * back. initUI binds the adapter to mPrescriptionList, and initCallback starts the first load. The
 * adapter and getData share that same list object, so getData changes it in place and then tells
 * the adapter to redraw. When the user confirms, the checked record is copied for this patient,
 * each returned item is posted as a RefreshPrescription event, and the screen closes.
 */
package com.syrinor.onlinehospital.ui.core.ui.prescription

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ObjectUtils
import com.blankj.utilcode.util.ToastUtils
import com.syrinor.onlinehospital.R
import com.syrinor.onlinehospital.base.ApiResponseBase
import com.syrinor.onlinehospital.base.BaseActivity
import com.syrinor.onlinehospital.base.XHttpCallBack
import com.syrinor.onlinehospital.base.view.ApiListResponseBase
import com.syrinor.onlinehospital.ui.core.ui.prescription.adapter.AddHistoryPrescripteAdapter
import com.syrinor.onlinehospital.ui.core.ui.prescription.api.PrescriptionApi
import com.syrinor.onlinehospital.ui.core.ui.prescription.model.CopyRecipe
import com.syrinor.onlinehospital.ui.core.ui.prescription.model.PrescriptionListRecordsItem
import com.syrinor.onlinehospital.util.EventUtil
import kotlinx.android.synthetic.main.activity_history_prescribe.*

/**
 * 选择历史处方页面
 */
class AddHistoryPrescripteActivity : BaseActivity() {
    // Holds the user's choice as checkedPosition and checkedData, where checkedPosition is -1 when
    // nothing is picked.
    var mPrescriptionAdapter: AddHistoryPrescripteAdapter? = null
    // The next page to request. It goes back to 1 on refresh and goes up by one after each
    // successful page, so after a refresh loads page 1 it is 2 and the next load-more asks for
    // page 2.
    var mCurrent = 1
    var mPatientId: String = ""
    // Stays -1 until getIntentData runs. If the extra is missing there, getInt returns 0 instead.
    var mRecipeType = -1
    var mPrescriptionList = ArrayList<PrescriptionListRecordsItem>()

    companion object{
        const val KEY_PATIENT_ID = "KEY_PATIENT_ID"
        const val KEY_RECIPE_TYPE = "KEY_RECIPE_TYPE"
        const val TYPE_XIYAO = 1 //西药
        const val TYPE_ZHONGYAO = 2 //中药
        // recipeType is expected to be TYPE_XIYAO or TYPE_ZHONGYAO, and it is passed unchanged to
        // the list query.
        fun actionStart(context: Context, patientItemId: String, recipeType: Int) {
            val starter = Intent(context, AddHistoryPrescripteActivity::class.java)
            starter.putExtra(KEY_PATIENT_ID, patientItemId)
            starter.putExtra(KEY_RECIPE_TYPE, recipeType)
            context.startActivity(starter)
        }

    }

    override fun contentLayoutID(): Int {
        return R.layout.activity_history_prescribe
    }

    override fun getIntentData(extras: Bundle?) {
        // The Bundle must be non-null here. A missing patient id becomes an empty string.
        mPatientId = extras!!.getString(KEY_PATIENT_ID, "")
        mRecipeType = extras.getInt(KEY_RECIPE_TYPE)
    }

    override fun initUI() {
        SetShowLeftTextClick("选择历史处方")
        mPrescriptionAdapter = AddHistoryPrescripteAdapter(this, mPrescriptionList)
        fvFeeds.setAdapter(mPrescriptionAdapter)
        SetShowRightTextClick("确定")
        rightClick!!.setOnClickListener{
            if (mPrescriptionAdapter!!.checkedPosition!=-1){
                showLoading()
                LogUtils.e(mPrescriptionAdapter!!.checkedData)
                // The loading indicator shown just before this call is dismissed in both
                // callbacks.
                PrescriptionApi.copyRecipe(mPrescriptionAdapter!!.checkedData!!.id,mPatientId,object :
                    XHttpCallBack<ApiResponseBase<CopyRecipe>>(){
                    override fun onSuccess(result: ApiResponseBase<CopyRecipe>) {
                        dismissLoading()
                        // Three outcomes: a non-empty errMsg shows a toast and keeps the screen
                        // open; otherwise the items are posted and the screen finishes; an
                        // unsuccessful or empty response shows the server msg.
                        if (result.success && ObjectUtils.isNotEmpty(result.data)){
                            if (ObjectUtils.isNotEmpty(result.data.errMsg)){
                                ToastUtils.showShort(result.data.errMsg)
                            }else{
                                // One event is posted per copied item, each with isEdit = false.
                                for (it in result.data.recipeItemList){
                                    EventUtil.post(EventUtil.RefreshPrescription(isEdit = false, it))
                                }
                                ToastUtils.showShort("添加成功！")
                                finish()
                            }
                        }else{
                            ToastUtils.showShort(result.msg)
                        }

                    }

                    override fun onFailure(e: Throwable) {
                        dismissLoading()
                    }

                })
            }else{
                ToastUtils.showShort("没有选中历史处方！")
            }
        }

    }


    override fun initCallback() {
        // autoRefresh fires the refresh listener, so the first page loads as soon as the screen
        // opens.
        srlRefresh.setOnRefreshListener { getData(true) }
            .setOnLoadMoreListener { getData(false) }
            .autoRefresh()
    }

    fun getData(refresh: Boolean) {
        // Reset before the request so that a pull-to-refresh always asks for page 1.
        if (refresh) mCurrent = 1
        PrescriptionApi.getPageByPatientItem(
            mCurrent,
            mPatientId,
            mRecipeType,
            object : XHttpCallBack<ApiListResponseBase<PrescriptionListRecordsItem>>() {
                override fun onSuccess(result: ApiListResponseBase<PrescriptionListRecordsItem>) {
                    if (result.success) {
                        // The old rows are cleared only after a successful reply, so a failed
                        // refresh leaves the current list on screen.
                        if (refresh){
                            mCurrent = 1
                            mPrescriptionList.clear()
                        }
                        mPrescriptionList.addAll(result.data.records)
                        mPrescriptionAdapter?.updateWithEmpty()
                        // Goes up only on success, so after an unsuccessful response the next
                        // load-more asks for the same page again.
                        mCurrent++
                    }
                    // Ends both indicators whichever gesture started the request, and also when
                    // success is false.
                    srlRefresh?.finishRefresh()?.finishLoadMore()
                }

                override fun onFailure(e: Throwable) {
                    srlRefresh?.finishRefresh()?.finishLoadMore()
                    fvFeeds.setError()
                }

            }

        )

    }
}
