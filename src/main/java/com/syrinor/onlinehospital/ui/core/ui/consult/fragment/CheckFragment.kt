/*
 * Shows a paged list of check records for the visit id passed in the arguments. initUI binds
 * CheckAdapter to mCheckList. initCallback wires pull-to-refresh and load-more, and autoRefresh
 * starts the first load. Each load calls ConsultApi.check with mLastID and mCurrent. On success it
 * clears the list (refresh only), appends the records and redraws. On failure it shows a toast and
 * rolls the page back. mLastID must be set by getActionData before any load.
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
import com.syrinor.onlinehospital.ui.core.ui.consult.adapter.CheckAdapter
import com.syrinor.onlinehospital.ui.core.ui.consult.api.ConsultApi
import com.syrinor.onlinehospital.ui.core.ui.consult.model.CheckListModel
import com.syrinor.onlinehospital.ui.core.ui.consult.model.CheckListRecordsItem
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

/**
 * 患者检查列表
 */
class CheckFragment : BaseFragment() {

    companion object {
        const val KEY_ID = "KEY_ID"

        /**
         * @param id 就诊id
         */
        fun newInstance(id: String): CheckFragment {
            val fragment = CheckFragment();
            val bundle = Bundle();
            bundle.putString(KEY_ID, id);
            fragment.arguments = bundle;
            return fragment;
        }
    }

    override fun contentLayoutID(): Int {
        return R.layout.fragment_feeds;
    }

    var mLastID: String = ""
    override fun getActionData(arguments: Bundle?) {
        // Missing arguments or a missing KEY_ID throw here, so the fragment must be built with
        // newInstance.
        mLastID = arguments?.getString(KEY_ID) ?: throw NullPointerException()

    }

    /**
     * 试验记录
     */
    internal var mCheckAdapter: CheckAdapter? = null
    /**
     * The adapter holds this same list instance. getFeeds changes it in place and then calls
     * updateWithEmpty to redraw.
     */
    var mCheckList = ArrayList<CheckListRecordsItem>()

    override fun initUI(
        savedInstanceState: Bundle?,
        view: View?,
        isload: Boolean
    ) {
        val context = context ?: throw NullPointerException()
        mCheckAdapter = CheckAdapter(context, mCheckList)
        requireView().findViewById<FeedsView>(R.id.fvFeeds).setAdapter(mCheckAdapter)

    }

    override fun initCallback() {

        requireView().findViewById<SmartRefreshLayout>(R.id.srlRefresh)
            .setOnRefreshListener(object : OnRefreshListener {
                override fun onRefresh(refreshLayout: RefreshLayout) {
                    // A refresh restarts at page 1. Its success branch clears the list before
                    // adding, so old rows are replaced.
                    mCurrent = 1
                    getFeeds(true)
                }

            }).setOnLoadMoreListener(object : OnLoadMoreListener {
                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    // The page is advanced before the request is sent. fail() undoes this if the
                    // request fails.
                    mCurrent++
                    getFeeds(false)
                }
            }).autoRefresh()
    }

    /**
     * 1-based page number, shared by both listeners and both callback branches.
     */
    var mCurrent = 1
    fun getFeeds(refresh: Boolean) {
        ConsultApi.check(mLastID, mCurrent, object : XCallBack {

            override fun success(result: String, msg: String?) {
                val model = GsonUtils.fromJson(result, CheckListModel::class.java)
                if (refresh) {
                    mCheckList.clear()
                }
                // A null records field throws inside the callback. An empty list adds nothing but
                // still redraws, so the adapter can show its empty state.
                val records = model.data.records ?: throw NullPointerException()
                mCheckList.addAll(records);
                mCheckAdapter?.updateWithEmpty();
                // Both finish calls run whichever action started the load, so any active indicator
                // stops. The ?. chain skips this once the view is gone.
                view?.findViewById<SmartRefreshLayout>(R.id.srlRefresh)?.finishRefresh()
                    ?.finishLoadMore();
            }

            override fun fail(reason: String?) {
                ToastUtils.showShort(reason);
                // Rolls back only a load-more. For example, if a load-more moved mCurrent from 2
                // to 3 and the request failed, it returns to 2, and the next load-more asks for
                // page 3 again. A failed refresh leaves it at 1.
                if (!refresh && mCurrent > 1) {
                    mCurrent--
                }
                view?.findViewById<SmartRefreshLayout>(R.id.srlRefresh)?.finishRefresh()
                    ?.finishLoadMore();
            }
        })
    }

}
