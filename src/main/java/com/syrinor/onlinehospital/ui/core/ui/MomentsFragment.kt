/*
 * Shows a paged feed of moments with pull-to-refresh and load-more. `initUI` builds the adapter
 * over `mMomentsList`. `initCallback` wires the refresh layout and calls `autoRefresh` to load the
 * first page. `getFeeds` requests page `mCurrent`, then either replaces or appends to the list.
 * Event-bus messages either patch one item's like and comment counts or restart the feed from page
 * 1.
 */
package com.syrinor.onlinehospital.ui.core.ui

import android.os.Bundle
import android.view.View
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ToastUtils
import com.syrinor.onlinehospital.R
import com.syrinor.onlinehospital.base.BaseFragment
import com.syrinor.onlinehospital.base.callback.XCallBack
import com.syrinor.onlinehospital.base.event.MessageEvent
import com.syrinor.onlinehospital.base.view.FeedsView
import com.syrinor.onlinehospital.ui.core.ui.moments.adapter.MomentsAdapter
import com.syrinor.onlinehospital.ui.core.ui.moments.api.MomentsApi
import com.syrinor.onlinehospital.ui.core.ui.moments.model.MomentsListModel
import com.syrinor.onlinehospital.ui.core.ui.moments.model.MomentsRecordsItem
import com.syrinor.onlinehospital.util.EventUtil
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

class MomentsFragment : BaseFragment() {


	override fun contentLayoutID(): Int {
		return R.layout.fragment_moments
	}

	override fun getActionData(arguments: Bundle?) {

	}

	override fun initUI(savedInstanceState: Bundle?, view: View?, isload: Boolean) {
		// The adapter is built over `mMomentsList`, which `getFeeds` mutates before asking the
		// adapter to update.
		mMomentsAdapter = MomentsAdapter(context!!, mMomentsList)
		requireView().findViewById<FeedsView>(R.id.fvMoments).setAdapter(mMomentsAdapter)
	}

	override fun initCallback() {

		// The `autoRefresh` at the end of this chain triggers `onRefresh`, which loads the first
		// page.
		requireView().findViewById<SmartRefreshLayout>(R.id.srlRefresh)
			.setOnRefreshListener(object : OnRefreshListener {
				override fun onRefresh(it: RefreshLayout) {
					mCurrent = 1
					getFeeds(true)
				}
			})
			.setOnLoadMoreListener(object : OnLoadMoreListener {
				override fun onLoadMore(it: RefreshLayout) {
					// The page number is advanced before the request, and `fail` rolls it back.
					// For example, at page 3 a load-more asks for page 4, and a failure returns
					// `mCurrent` to 3.
					mCurrent++
					getFeeds(false)
				}
			}).autoRefresh()
	}

	internal var mMomentsAdapter: MomentsAdapter? = null

	var mMomentsList = arrayListOf<MomentsRecordsItem>()
	/**
	 * Holds the page last requested; 1 is the first page.
	 */
	var mCurrent = 1

	fun getFeeds(refresh: Boolean) {
		MomentsApi.getMoments(mCurrent, object : XCallBack {
			override fun success(result: String, msg: String?) {
				val model = GsonUtils.fromJson(result, MomentsListModel::class.java)
				if (refresh) {
					// On refresh, the list is cleared so it holds only page 1. On load-more, it
					// keeps earlier pages and appends.
					mMomentsList.clear()
				}
				// `records!!` throws if the response has no records list; null entries are
				// dropped.
				mMomentsList.addAll(model.data.records!!.filterNotNull())
				mMomentsAdapter?.updateWithEmpty()
				// The response may arrive after the view is destroyed; `requireView` would throw
				// then, so the spinners are stopped only while the view exists.
				if (view?.findViewById<SmartRefreshLayout>(R.id.srlRefresh) != null) {
					requireView().findViewById<SmartRefreshLayout>(R.id.srlRefresh)
						.finishRefresh()
						.finishLoadMore()
				}
			}

			override fun fail(reason: String?) {
				ToastUtils.showShort(reason)
				if (!refresh) {
					mCurrent--
				}
				if (view?.findViewById<SmartRefreshLayout>(R.id.srlRefresh) != null) {
					requireView().findViewById<SmartRefreshLayout>(R.id.srlRefresh)
						.finishRefresh()
						.finishLoadMore()
				}
			}

		})
	}

	override fun onMessageEvent(event: MessageEvent) {
		super.onMessageEvent(event)
		if (event is EventUtil.MomentsItemRefreshEvent) {
			// `event.position` indexes `mMomentsList` directly, so it must match the adapter's
			// current ordering. Only that row is redrawn.
			mMomentsList[event.position].clickLike = event.like
			mMomentsList[event.position].likeNum = event.likeCount
			mMomentsList[event.position].commentNum = event.commentCount
			mMomentsAdapter?.notifyItemChanged(event.position)
		} else if (event is EventUtil.MomentsFeedsRefresh) {
			requireView().findViewById<SmartRefreshLayout>(R.id.srlRefresh).autoRefresh()
		}
	}
}
