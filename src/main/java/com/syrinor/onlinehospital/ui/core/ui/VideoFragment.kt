/*
 * Shows a paged list of video consultation orders with a pending-count badge, pull-to-refresh and
 * load-more. initUI wires VideoAdapter to mVideoList and loads page 1. A refresh,
 * RefreshVideoEvent or SecondEvent each reset mCurrent to 1 and reload both the count and the
 * list, while load-more advances mCurrent by one. getFeeds reads mCurrent, so it must be set
 * before each call, and getFeeds then either replaces or extends mVideoList. Long-pressing a
 * finished order offers to delete it, and a successful delete reloads from page 1.
 */
package com.syrinor.onlinehospital.ui.core.ui

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.DiffUtil
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ObjectUtils
import com.blankj.utilcode.util.ToastUtils
import com.syrinor.onlinehospital.R
import com.syrinor.onlinehospital.base.ApiResponseBase
import com.syrinor.onlinehospital.base.BaseFragment
import com.syrinor.onlinehospital.base.DiffCallBack
import com.syrinor.onlinehospital.base.XHttpCallBack
import com.syrinor.onlinehospital.base.adapter.BaseRecyclerAdapter
import com.syrinor.onlinehospital.base.callback.XCallBack
import com.syrinor.onlinehospital.ui.core.ui.consult.event.SecondEvent
import com.syrinor.onlinehospital.ui.core.ui.consult.model.UnreadModel
import com.syrinor.onlinehospital.ui.core.ui.user.model.InquiryOrderModel
import com.syrinor.onlinehospital.ui.core.ui.user.model.InquiryOrderRecordsItem
import com.syrinor.onlinehospital.ui.core.ui.video.adapter.VideoAdapter
import com.syrinor.onlinehospital.ui.core.ui.video.api.VideoApi
import com.syrinor.onlinehospital.ui.core.ui.video.event.RefreshVideoEvent
import com.syrinor.onlinehospital.ui.socket.event.SocketConnectEvent
import com.syrinor.onlinehospital.util.DialogUtil
import kotlinx.android.synthetic.main.fragment_video.view.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/** 视频问诊 */
class VideoFragment : BaseFragment() {
    override fun contentLayoutID(): Int {
        return R.layout.fragment_video
    }

    override fun getActionData(arguments: Bundle?) {
    }

    internal var mVideoAdapter: VideoAdapter? = null

    //订单集合
    val mVideoList = ArrayList<InquiryOrderRecordsItem>()

    //当前页码
    var mCurrent: Int = 1
    override fun initUI(savedInstanceState: Bundle?, view: View?, isload: Boolean) {
        // The adapter is built over mVideoList, which getFeeds later clears and appends to in
        // place rather than replacing.
        mVideoAdapter = VideoAdapter(context!!, mVideoList)
        mVideoAdapter!!.setOnItemLongClickListener(object :
            BaseRecyclerAdapter.OnLongClick<InquiryOrderRecordsItem> {
            // Only orders whose status is 3 or 31 get the delete confirmation; a long press on an
            // order with any other status does nothing.
            override fun itemLongClick(position: Int, t: InquiryOrderRecordsItem) {
                //区分状态
                if (t.status == 3 || t.status == 31) {
                    DialogUtil.showConfirmationDialog(
                        activity,
                        "确定",
                        "问诊已结束是否删除？",
                        object : DialogUtil.OnConfirmCallback {
                            override fun onConfirm() {
                                VideoApi.removeShow(t.id, object : XHttpCallBack<ApiResponseBase<String>>() {
                                    override fun onSuccess(result: ApiResponseBase<String>?) {
                                        if (result!!.success) {
                                            // After a successful removal the list is reloaded from
                                            // page 1 as a refresh, so the removed order drops out.
                                            // The server message is shown whether or not success
                                            // is set.
                                            mCurrent = 1
                                            getFeeds(true)
                                        }
                                        ToastUtils.showShort(result.msg)
                                    }

                                    override fun onFailure(e: Throwable?) {
                                        ToastUtils.showShort("删除失败")
                                    }

                                })
                            }

                            override fun onCancel(dialog: DialogInterface) {
                            }
                        })
                }
            }
        });
        requireView().fvFeeds.setAdapter(mVideoAdapter!!)
        //查询待接单数量
        mCurrent = 1
        getWaitCount()
        getFeeds(true)
    }

