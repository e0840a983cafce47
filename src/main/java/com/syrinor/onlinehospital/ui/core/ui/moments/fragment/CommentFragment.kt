/*
 * Shows the comments on one moment. newInstance stores the moment id in the arguments,
 * getActionData copies it into mLastID, and initUI builds a CommentAdapter over mCommentList and
 * loads the list once. getFeeds fetches the comments for mLastID, replaces the list contents in
 * place and then asks the adapter to update. Pull-to-refresh and load-more are off, so later
 * reloads come only from detail-refresh or comment-count events.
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
import com.syrinor.onlinehospital.ui.core.ui.moments.adapter.CommentAdapter
import com.syrinor.onlinehospital.ui.core.ui.moments.api.MomentsApi
import com.syrinor.onlinehospital.util.EventUtil
import com.hc.hospital.doctor.ui.moments.model.CommentListDataItem
import com.hc.hospital.doctor.ui.moments.model.CommentListModel
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import java.util.ArrayList

class CommentFragment : BaseFragment() {
    internal var mCommentAdapter: CommentAdapter? = null
    var mCommentList: ArrayList<CommentListDataItem> = ArrayList()
    var mLastID: String = ""

    companion object {
        const val KEY_ID = "KEY_ID"

        fun newInstance(id: String): CommentFragment {
            val fragment = CommentFragment()
            val bundle = Bundle()
            bundle.putString(KEY_ID, id)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getActionData(arguments: Bundle?) {
        // Throws if arguments are missing or hold no KEY_ID, so the fragment should be created
        // through newInstance.
        mLastID = arguments?.getString(KEY_ID)!!
    }

    override fun contentLayoutID(): Int {
        return R.layout.fragment_feeds
    }

    override fun initUI(
        savedInstanceState: Bundle?,
        view: View?,
        isload: Boolean
    ) {
        // commentList sends no page parameters, so there is nothing more to load, and refresh is
        // turned off as well.
        this.view!!.findViewById<SmartRefreshLayout>(R.id.srlRefresh).setEnableRefresh(false)
            .setEnableLoadMore(false)

        mCommentAdapter = CommentAdapter(context!!, mCommentList)
        this.view!!.findViewById<FeedsView>(R.id.fvFeeds).setAdapter(mCommentAdapter)
        getFeeds()
    }

    override fun initCallback() {
    }

    fun getFeeds() {
        MomentsApi.commentList(mLastID, object : XCallBack {
            override fun success(result: String, msg: String?) {
                var model = GsonUtils.getGson().fromJson(result, CommentListModel::class.java)
                // Clear followed by addAll replaces the previous result instead of appending to
                // it, so repeated event-driven reloads do not duplicate rows; a null data field
                // throws at the !!.
                mCommentList.clear()
                mCommentList.addAll(model.data!!)
                mCommentAdapter?.update()
            }

            // On failure the list keeps whatever it last showed.
            override fun fail(reason: String?) {
            }
        })
    }

    override fun onMessageEvent(event: MessageEvent) {
        super.onMessageEvent(event)
        if (event is EventUtil.MomentsDetailRefreshEvent || event is EventUtil.MomentsCommentCountEvent) {
            getFeeds()
        }
    }

}
