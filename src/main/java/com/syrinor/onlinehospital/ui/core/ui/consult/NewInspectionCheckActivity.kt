/*
 * Shows a paged list of inspection and check records for one card number and opens a detail screen
 * when a row is tapped. actionStart puts the id and card number into the intent, and getIntentData
 * reads them back. initUI builds the adapter over the shared mInspectionList. initCallback wires
 * pull-to-refresh and starts an automatic refresh that loads the first page. getFeeds requests
 * page mCurrent, appends the returned records to the list the adapter holds, and advances the page
 * counter after each successful reply.
 */
package com.syrinor.onlinehospital.ui.core.ui.consult

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ToastUtils
import com.syrinor.onlinehospital.Global
import com.syrinor.onlinehospital.R
import com.syrinor.onlinehospital.base.BaseActivity
import com.syrinor.onlinehospital.base.adapter.BaseRecyclerAdapter
import com.syrinor.onlinehospital.base.callback.XCallBack
import com.syrinor.onlinehospital.base.view.FeedsView
import com.syrinor.onlinehospital.ui.core.ui.consult.adapter.NewInspectionAdapter
import com.syrinor.onlinehospital.ui.core.ui.consult.api.ConsultApi
import com.syrinor.onlinehospital.ui.core.ui.consult.model.InspectionListModel
import com.syrinor.onlinehospital.ui.core.ui.consult.model.InspectionListRecordsItem
import com.scwang.smartrefresh.layout.SmartRefreshLayout

/**
 * 新检验检查报告
 */
class NewInspectionCheckActivity : BaseActivity() {

    companion object {
        const val KEY_ID = "KEY_ID"
        const val KEY_PATIENT_NAME = "KEY_PATIENT_NAME"

        /**
         * The itemCardNumber argument is stored under KEY_PATIENT_NAME and read back into
         * mIdCardNumber, which is the value sent with every list request.
         */
        fun actionStart(context: Context, id: String, itemCardNumber: String) {
            val intent = Intent(context, NewInspectionCheckActivity::class.java)
            intent.putExtra(KEY_ID, id)
            intent.putExtra(KEY_PATIENT_NAME, itemCardNumber)
            context.startActivity(intent)
        }
    }

    internal var mInspectionAdapter: NewInspectionAdapter? = null

    var mLastID: String = ""
    var mIdCardNumber = ""
    /**
     * The adapter is given this same list object, and getFeeds changes it in place, so replacing
     * the list object would leave the adapter showing stale rows.
     */
    var mInspectionList = arrayListOf<InspectionListRecordsItem>()
    /**
     * One-based page number for the next request: refresh resets it to 1, and each successful
     * reply increments it, so after page 1 loads it holds 2.
     */
    var mCurrent = 1

    override fun contentLayoutID(): Int {
        return R.layout.activity_new_inspection_check
    }

    override fun getIntentData(extras: Bundle?) {
        // Both extras are required, so a missing bundle or key throws here instead of continuing
        // with empty values.
        mLastID = extras!!.getString(KEY_ID)!!
        mIdCardNumber = extras.getString(KEY_PATIENT_NAME)!!
    }

    override fun initUI() {

        bindTitle("检验检查报告")

        mInspectionAdapter = NewInspectionAdapter(this, mInspectionList)

        findViewById<FeedsView>(R.id.fvFeeds).setAdapter(mInspectionAdapter)
    }

    override fun initCallback() {
        // autoRefresh fires the listener below, so the first page loads as soon as callbacks are
        // wired, and paging is reset before the fetch.
        findViewById<SmartRefreshLayout>(R.id.srlRefresh)
                .setOnRefreshListener {
                    mCurrent = 1
                    getFeeds(true)
                }.autoRefresh()
        // This needs initUI to have created the adapter first. A tap passes the stored card number
        // plus the record's itemType, outpatientNum and selectType to the detail screen.
        mInspectionAdapter!!.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClick<InspectionListRecordsItem> {
            override fun itemClick(position: Int, t: InspectionListRecordsItem) {
                NewInspectionCheckDetialActivity.actionStart(
                        this@NewInspectionCheckActivity,
                        mIdCardNumber,
                        t.itemType,
                        t.outpatientNum,
                        t.selectType
                )
            }
        })
    }

    /**
     * When refresh is true, the existing rows are cleared before the new page is added; when
     * false, the page is appended.
     */
    fun getFeeds(refresh: Boolean) {
        ConsultApi.newInspection(mIdCardNumber, mCurrent, object : XCallBack {
            override fun success(result: String, msg: String?) {
                // The counter advances as soon as a success callback arrives, before the body is
                // parsed.
                ++mCurrent
                val model =
                        GsonUtils.fromJson<InspectionListModel>(
                                result,
                                InspectionListModel::class.java
                        )
                if (refresh) {
                    mInspectionList.clear()
                }
                // A null records list throws here. Otherwise the rows join the shared list, and
                // updateWithEmpty redraws from it.
                mInspectionList.addAll(model.data.records!!)
                mInspectionAdapter?.updateWithEmpty()
                // Both the refresh and load-more indicators are stopped, whichever one started the
                // request.
                if (findViewById<SmartRefreshLayout>(R.id.srlRefresh) != null) {
                    findViewById<SmartRefreshLayout>(R.id.srlRefresh)?.finishRefresh()
                            ?.finishLoadMore()
                }
            }

            override fun fail(reason: String?) {
                ToastUtils.showShort(reason)
                // On failure the list and mCurrent are left unchanged, so the next request asks
                // for the same page, and the feed view switches to its error state.
                findViewById<FeedsView>(R.id.fvFeeds).setError()
                if (findViewById<SmartRefreshLayout>(R.id.srlRefresh) != null) {
                    findViewById<SmartRefreshLayout>(R.id.srlRefresh)?.finishRefresh()
                            ?.finishLoadMore()
                }
            }
        })
    }
}