    override fun initCallback() {
        // Pull-to-refresh resets to page 1 and also reloads the count. Load-more only advances the
        // page, for example from 2 to 3, and getFeeds(false) undoes that step if the request
        // fails.
        requireView().srlRefresh.setOnRefreshListener { mCurrent = 1;getWaitCount();getFeeds(true) }
            .setOnLoadMoreListener { mCurrent += 1;getFeeds(false) }
    }

    /**
     * 来自调用方法的刷新
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: RefreshVideoEvent) {
        // Performs the same reset as a pull-to-refresh: the count and the list are reloaded from
        // page 1 on the main thread.
        mCurrent = 1;getWaitCount();getFeeds(true)
    }

    /**
     * 处理SecondEvent消息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSecondEvent(event: SecondEvent) {
        mCurrent = 1;getWaitCount();getFeeds(true)
    }


    // 监听socket连接状态
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: SocketConnectEvent) {
        if (event.isConnect) {
            requireView().ll_socket_connect.visibility = View.GONE
        } else {
            requireView().ll_socket_connect.visibility = View.VISIBLE
        }
    }

    /**
     * 获取待接诊的数量
     */
    fun getWaitCount(){
        VideoApi.waitCount(object : XCallBack {
            override fun fail(reason: String?) {
            }

            override fun success(result: String, msg: String?) {
                val response = GsonUtils.fromJson(result, UnreadModel::class.java)
                val tvCount = view?.tvCount
                // view is null once the fragment's view is gone, so a late reply skips the badge
                // update. Otherwise the badge shows response.data as text.
                if (null != tvCount) tvCount.text = "${response.data}"
            }
        })
    }

    /**
     * 获取订单列表
     * @param refresh true:刷新 false:加载更多
     */
    fun getFeeds(refresh: Boolean) {
        VideoApi.feeds(mCurrent, object : XCallBack {
            override fun fail(reason: String?) {
                ToastUtils.showShort(reason)
                // Rolls back the page that load-more advanced, so the next attempt asks for the
                // same page again. A failed refresh leaves mCurrent at 1.
                if (!refresh) mCurrent -= 1
                view?.srlRefresh?.run { finishRefresh().finishLoadMore() }
            }

            override fun success(result: String, msg: String?) {
                val response = GsonUtils.fromJson(result, InquiryOrderModel::class.java)
                // A refresh with no records empties the list; an empty further page adds nothing.
                if (ObjectUtils.isNotEmpty(response) && ObjectUtils.isNotEmpty(response.data) && ObjectUtils.isNotEmpty(
                        response.data.records
                    )
                ) {
                    // The diff is calculated before mVideoList is cleared or extended, so it
                    // compares the current items with the current items plus the fetched page.
                    val diffCallback = DiffCallBack(mVideoList, ArrayList(mVideoList).apply { addAll(response.data.records!!) })
                    // For example, with 20 items shown and a further page of 10, the diff compares
                    // 20 items against 30 and describes the last ten as insertions. On a refresh
                    // this result is computed but not applied.
                    val diffResult = DiffUtil.calculateDiff(diffCallback)
                    if (refresh) mVideoList.clear()
                    mVideoList.addAll(response.data.records!!)
                    // A refresh redraws the whole list through updateWithEmpty, while load-more
                    // passes the grown list and the diff to updateDiffWithEmpty.
                    if (refresh) mVideoAdapter?.updateWithEmpty() else mVideoAdapter?.updateDiffWithEmpty(
                        mVideoList,
                        diffResult
                    )
                } else if (refresh) {
                    mVideoList.clear()
                    mVideoAdapter?.updateWithEmpty()
                }
                // Both the refresh and the load-more indicators are stopped after every reply,
                // since either one could have started this request.
                view?.srlRefresh?.run { finishRefresh().finishLoadMore() }
            }
        })
    }
}
