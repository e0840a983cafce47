package com.syrinor.onlinehospital.ui.core.ui

import android.os.Bundle
import android.view.View
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ToastUtils
import com.syrinor.onlinehospital.R
import com.syrinor.onlinehospital.base.InqueryFragment
import com.syrinor.onlinehospital.base.callback.XCallBack
import com.syrinor.onlinehospital.ui.core.ui.consult.adapter.ConsultAdapter
import com.syrinor.onlinehospital.ui.core.ui.consult.api.ConsultApi
import com.syrinor.onlinehospital.ui.core.ui.consult.event.RefreshConsultEvent
import com.syrinor.onlinehospital.ui.core.ui.consult.model.UnreadModel
import com.syrinor.onlinehospital.ui.core.ui.user.model.InquiryOrderModel
import com.syrinor.onlinehospital.ui.core.ui.user.model.InquiryOrderRecordsItem
import com.syrinor.onlinehospital.util.EventUtil
import kotlinx.android.synthetic.main.fragment_consult.view.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/** 医生的问诊列表: 图文问诊 (1) 或 健康咨询 (4) */
class ConsultFragment : InqueryFragment() {

    companion object {
        const val KEY_TYPE = "KEY_TYPE"

        fun newInstance(type: Int) = ConsultFragment().apply {
            arguments = Bundle().apply { putInt(KEY_TYPE, type) }
        }
    }

    var mType = 1
    val mConsultList = ArrayList<InquiryOrderRecordsItem>()
    var mConsultAdapter: ConsultAdapter? = null
    var mCurrent = 1

    override fun contentLayoutID(): Int {
        return R.layout.fragment_consult
    }

    override fun getActionData(arguments: Bundle?) {
        mType = arguments?.getInt(KEY_TYPE, 1) ?: 1
    }

    override fun initUI(savedInstanceState: Bundle?, view: View?, isload: Boolean) {
        mConsultAdapter = ConsultAdapter(requireContext(), mConsultList, mType)
        requireView().fvFeeds.setAdapter(mConsultAdapter!!)
        getFeeds(true)
    }

    override fun initCallback() {
        requireView().srlRefresh.setOnRefreshListener { mCurrent = 1;getFeeds(true) }
            .setOnLoadMoreListener { mCurrent += 1;getFeeds(false) }
    }

    /** 显示时每3秒刷新未读数 */
    override fun updataUI() {
        ConsultApi.unreadCount(mType, object : XCallBack {
            override fun success(result: String, msg: String?) {
                view?.tvCount?.text = "${GsonUtils.fromJson(result, UnreadModel::class.java).data}"
            }

            override fun fail(reason: String?) {
            }
        })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: RefreshConsultEvent) {
        mCurrent = 1;getFeeds(true)
    }

    /** 离开聊天后该问诊已读 */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventUtil.ReadMessageEvent) {
        mConsultList.filter { it.id == event.id }.forEach { it.unreadMsgCount = "0" }
        mConsultAdapter?.update()
    }

    /**
     * @param refresh true:刷新 false:加载更多
     */
    fun getFeeds(refresh: Boolean) {
        ConsultApi.feeds(mType, mCurrent, object : XCallBack {
            override fun success(result: String, msg: String?) {
                val response = GsonUtils.fromJson(result, InquiryOrderModel::class.java)
                if (refresh) mConsultList.clear()
                response?.data?.records?.let { mConsultList.addAll(it) }
                mConsultAdapter?.updateWithEmpty()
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
