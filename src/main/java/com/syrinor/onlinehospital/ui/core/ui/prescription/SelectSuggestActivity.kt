/*
 * Shows a paged, pull-to-refresh list of doctor suggestions with a button to add a new one.
 * getFeeds requests page mCurrent from PrescriptionApi.suggest, parses the returned JSON text into
 * SuggestListModel with Gson and appends its records to mSuggestList, which the adapter reads.
 * Refresh resets mCurrent to 1 and clears the list, while load-more increments it. An
 * AddSuggestEvent triggers a reload from page 1.
 */
package com.syrinor.onlinehospital.ui.core.ui.prescription

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ToastUtils
import com.syrinor.onlinehospital.R
import com.syrinor.onlinehospital.base.BaseActivity
import com.syrinor.onlinehospital.base.callback.XCallBack
import com.syrinor.onlinehospital.base.view.FeedsView
import com.syrinor.onlinehospital.ui.core.ui.prescription.adapter.SuggestAdapter
import com.syrinor.onlinehospital.ui.core.ui.prescription.api.PrescriptionApi
import com.syrinor.onlinehospital.ui.core.ui.prescription.event.AddSuggestEvent
import com.syrinor.onlinehospital.ui.core.ui.prescription.model.SuggestListModel
import com.syrinor.onlinehospital.ui.core.ui.prescription.model.SuggestListRecordsItem
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import java.util.ArrayList
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SelectSuggestActivity : BaseActivity() {
    companion object {
        fun actionStart(context: Context) {
            val intent = Intent(context, SelectSuggestActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun contentLayoutID(): Int = R.layout.activity_feeds

    override fun getIntentData(extras: Bundle?) {}

    override fun initUI() {
        bindTitle("医生建议")
        mSuggestAdapter = SuggestAdapter(this, mSuggestList)
        findViewById<FeedsView>(R.id.fvFeeds).setAdapter(mSuggestAdapter!!)
    }

    override fun initCallback() {
        SetShowRightTextClick("新增")
        rightText!!.setOnClickListener { AddSuggestActivity.actionStart(it.context) }
        // autoRefresh fires the refresh listener once, loading page 1 right after setup.
        findViewById<SmartRefreshLayout>(R.id.srlRefresh).setOnRefreshListener {
            mCurrent = 1
            getFeeds(true)
        }.setOnLoadMoreListener {
            mCurrent++
            getFeeds(false)
        }.autoRefresh()
    }

    /**
     * 数据结构
     */
    private var mSuggestAdapter: SuggestAdapter? = null
    private var mSuggestList: ArrayList<SuggestListRecordsItem> = ArrayList()

    /**
     * 分页控制
     */
    var mCurrent: Int = 1

    fun getFeeds(refresh: Boolean) {
        PrescriptionApi.suggest(mCurrent, object : XCallBack {
            override fun success(result: String, msg: String?) {
                // The callback delivers raw JSON text, so it is parsed here; records is
                // force-unwrapped, so a reply without a records list throws before the refresh
                // indicators are finished.
                val model = GsonUtils.getGson().fromJson(result, SuggestListModel::class.java)
                // The list is cleared only on success, so a failed refresh leaves the existing
                // rows in place.
                if (refresh) {
                    mSuggestList.clear()
                }
                mSuggestList.addAll(model.data.records!!)
                mSuggestAdapter?.updateWithEmpty()
                findViewById<SmartRefreshLayout>(R.id.srlRefresh)
                    .finishRefresh().finishLoadMore()
            }

            override fun fail(reason: String?) {
                ToastUtils.showShort(reason)
                // On failure the reason is shown as a toast, and a load-more steps mCurrent back
                // so the same page is requested on the next pull.
                if (!refresh) {
                    mCurrent--
                }
                findViewById<SmartRefreshLayout>(R.id.srlRefresh)
                    .finishRefresh().finishLoadMore()
            }
        })
    }

    /**
     * Each AddSuggestEvent restarts paging at page 1, replacing the list with fresh data on the
     * main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: AddSuggestEvent) {
        mCurrent = 1
        getFeeds(true)

    }

}
