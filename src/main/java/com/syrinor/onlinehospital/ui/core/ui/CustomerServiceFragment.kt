package com.syrinor.onlinehospital.ui.core.ui

import android.os.Bundle
import android.view.View
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ToastUtils
import com.syrinor.onlinehospital.R
import com.syrinor.onlinehospital.base.BaseFragment
import com.syrinor.onlinehospital.base.callback.XCallBack
import com.syrinor.onlinehospital.ui.core.ui.consult.adapter.CustomerServiceAdapter
import com.syrinor.onlinehospital.ui.core.ui.consult.api.ConsultApi
import com.syrinor.onlinehospital.ui.core.ui.consult.event.CustomerServiceEvent
import com.syrinor.onlinehospital.ui.core.ui.consult.event.RefreshConsultEvent
import com.syrinor.onlinehospital.ui.core.ui.consult.model.CusomterServiceModelData
import com.syrinor.onlinehospital.ui.core.ui.consult.model.CustomerServiceModel
import com.syrinor.onlinehospital.util.EventUtil
import kotlinx.android.synthetic.main.fragment_moments.view.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/** 客服咨询列表: 正在咨询 (1) 或 历史咨询 (2) */
class CustomerServiceFragment : BaseFragment() {

    companion object {
        const val KEY_STATUS = "KEY_STATUS"

        fun newInstance(status: Int) = CustomerServiceFragment().apply {
            arguments = Bundle().apply { putInt(KEY_STATUS, status) }
        }
    }

    var mStatus = 1
    val mList = ArrayList<CustomerServiceModel>()
    var mAdapter: CustomerServiceAdapter? = null
    var mCurrent = 1

    override fun contentLayoutID(): Int {
        return R.layout.fragment_moments
    }

    override fun getActionData(arguments: Bundle?) {
        mStatus = arguments?.getInt(KEY_STATUS, 1) ?: 1
    }

    override fun initUI(savedInstanceState: Bundle?, view: View?, isload: Boolean) {
        mAdapter = CustomerServiceAdapter(requireContext(), mList, mStatus)
        requireView().fvMoments.setAdapter(mAdapter!!)
        getFeeds(true)
    }

    override fun initCallback() {
        requireView().srlRefresh.setOnRefreshListener { mCurrent = 1;getFeeds(true) }
            .setOnLoadMoreListener { mCurrent += 1;getFeeds(false) }
    }

    /** 新的咨询 (8001) 或咨询结束 (8002) */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: RefreshConsultEvent) {
        mCurrent = 1;getFeeds(true)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: CustomerServiceEvent) {
        mCurrent = 1;getFeeds(true)
    }

    /** 离开聊天后该咨询已读 */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventUtil.ReadMessageEvent) {
        mList.filter { it.id == event.id }.forEach { it.unreadMsgCount = 0 }
        mAdapter?.update()
    }

    fun getFeeds(refresh: Boolean) {
        ConsultApi.customerServiceList(mStatus.toString(), mCurrent, null, null, object : XCallBack {
            override fun success(result: String, msg: String?) {
                val response = GsonUtils.fromJson(result, CusomterServiceModelData::class.java)
                if (refresh) mList.clear()
                response?.data?.records?.let { mList.addAll(it) }
                mAdapter?.updateWithEmpty()
                view?.srlRefresh?.run { finishRefresh().finishLoadMore() }
            }

            override fun fail(reason: String?) {
                if (!refresh) mCurrent -= 1
                ToastUtils.showShort(reason)
                view?.srlRefresh?.run { finishRefresh().finishLoadMore() }
            }
        })
    }
}
