/*
 * Shows one tab of a paged prescription feed, where the tab is chosen by the index stored in the
 * fragment's arguments. getFeeds sends that index and page mCurrent to
 * PrescriptionApi.prescriptionFeeds, parses the JSON string it gets back into
 * PrescriptionListModel, and adds the records to mPrescriptionList. Refresh starts again at page 1
 * and replaces the list; load-more adds the next page and rolls the counter back if the call
 * fails.
 */
package com.syrinor.onlinehospital.ui.core.ui.prescription.fragment

import android.os.Bundle
import android.view.View

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ToastUtils
import com.syrinor.onlinehospital.R
import com.syrinor.onlinehospital.base.BaseFragment
import com.syrinor.onlinehospital.base.callback.XCallBack
import com.syrinor.onlinehospital.base.view.FeedsView
import com.syrinor.onlinehospital.ui.core.ui.prescription.adapter.PrecriptionChildAdapter
import com.syrinor.onlinehospital.ui.core.ui.prescription.api.PrescriptionApi
import com.syrinor.onlinehospital.ui.core.ui.prescription.model.PrescriptionListModel
import com.syrinor.onlinehospital.ui.core.ui.prescription.model.PrescriptionListRecordsItem
import com.scwang.smartrefresh.layout.SmartRefreshLayout

class PrescriptionChildFragment : BaseFragment() {

    companion object {
        const val KEY_INDEX: String = "KEY_INDEX"

        /**
         * Use this to create the fragment, because getActionData reads KEY_INDEX from non-null
         * arguments.
         */
        fun newInstance(index: Int): PrescriptionChildFragment {
            val fragment = PrescriptionChildFragment()
            val bundle = Bundle()
            bundle.putInt(KEY_INDEX, index)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun contentLayoutID() = R.layout.fragment_feeds

    internal var mPrescriptionAdapter: PrecriptionChildAdapter? = null

    var mPrescriptionList = arrayListOf<PrescriptionListRecordsItem>()
    var mCurrent = 1
    /**
     * Tab index sent as the first argument of prescriptionFeeds. It is 0 until getActionData runs.
     */
    var mPageIndex: Int = 0

    override fun getActionData(arguments: Bundle?) {
        mPageIndex = arguments!!.getInt(KEY_INDEX)
    }

    override fun initUI(savedInstanceState: Bundle?, view: View?, isload: Boolean) {
        mPrescriptionAdapter = PrecriptionChildAdapter(context!!, mPrescriptionList)
        d<FeedsView>(R.id.fvFeeds)!!.setAdapter(mPrescriptionAdapter)

        // Draws the still-empty list before the first feed request returns.
        mPrescriptionAdapter?.updateWithEmpty()

    }

    override fun initCallback() {
        d<SmartRefreshLayout>(R.id.srlRefresh)!!.setOnRefreshListener {
            this.mCurrent = 1
            getFeeds(true)
        }.setOnLoadMoreListener {
            this.mCurrent++
            getFeeds(false)
        }.autoRefresh()
    }

    fun getFeeds(refresh: Boolean) {
        PrescriptionApi.prescriptionFeeds(mPageIndex, mCurrent, object : XCallBack {
            override fun success(result: String, msg: String?) {
               // The callback gives raw JSON, which is parsed here. There is no success-flag
               // check, so the records in data must be non-null.
               val model = GsonUtils.fromJson<PrescriptionListModel>(result, PrescriptionListModel::class.java)
                //数据刷新
                if (refresh) {
                    mPrescriptionList.clear()
                }
                mPrescriptionList.addAll(model.data.records!!)
                mPrescriptionAdapter?.updateWithEmpty()
                d<SmartRefreshLayout>(R.id.srlRefresh)?.finishRefresh()?.finishLoadMore()
            }

            // Only shows the reason in a toast and stops the refresh indicators. The list stays as
            // it was, with no error view.
            override fun fail(reason: String?) {
                ToastUtils.showShort(reason)
                if (!refresh) {
                    mCurrent--
                }
                d<SmartRefreshLayout>(R.id.srlRefresh)?.finishRefresh()?.finishLoadMore()
            }
        })

    }
}
