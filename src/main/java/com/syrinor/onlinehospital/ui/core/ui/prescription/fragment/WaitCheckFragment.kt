/*
 * Shows a paged list of prescriptions awaiting audit, loaded by
 * `PrescriptionApi.getUnAuditedRecipe` into a pull-to-refresh layout. Pull-to-refresh, load-more
 * and three EventBus subscriptions set `mCurrent` and call `getData`. `getData` either replaces or
 * extends `mPrescriptionList`, which the adapter shares. Tapping a row opens
 * `DruggistPrescriptionDetailActivity` for that record. `recipeType` and `mCurrent` hold the
 * current query state, and every request reads them.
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
import com.syrinor.onlinehospital.ui.common.ui.DruggistPrescriptionDetailActivity
import com.syrinor.onlinehospital.ui.core.ui.prescription.adapter.PrecriptionAdapter
import com.syrinor.onlinehospital.ui.core.ui.prescription.api.PrescriptionApi
import com.syrinor.onlinehospital.ui.core.ui.prescription.event.WaitCheckRefreshEvent
import com.syrinor.onlinehospital.ui.core.ui.prescription.model.PrescriptionListModel
import com.syrinor.onlinehospital.ui.core.ui.prescription.model.PrescriptionListRecordsItem
import com.syrinor.onlinehospital.ui.core.ui.user.event.JudgeFilterEvent
import com.syrinor.onlinehospital.ui.socket.event.SocketConnectEvent
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.fragment_wait_check.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class WaitCheckFragment : BaseFragment() {

    companion object {
        fun newInstance(): Fragment {
            return WaitCheckFragment()
        }
    }

    /**
     * Created in `initUI`; calls made before that hit the null-safe `?.` and do nothing.
     */
    internal var mPrescriptionAdapter: PrecriptionAdapter? = null

    /**
     * The adapter holds this same list object, so rows appear only after items are added here and
     * `updateWithEmpty` is called.
     */
    var mPrescriptionList: ArrayList<PrescriptionListRecordsItem> = arrayListOf()
    /**
     * One-based page number. It resets to 1 on any reload and goes up before each load-more. For
     * example, on page 3 a load-more requests page 4, and a failure restores 3.
     */
    var mCurrent: Int = 1

    // Prescription type filter sent with the list request
    var recipeType: String? = ""

    override fun contentLayoutID(): Int {
        return R.layout.fragment_wait_check
    }

    override fun initUI(savedInstanceState: Bundle?, view: View?, isload: Boolean) {

        // The adapter gets the list by reference, not a copy of its rows.
        mPrescriptionAdapter = PrecriptionAdapter(
            view!!.context,
            mPrescriptionList
        )
        fvFeeds.setAdapter(mPrescriptionAdapter!!)
        mPrescriptionAdapter!!.setOnItemClickListener(object :
            BaseRecyclerAdapter.OnItemClick<PrescriptionListRecordsItem> {
            override fun itemClick(
                position: Int,
                t: PrescriptionListRecordsItem
            ) {
                // Falls back to an empty string so the detail screen always receives a non-null
                // patient id.
                var patientId = ""
                if (ObjectUtils.isNotEmpty(t.patientId)) patientId =
                    t.patientId!!
                activity?.let {
                    DruggistPrescriptionDetailActivity.actionStart(
                        it,
                        true,
                        0,
                        t.id,
                        patientId,
                        t.patientInquiryId,
                        null,
                        t.canApplyRefund,
                        t.payOrderId
                    )
                }
            }

        })
    }

    override fun getActionData(arguments: Bundle?) {
    }

    override fun initCallback() {
        // Refresh restarts from page 1 and replaces the list, and load-more asks for the next page
        // and appends. `autoRefresh` starts the first load as soon as the listeners are set.
        srlRefresh.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                mCurrent = 1
                getData(true)
            }
        }).setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                mCurrent++
                getData(false)
            }

        }).autoRefresh()
    }

    /**
     * A filter change stores the new type and reloads from page 1, so the old filter's pages are
     * dropped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onJudgeFilterEvent(event: JudgeFilterEvent) {
        this.recipeType = event.recipeType
        mCurrent = 1
        getData(true)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: SocketConnectEvent) {
    }

    /**
     * Reloads from page 1 when another screen posts this event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: WaitCheckRefreshEvent) {
        mCurrent = 1
        getData(true)
    }

    /**
     * `refresh` chooses between replacing the list (true) and appending a page (false).
     */
    fun getData(refresh: Boolean) {

        PrescriptionApi.getUnAuditedRecipe(recipeType, mCurrent, object :
            XHttpCallBack<PrescriptionListModel>() {
            override fun onSuccess(result: PrescriptionListModel?) {
                // Old rows are dropped before the success flag is checked.
                if (refresh) {
                    this@WaitCheckFragment.mPrescriptionList.clear()
                }
                if (result!!.success) {

                    mPrescriptionList.addAll(result.data.records!!)
                    mPrescriptionAdapter?.updateWithEmpty()
                    if (null != srlRefresh) {
                        // Both indicators are finished because the callback does not track whether
                        // a refresh or a load-more started the request.
                        srlRefresh.finishRefresh().finishLoadMore()
                    }
                } else {
                    ToastUtils.showShort(result.msg)
                    // Rolls back the page advanced by load-more, so the next attempt requests the
                    // same page again.
                    if (!refresh) mCurrent--
                    fvFeeds?.setError()
                    if (null != srlRefresh) {
                        srlRefresh.finishRefresh().finishLoadMore()
                    }
                }

            }

            // A transport failure has no server message to show, so only the error state and page
            // rollback apply.
            override fun onFailure(e: Throwable?) {
                if (!refresh) mCurrent--
                fvFeeds?.setError()
                if (null != srlRefresh) {
                    srlRefresh.finishRefresh().finishLoadMore()
                }
            }
        })
    }
}
