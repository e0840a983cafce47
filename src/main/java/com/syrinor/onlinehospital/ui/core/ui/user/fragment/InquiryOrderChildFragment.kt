/*
 * Shows a paged list of inquiry orders for one order type, loaded through UserApi.orderFeeds.
 * newInstance stores the arguments, getActionData reads them back, and initUI binds an
 * InquiryOrderAdapter over mOrderList. initCallback wires pull-to-refresh and load-more to
 * getFeeds, with mCurrent as the page number sent to the server. Responses replace the list on
 * refresh and append to it on load-more, and a RefreshInquiryOrderChildEvent reloads from page 1.
 */
package com.syrinor.onlinehospital.ui.core.ui.user.fragment

import android.os.Bundle
import android.view.View
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ObjectUtils
import com.blankj.utilcode.util.ToastUtils
import com.syrinor.onlinehospital.R
import com.syrinor.onlinehospital.base.BaseFragment
import com.syrinor.onlinehospital.base.callback.XCallBack
import com.syrinor.onlinehospital.base.view.FeedsView
import com.syrinor.onlinehospital.ui.core.ui.user.adapter.InquiryOrderAdapter
import com.syrinor.onlinehospital.ui.core.ui.user.api.UserApi
import com.syrinor.onlinehospital.ui.core.ui.user.event.RefreshInquiryOrderChildEvent
import com.syrinor.onlinehospital.ui.core.ui.user.model.InquiryOrderModel
import com.syrinor.onlinehospital.ui.core.ui.user.model.InquiryOrderRecordsItem
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 问诊订单子计界面
 */
class InquiryOrderChildFragment : BaseFragment() {
    companion object {
        const val KEY_TYPE = "KEY_TYPE"
        const val KEY_ID = "KEY_ID"
        const val KEY_IS_DOCTOR = "KEY_IS_DOCTOR"

        /**
         * Packs type, id and isDoctor into the arguments bundle under the KEY_ constants, which
         * getActionData reads back.
         */
        fun newInstance(type: Int, id: String, isDoctor: Boolean) =
            InquiryOrderChildFragment().apply {
                arguments = Bundle().apply {
                    putInt(KEY_TYPE, type)
                    putString(KEY_ID, id)
                    putBoolean(KEY_IS_DOCTOR, isDoctor)
                }
            }
    }

    override fun contentLayoutID() = R.layout.fragment_feeds
    var mType = 0
    var mIsDoctor = false
    internal var mOrderAdapter: InquiryOrderAdapter? = null
    val mOrderList = arrayListOf<InquiryOrderRecordsItem>()
    var mLastID = ""
    /**
     * Page number sent with each request; it starts at 1 and is set back to 1 before every full
     * refresh.
     */
    var mCurrent = 1
    /**
     * For type and isDoctor, only a null arguments bundle throws, because getInt and getBoolean
     * return 0 and false for a missing key; a missing KEY_ID string also throws.
     */
    override fun getActionData(arguments: Bundle?) {
        mType = arguments?.getInt(KEY_TYPE) ?: throw NullPointerException()
        mLastID = arguments?.getString(KEY_ID) ?: throw NullPointerException()
        mIsDoctor = arguments?.getBoolean(KEY_IS_DOCTOR) ?: throw NullPointerException()
    }

    override fun initUI(savedInstanceState: Bundle?, view: View?, isload: Boolean) {
        // Needs an attached context; the adapter is built over mOrderList, the list object that
        // getFeeds fills.
        mOrderAdapter =
            InquiryOrderAdapter(context ?: throw NullPointerException(), mOrderList, mType)
        requireView().findViewById<FeedsView>(R.id.fvFeeds).setAdapter(mOrderAdapter)
    }

    override fun initCallback() {
        // Refresh resets to page 1 and load-more moves to the next page before calling getFeeds;
        // the closing autoRefresh starts the first load.
        requireView().findViewById<SmartRefreshLayout>(R.id.srlRefresh).setOnRefreshListener {
            mCurrent = 1
            getFeeds(true)
        }.setOnLoadMoreListener {
            mCurrent++
            getFeeds(false)
        }.autoRefresh()
    }

    fun getFeeds(refresh: Boolean) {
        UserApi.orderFeeds(mType, mLastID, mCurrent, mIsDoctor, object : XCallBack {
            override fun success(result: String, msg: String?) {
                val model = GsonUtils.fromJson(result, InquiryOrderModel::class.java)
                // Clearing only on refresh lets load-more append the next page to the rows already
                // shown.
                if (refresh) {
                    mOrderList.clear()
                }
                // An empty or missing records list adds nothing, but the adapter is still updated
                // and both loading indicators are stopped.
                if (ObjectUtils.isNotEmpty(model.data.records)) {
                    mOrderList.addAll(model.data.records ?: throw NullPointerException())
                }
                mOrderAdapter?.updateWithEmpty()
                // the view may already be gone when the response arrives
                view?.findViewById<SmartRefreshLayout>(R.id.srlRefresh)
                    ?.finishRefresh()?.finishLoadMore()
            }

            override fun fail(reason: String?) {
                // Undoes the increment from load-more so the next pull asks for the same page
                // again, for example a failed page 3 leaves mCurrent at 2; the guard keeps it from
                // dropping below 1.
                if (!refresh && mCurrent > 1) {
                    mCurrent--
                }
                ToastUtils.showShort(reason)
                view?.findViewById<SmartRefreshLayout>(R.id.srlRefresh)?.finishRefresh()
                    ?.finishLoadMore()
            }

        })
    }

    /**
     * Resets paging to 1 and reloads the first page, as a pull-to-refresh does; the handler runs
     * on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: RefreshInquiryOrderChildEvent) {
        mCurrent = 1
        getFeeds(true)
    }

}
