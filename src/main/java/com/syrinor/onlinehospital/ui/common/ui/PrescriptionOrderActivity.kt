/*
 * Shows a paged list of prescription orders for the id passed in the launching intent. actionStart
 * stores the id under KEY_ID, getIntentData copies it into mLastID, and initUI binds the shared
 * mPrescriptionList to the feed view through the adapter. initCallback wires pull-to-refresh and
 * load-more to getHistory, then starts a refresh, so the first page loads through the same path.
 * getHistory fetches page mCurrent, replaces or extends the list, and ends both refresh and
 * load-more animations on success and on failure.
 */
package com.syrinor.onlinehospital.ui.common.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ToastUtils
import com.syrinor.onlinehospital.R
import com.syrinor.onlinehospital.base.BaseActivity
import com.syrinor.onlinehospital.base.view.FeedsView
import com.syrinor.onlinehospital.base.callback.XCallBack
import com.syrinor.onlinehospital.ui.core.ui.prescription.adapter.PrecriptionChildAdapter
import com.syrinor.onlinehospital.ui.core.ui.prescription.api.PrescriptionApi
import com.syrinor.onlinehospital.ui.core.ui.prescription.model.PrescriptionListModel
import com.syrinor.onlinehospital.ui.core.ui.prescription.model.PrescriptionListRecordsItem
import com.scwang.smartrefresh.layout.SmartRefreshLayout

/**
 * description: 处方订单
 */
class PrescriptionOrderActivity : BaseActivity() {
    companion object {
        const val KEY_ID = "KEY_ID"
        /**
         * The id may be null here, but getIntentData later requires it to be present.
         */
        fun actionStart(context: Context, id: String?) {
            val intent = Intent(context, PrescriptionOrderActivity::class.java)
            intent.putExtra(KEY_ID, id)
            context.startActivity(intent)
        }
    }

    var mLastID = ""
    internal var mPrescriptionAdapter: PrecriptionChildAdapter? = null
    var mPrescriptionList = ArrayList<PrescriptionListRecordsItem>()
    /**
     * One-based page number sent to the server; refresh resets it to 1 and load-more moves it
     * forward before the request.
     */
    var mCurrent = 1
    override fun contentLayoutID(): Int {
        return R.layout.activity_feeds
    }

    override fun getIntentData(intentData: Bundle?) {
        // The non-null assertion throws if the extra is missing, so every launch must supply
        // KEY_ID.
        mLastID = intentData?.getString(KEY_ID)!!
    }

    override fun initUI() {
        bindTitle("")
        SetShowLeftTextClick("处方订单")
        mPrescriptionAdapter = PrecriptionChildAdapter(this, mPrescriptionList)
        val fvFeeds = findViewById<FeedsView>(R.id.fvFeeds)
        fvFeeds.setAdapter(mPrescriptionAdapter)
    }

    /**
     * Both listeners are attached before autoRefresh, so the automatic first refresh reaches
     * getHistory(true).
     */
    override fun initCallback() {
        findViewById<SmartRefreshLayout>(R.id.srlRefresh)
            .setOnRefreshListener {
                mCurrent = 1
                getHistory(true)
            }.setOnLoadMoreListener {
                mCurrent++
                getHistory(false)
            }.autoRefresh()
    }

    fun getHistory(isInit: Boolean) {
        PrescriptionApi.history(mLastID, mCurrent, object : XCallBack {
            override fun success(result: String, msg: String?) {
                var data = GsonUtils.fromJson(result, PrescriptionListModel::class.java)
                if (isInit) {
                    // Only a refresh clears the list, so load-more results are appended after the
                    // pages already shown.
                    mPrescriptionList.clear()
                }
                // The response must carry data.records, or the assertion throws before the list
                // changes.
                var newData = data.data?.records!!

                mPrescriptionList.addAll(newData)
                // Called after both the clear and the append, so the view reflects the updated
                // shared list.
                mPrescriptionAdapter?.updateWithEmpty()

                findViewById<SmartRefreshLayout?>(R.id.srlRefresh)?.run {
                    finishRefresh().finishLoadMore()
                }
            }

            override fun fail(reason: String?) {
                // Rolls back the increment from load-more so the page is retried; for example,
                // after page 3 loads, mCurrent becomes 4, fails, returns to 3, and the next
                // load-more asks for 4 again.
                if (!isInit) mCurrent--
                ToastUtils.showShort(reason)
                val fvFeeds = findViewById<FeedsView>(R.id.fvFeeds)

                fvFeeds.setError() // 设置加载失败了布局
                findViewById<SmartRefreshLayout?>(R.id.srlRefresh)?.run {
                    finishRefresh().finishLoadMore()
                }
            }

        })
    }

}
