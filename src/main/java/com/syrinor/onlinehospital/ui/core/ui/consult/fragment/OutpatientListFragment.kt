/*
 * Shows a card holder's outpatient treatment history in pages and opens a detail screen when a row
 * is tapped. The card number comes from the arguments set by newInstance, and the refresh layout
 * drives getData for page mCurrent. getData checks the response flag, data presence and the page
 * count before it appends rows to the list the adapter shares. Otherwise it shows an error state
 * on the feed view.
 */
package com.syrinor.onlinehospital.ui.core.ui.consult.fragment

import android.os.Bundle
import android.view.View
import com.blankj.utilcode.util.ObjectUtils
import com.blankj.utilcode.util.ToastUtils
import com.syrinor.onlinehospital.R
import com.syrinor.onlinehospital.base.ApiListBase
import com.syrinor.onlinehospital.base.BaseFragment
import com.syrinor.onlinehospital.base.XHttpCallBack
import com.syrinor.onlinehospital.base.adapter.BaseRecyclerAdapter
import com.syrinor.onlinehospital.base.view.FeedsView
import com.syrinor.onlinehospital.ui.core.ui.consult.OutpatientDetialActivity
import com.syrinor.onlinehospital.ui.core.ui.consult.adapter.MedicalHistoryAdapter
import com.syrinor.onlinehospital.ui.core.ui.consult.api.ConsultApi
import com.syrinor.onlinehospital.ui.core.ui.consult.model.OutpatientList
import com.scwang.smartrefresh.layout.SmartRefreshLayout

class OutpatientListFragment : BaseFragment() {
    /**
     * The adapter holds this same list, so it is only changed in place.
     */
    var mDataList = arrayListOf<OutpatientList>()
    internal var mAdapter: MedicalHistoryAdapter? = null
    var mCurrent = 1
    /**
     * This is sent with every page request and passed to the detail screen.
     */
    var mCardNum = ""

    companion object {
        const val KEY_ID = "KEY_ID"
        fun newInstance(cardNum: String): OutpatientListFragment {
            val fragment = OutpatientListFragment()
            val bundle = Bundle()
            bundle.putString(KEY_ID, cardNum)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun contentLayoutID(): Int = R.layout.fragment_outpatient_list
    override fun getActionData(arguments: Bundle?) {
        // With no arguments mCardNum stays empty. An arguments bundle without the key throws.
        arguments?.let {
            mCardNum = it.getString(KEY_ID) ?: throw NullPointerException()
        }
    }

    override fun initUI(savedInstanceState: Bundle?, view: View?, isload: Boolean) {
        mAdapter = MedicalHistoryAdapter(
            view?.context ?: throw NullPointerException(),
            mDataList
        )
        requireView().findViewById<FeedsView>(R.id.fvFeeds).setAdapter(mAdapter)
        // A tap opens the detail screen with the row's treatmentId and id plus the card number.
        mAdapter!!.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClick<OutpatientList> {
            override fun itemClick(position: Int, t: OutpatientList) {
                OutpatientDetialActivity.actionStart(view.context, t.treatmentId, t.id,mCardNum)
            }
        })
    }

    override fun initCallback() {
        requireView().findViewById<SmartRefreshLayout>(R.id.srlRefresh).setOnRefreshListener {
            // Refresh restarts at page 1. Load-more raises mCurrent before the request, and it
            // is lowered again if the request fails or returns an error.
            mCurrent = 1
            getData(true)
        }.setOnLoadMoreListener {
            mCurrent += 1
            getData(false)
        }.autoRefresh()
    }

    fun getData(refresh: Boolean) {
        ConsultApi.getMedicalTreatmentHistoryByOutpatient(
            mCardNum,
            mCurrent,
            object : XHttpCallBack<ApiListBase<OutpatientList>>() {
                override fun onSuccess(result: ApiListBase<OutpatientList>?) {
                    // A response that arrives after the view is gone returns here, before the
                    // list, indicators or page number are changed.
                    if (this@OutpatientListFragment.view == null) return
                    // The clear happens before the result is checked. A refresh whose response is
                    // unsuccessful or empty therefore leaves the list empty.
                    if (refresh) mDataList.clear()
                    requireView().findViewById<SmartRefreshLayout>(R.id.srlRefresh)?.apply {
                        finishRefresh()
                        finishLoadMore()
                    }
                    if (result!!.success && ObjectUtils.isNotEmpty(result.data)) {
                        if (ObjectUtils.isNotEmpty(result.data.list)) {
                            // Rows are added only while the requested page is within the reported
                            // page count. For example, with pages = 3 and mCurrent = 4 nothing is
                            // appended and mCurrent stays 4.
                            if (result.data.pages >= mCurrent) {
                                mDataList.addAll(result.data.list ?: throw NullPointerException())
                                mAdapter?.updateWithEmpty()
                            } else {
                                requireView().findViewById<SmartRefreshLayout>(R.id.srlRefresh)
                                    .apply {
                                        finishRefresh()
                                        finishLoadMore()
                                    }
                            }
                        } else {
                            // A successful response with an empty list shows this message on the
                            // feed view instead of rows.
                            requireView().findViewById<FeedsView>(R.id.fvFeeds).setError("暂无数据")
                        }
                    } else {
                        // This branch runs when the response is unsuccessful or carries no data. A
                        // load-more page is rolled back, the server message is shown as a toast,
                        // and the feed switches to its error state.
                        if (!refresh) mCurrent -= 1
                        ToastUtils.showShort(result.msg)
                        requireView().findViewById<FeedsView>(R.id.fvFeeds).setError()
                    }

                }

                override fun onFailure(e: Throwable?) {
                    // The page rollback runs before the view check. This keeps mCurrent in step
                    // even when the view is already gone and the rest of the method is skipped.
                    if (!refresh) mCurrent -= 1
                    if (this@OutpatientListFragment.view == null) return
                    requireView().findViewById<SmartRefreshLayout>(R.id.srlRefresh)?.apply {
                        finishRefresh()
                        finishLoadMore()
                    }
                    requireView().findViewById<FeedsView>(R.id.fvFeeds).setError()
                }

            })
    }
}
