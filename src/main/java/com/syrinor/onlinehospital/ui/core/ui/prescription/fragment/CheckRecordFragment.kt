/*
 * Shows a paged list of audited prescription history records and opens a detail screen when one is
 * tapped. getData asks PrescriptionApi.getHistoryAuditRecipe for page mCurrent and writes the
 * records into mPrescriptionList, which the adapter is built over. Pull-to-refresh and
 * WaitCheckRefreshEvent both reset to page 1 and replace the list. Load-more first raises mCurrent
 * and then lowers it again if the request fails, so the counter keeps matching the last page that
 * loaded.
 */
package com.syrinor.onlinehospital.ui.core.ui.prescription.fragment

import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment

import com.blankj.utilcode.util.ObjectUtils
import com.blankj.utilcode.util.ToastUtils
import com.syrinor.onlinehospital.R
import com.syrinor.onlinehospital.base.BaseFragment
import com.syrinor.onlinehospital.base.XHttpCallBack
import com.syrinor.onlinehospital.base.adapter.BaseRecyclerAdapter
import com.syrinor.onlinehospital.base.view.FeedsView
import com.syrinor.onlinehospital.ui.common.ui.DruggistPrescriptionDetailActivity
import com.syrinor.onlinehospital.ui.core.ui.prescription.adapter.PrecriptionAdapter
import com.syrinor.onlinehospital.ui.core.ui.prescription.api.PrescriptionApi
import com.syrinor.onlinehospital.ui.core.ui.prescription.event.WaitCheckRefreshEvent
import com.syrinor.onlinehospital.ui.core.ui.prescription.model.PrescriptionListModel
import com.syrinor.onlinehospital.ui.core.ui.prescription.model.PrescriptionListRecordsItem
import com.scwang.smartrefresh.layout.SmartRefreshLayout

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CheckRecordFragment : BaseFragment() {

    companion object {
        fun newInstance(): Fragment = CheckRecordFragment()
    }

    override fun contentLayoutID() = R.layout.fragment_check_record

    /**
     * Built in initUI over mPrescriptionList; getData changes that list and then calls
     * updateWithEmpty to redraw it.
     */
    internal var mPrescriptionAdapter: PrecriptionAdapter? = null

    var mPrescriptionList = arrayListOf<PrescriptionListRecordsItem>()
    /**
     * One-based page number sent with each request. For example, after two load-mores it is 3, and
     * if the next load-more fails it goes to 4 and then back to 3.
     */
    var mCurrent = 1

    override fun getActionData(arguments: Bundle?) {

    }

    override fun initUI(savedInstanceState: Bundle?, view: View?, isload: Boolean) {
        mPrescriptionAdapter = PrecriptionAdapter(view!!.context, mPrescriptionList)
        d<FeedsView>(R.id.fvFeeds)!!.setAdapter(mPrescriptionAdapter)
        mPrescriptionAdapter!!.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClick<PrescriptionListRecordsItem> {
            override fun itemClick(position: Int, t: PrescriptionListRecordsItem) {
                // Null or empty patientId is passed on as "" rather than null.
                val pName = if (ObjectUtils.isNotEmpty(t.patientId)) {
                    t.patientId
                } else {
                    ""
                }

                // If the fragment has no activity at click time, the tap does nothing.
                activity?.let {
                    DruggistPrescriptionDetailActivity.actionStart(it, false, 0, t.id, pName,
                        t.patientInquiryId, null, t.canApplyRefund, t.payOrderId)
                }
            }
        })
    }

    override fun initCallback() {
        // Setting mCurrent before the call matters because getData reads the field instead of
        // taking a page argument.
        d<SmartRefreshLayout>(R.id.srlRefresh)!!.setOnRefreshListener {
            this.mCurrent = 1
            getData(true)
        }.setOnLoadMoreListener {
            this.mCurrent++
            getData(false)
        }.autoRefresh()
    }

    /**
     * Runs on the main thread, so it can change the list and views directly; it behaves like a
     * pull-to-refresh.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: WaitCheckRefreshEvent) {
        mCurrent = 1
        getData(true)
    }

    fun getData(refresh: Boolean) {

        PrescriptionApi.getHistoryAuditRecipe(mCurrent, object : XHttpCallBack<PrescriptionListModel>() {
            override fun onSuccess(result: PrescriptionListModel?) {
                //数据刷新
                if (refresh) {
                    // The list is cleared before the success flag is checked, so a refresh that
                    // returns success = false leaves the list empty.
                    mPrescriptionList.clear()
                }
                // Assumes a non-null result. On a success response, data.records must also be
                // non-null.
                if(result!!.success){
                    mPrescriptionList.addAll(result.data.records!!)
                    mPrescriptionAdapter?.updateWithEmpty()
                    d<SmartRefreshLayout>(R.id.srlRefresh)?.finishRefresh()?.finishLoadMore()
                }else{
                    ToastUtils.showShort(result.msg)
                    if (!refresh) {
                        // Undoes the increment made by the load-more listener, so a retry asks for
                        // the same page again.
                        mCurrent--
                    }
                    d<FeedsView>(R.id.fvFeeds)?.setError()
                    d<SmartRefreshLayout>(R.id.srlRefresh)?.finishRefresh()?.finishLoadMore()
                }


            }

            // A transport failure is handled like a failed response but shows no toast. The list
            // keeps its current contents, even on refresh.
            override fun onFailure(e: Throwable?) {
                if (!refresh) {
                    mCurrent--
                }
                d<FeedsView>(R.id.fvFeeds)?.setError()
                d<SmartRefreshLayout>(R.id.srlRefresh)?.finishRefresh()?.finishLoadMore()
            }
        })

    }
}
