/*
 * Shows a paged list of inspection records for the id passed in the fragment arguments, inside a
 * pull-to-refresh layout. newInstance stores the id, getActionData reads it back, initUI binds an
 * adapter to mInspectionList, and initCallback wires refresh and load-more and then starts a
 * refresh. Each refresh or load-more calls getFeeds for page mCurrent, which replaces or extends
 * the shared list and ends the loading indicators.
 */
package com.syrinor.onlinehospital.ui.core.ui.consult.fragment

import android.os.Bundle
import android.view.View
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ToastUtils
import com.syrinor.onlinehospital.R
import com.syrinor.onlinehospital.base.BaseFragment
import com.syrinor.onlinehospital.base.callback.XCallBack
import com.syrinor.onlinehospital.base.view.FeedsView
import com.syrinor.onlinehospital.ui.core.ui.consult.adapter.InspectionAdapter
import com.syrinor.onlinehospital.ui.core.ui.consult.api.ConsultApi
import com.syrinor.onlinehospital.ui.core.ui.consult.model.InspectionListModel
import com.syrinor.onlinehospital.ui.core.ui.consult.model.InspectionListRecordsItem
import com.scwang.smartrefresh.layout.SmartRefreshLayout

class InspectionFragment : BaseFragment() {
    companion object {
        const val KEY_ID = "KEY_ID"

        fun newInstance(id: String): InspectionFragment {
            val fragment = InspectionFragment()
            val bundle = Bundle()
            bundle.putString(KEY_ID, id)
            fragment.arguments = bundle
            return fragment
        }
    }

    var mLastID = ""
    internal var mInspectionAdapter: InspectionAdapter? = null
    /**
     * The adapter receives this same list object, so getFeeds changes it in place with clear and
     * addAll. Reassigning it would leave the adapter showing the old rows.
     */
    var mInspectionList = arrayListOf<InspectionListRecordsItem>()
    /**
     * Refresh resets the page to 1 and load-more raises it before the request. A failed load-more
     * lowers it again, so at page 3 a failed load-more asks for page 4 and returns to 3.
     */
    var mCurrent = 1
    override fun contentLayoutID(): Int = R.layout.fragment_feeds

    override fun getActionData(arguments: Bundle?) {
        // Throws when the argument is missing, so the fragment must be created with newInstance.
        mLastID = arguments?.getString(KEY_ID) ?: throw NullPointerException()
    }

    override fun initUI(savedInstanceState: Bundle?, view: View?, isload: Boolean) {
        mInspectionAdapter = InspectionAdapter(
            context ?: throw NullPointerException(),
            mInspectionList
        )
        requireView().findViewById<FeedsView>(R.id.fvFeeds).setAdapter(mInspectionAdapter)


    }

    override fun initCallback() {
        requireView().findViewById<SmartRefreshLayout>(R.id.srlRefresh).setOnRefreshListener {
            mCurrent = 1
            getFeeds(true)
        }.setOnLoadMoreListener {
            mCurrent += 1
            getFeeds(false)
        }.autoRefresh()
    }

    fun getFeeds(refresh: Boolean) {
        ConsultApi.inspection(mLastID, mCurrent, object : XCallBack {
            override fun success(result: String, msg: String?) {
                val model = GsonUtils.fromJson(result, InspectionListModel::class.java)
                // On a refresh the old rows are dropped first, so page 1 replaces them. On
                // load-more the new records are appended to what is already shown.
                if (refresh) mInspectionList.clear()
                mInspectionList.addAll(model.data.records ?: throw NullPointerException())
                mInspectionAdapter?.updateWithEmpty()
                // view is null once the fragment's view is gone, and then the indicators are not
                // touched. Both finish calls run because either action may have started this
                // request.
                view?.findViewById<SmartRefreshLayout>(R.id.srlRefresh)?.apply {
                    finishRefresh()
                    finishLoadMore()
                }

            }

            override fun fail(reason: String?) {
                ToastUtils.showShort(reason)
                // Only load-more changed the page, so only load-more rolls it back.
                if (!refresh) mCurrent -= 1
                view?.findViewById<SmartRefreshLayout>(R.id.srlRefresh)?.apply {
                    finishRefresh()
                    finishLoadMore()
                }

            }

        })
    }

}
