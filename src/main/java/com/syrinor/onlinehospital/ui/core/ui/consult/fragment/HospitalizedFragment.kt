/*
 * Shows a paged treatment history by admission for a card number. Tapping a row opens
 * HospitalizedDetialActivity with the row's treatmentId and id. Refresh and load-more set mCurrent
 * and call getData, which passes mCarNum and the page to
 * ConsultApi.getMedicalTreatmentHistoryByAdmission. onSuccess stops the indicators, then appends
 * rows, shows the empty message, or shows an error and rolls the page back. onFailure rolls back
 * and shows an error. Both callbacks share mDataList with the adapter.
 */
package com.syrinor.onlinehospital.ui.core.ui.consult.fragment

import android.os.Bundle
import android.view.View
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ObjectUtils
import com.blankj.utilcode.util.ToastUtils
import com.syrinor.onlinehospital.R
import com.syrinor.onlinehospital.base.ApiListBase
import com.syrinor.onlinehospital.base.BaseFragment
import com.syrinor.onlinehospital.base.XHttpCallBack
import com.syrinor.onlinehospital.base.adapter.BaseRecyclerAdapter
import com.syrinor.onlinehospital.base.view.FeedsView
import com.syrinor.onlinehospital.ui.core.ui.consult.HospitalizedDetialActivity
import com.syrinor.onlinehospital.ui.core.ui.consult.adapter.MedicalHistoryAdapter
import com.syrinor.onlinehospital.ui.core.ui.consult.api.ConsultApi
import com.syrinor.onlinehospital.ui.core.ui.consult.model.OutpatientList
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

class HospitalizedFragment : BaseFragment() {

    var mDataList = ArrayList<OutpatientList>()

    internal var mAdapter: MedicalHistoryAdapter? = null
    override fun getActionData(arguments: Bundle?) {
        if (arguments != null) {
            // Null arguments leave mCarNum as "". Arguments without KEY_ID throw.
            mCarNum= arguments.getString(KEY_ID) ?: throw NullPointerException()
        }
    }

    companion object {
        const val KEY_ID = "KEY_ID"

        /**
         * @param cardNum 就诊卡号
         */
        fun newInstance(cardNum: String): HospitalizedFragment {
            val fragment = HospitalizedFragment();
            val bundle = Bundle();
            bundle.putString(KEY_ID, cardNum);
            fragment.arguments = bundle;
            return fragment;
        }

    }


    override fun contentLayoutID(): Int {
        return R.layout.fragment_hospitalized;
    }


    override fun initUI(savedInstanceState: Bundle?, view: View?, isload: Boolean) {

        if (view == null) throw NullPointerException()
        // view was checked just above, so its context is used for both the adapter and the item
        // click.
        mAdapter = MedicalHistoryAdapter(view.context, mDataList)
        requireView().findViewById<FeedsView>(R.id.fvFeeds).setAdapter(mAdapter);
        mAdapter?.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClick<OutpatientList> {
            override fun itemClick(position: Int, t: OutpatientList) {
                HospitalizedDetialActivity.actionStart(
                    view.context, t.treatmentId, t.id
                )

            }

        })
    }

    override fun initCallback() {
        requireView().findViewById<SmartRefreshLayout>(R.id.srlRefresh)
            .setOnRefreshListener(object : OnRefreshListener {
                override fun onRefresh(refreshLayout: RefreshLayout) {
                    mCurrent = 1;
                    getData(true);
                }

            }).setOnLoadMoreListener(object : OnLoadMoreListener {
                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    mCurrent++;
                    getData(false);
                }
            }).autoRefresh();
    }

    /**
     * 1-based page number. It is raised by load-more and lowered again when a load-more fails.
     */
    var mCurrent = 1;

    var mCarNum: String = ""

    fun getData(refresh: Boolean) {
        ConsultApi.getMedicalTreatmentHistoryByAdmission(
            mCarNum,
            mCurrent, object :
                XHttpCallBack<ApiListBase<OutpatientList>>() {
                override fun onSuccess(result: ApiListBase<OutpatientList>?) {
                    // The callback can arrive after the view is destroyed. requireView would then
                    // throw IllegalStateException, so it returns early.
                    if (this@HospitalizedFragment.view == null) return
                    if (refresh) {
                        mDataList.clear()
                    }
                    if (requireView().findViewById<SmartRefreshLayout>(R.id.srlRefresh) != null) {
                        requireView().findViewById<SmartRefreshLayout>(R.id.srlRefresh)
                            .finishRefresh().finishLoadMore()
                    }
                    // A null result throws only after the indicators have been stopped above.
                    result ?: throw NullPointerException()

                    LogUtils.e(ObjectUtils.isNotEmpty(result.data))
                    // Both the success flag and a non-empty data object are needed.
                    // ObjectUtils.isNotEmpty is false for null.
                    if (result.success && ObjectUtils.isNotEmpty(result.data)) {

                        if (ObjectUtils.isNotEmpty(result.data.list)) {
                            // Rows are appended only while the page is within the reported total.
                            // For example, with pages = 3, mCurrent = 3 appends, but mCurrent = 4
                            // adds nothing and only closes the indicators again.
                            if (result.data.pages >= mCurrent) {
                                mDataList.addAll(result.data.list ?: throw NullPointerException())
                                mAdapter?.updateWithEmpty()
                            } else {
                                requireView().findViewById<SmartRefreshLayout>(R.id.srlRefresh)
                                    .finishRefresh().finishLoadMore()
                            }
                        } else {
                            // An empty list puts the feed into its error state with the empty
                            // message. After a refresh the list was already cleared above, but the
                            // adapter is not redrawn here.
                            requireView().findViewById<FeedsView>(R.id.fvFeeds).setError("暂无数据")
                        }
                    } else {
                        ToastUtils.showShort(result.msg)
                        // Only a load-more is rolled back, so a failed refresh keeps page 1.
                        if (!refresh) mCurrent--
                        requireView().findViewById<FeedsView>(R.id.fvFeeds).setError()
                    }
                }

                override fun onFailure(e: Throwable?) {
                    // The rollback runs before the view check, so the page counter is corrected
                    // even if the view is already gone.
                    if (!refresh) mCurrent--
                    if (this@HospitalizedFragment.view == null) return
                    if (requireView().findViewById<SmartRefreshLayout>(R.id.srlRefresh) != null)
                        requireView().findViewById<SmartRefreshLayout>(R.id.srlRefresh)
                            .finishRefresh().finishLoadMore()
                    // Every network failure shows the feed's default error state, whether the load
                    // was a refresh or a load-more.
                    requireView().findViewById<FeedsView>(R.id.fvFeeds).setError()
                }
            })
    }

}
