/*
 * Shows who liked one moment, in the same way as the comment list. The moment id travels through
 * the fragment arguments into mLastID, initUI wires a LikeAdapter to mLikeList and calls getFeeds,
 * and getFeeds replaces the list with the likeList response before updating the adapter. Paging
 * gestures are off, and only a detail-refresh event triggers a reload.
 */
package com.syrinor.onlinehospital.ui.core.ui.moments.fragment

import android.os.Bundle
import android.view.View
import com.blankj.utilcode.util.GsonUtils
import com.syrinor.onlinehospital.R
import com.syrinor.onlinehospital.base.BaseFragment
import com.syrinor.onlinehospital.base.callback.XCallBack
import com.syrinor.onlinehospital.base.event.MessageEvent
import com.syrinor.onlinehospital.base.view.FeedsView
import com.syrinor.onlinehospital.ui.core.ui.moments.adapter.LikeAdapter
import com.syrinor.onlinehospital.ui.core.ui.moments.api.MomentsApi
import com.syrinor.onlinehospital.util.EventUtil
import com.hc.hospital.doctor.ui.moments.model.LikeListDataItem
import com.hc.hospital.doctor.ui.moments.model.LikeListModel
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import java.util.ArrayList

class LikeFragment : BaseFragment() {
    internal var mLikeAdapter: LikeAdapter? = null
    var mLikeList: ArrayList<LikeListDataItem> = ArrayList()
    var mLastID: String = ""

    companion object {
        const val KEY_ID = "KEY_ID"

        fun newInstance(id: String): LikeFragment {
            val fragment = LikeFragment()
            val bundle = Bundle()
            bundle.putString(KEY_ID, id)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun contentLayoutID(): Int {
        return R.layout.fragment_feeds
    }

    override fun getActionData(arguments: Bundle?) {
        // Reads with CommentFragment.KEY_ID, which holds the same string as this class's KEY_ID,
        // so it finds the id that newInstance stored; missing arguments or a missing id throw.
        mLastID = arguments?.getString(CommentFragment.KEY_ID)!!
    }

    override fun initUI(
        savedInstanceState: Bundle?,
        view: View?,
        isload: Boolean
    ) {
        // likeList sends no paging parameters, so load-more and refresh are both disabled and the
        // list reloads only through events.
        this.view!!.findViewById<SmartRefreshLayout>(R.id.srlRefresh).setEnableRefresh(false)
            .setEnableLoadMore(false)

        mLikeAdapter = LikeAdapter(context!!, mLikeList)
        this.view!!.findViewById<FeedsView>(R.id.fvFeeds).setAdapter(mLikeAdapter)
        getFeeds()
    }

    override fun initCallback() {
    }

    fun getFeeds() {
        MomentsApi.likeList(mLastID, object : XCallBack {
            override fun success(result: String, msg: String?) {
                var model = GsonUtils.getGson().fromJson(result, LikeListModel::class.java)
                // Replacing the contents rather than the list object keeps the same instance that
                // was passed to the adapter; if data is null, the !! throws.
                mLikeList.clear()
                mLikeList.addAll(model.data!!)
                mLikeAdapter?.update()
            }

            override fun fail(reason: String?) {
            }
        })
    }

    override fun onMessageEvent(event: MessageEvent) {
        super.onMessageEvent(event)
        // Unlike the comment list, this fragment does not handle the comment-count event, so a new
        // comment does not reload the likes.
        if (event is EventUtil.MomentsDetailRefreshEvent) {
            getFeeds()
        }
    }
}
