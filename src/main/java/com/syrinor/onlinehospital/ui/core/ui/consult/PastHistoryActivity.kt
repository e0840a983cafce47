/*
 * Displays a HealthInfoBean's inoculationHistory, received as a Serializable extra, in a
 * FeedsView, and shows a no-data message when that list is null or empty.
 */
package com.syrinor.onlinehospital.ui.core.ui.consult

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.blankj.utilcode.util.ObjectUtils
import com.syrinor.onlinehospital.R
import com.syrinor.onlinehospital.base.BaseActivity
import com.syrinor.onlinehospital.base.view.FeedsView
import com.syrinor.onlinehospital.ui.core.ui.consult.adapter.PastHistoryAdapter
import com.syrinor.onlinehospital.ui.core.ui.consult.model.HealthInfoBean

class PastHistoryActivity : BaseActivity() {

    companion object {
        val KEY_DATA = "KEY_DATA"
        /**
         * Stores data under KEY_DATA, the same key getIntentData reads back.
         */
        fun actionStart(context: Context, data: HealthInfoBean) {
            val intent = Intent(context, PastHistoryActivity::class.java)
            intent.putExtra(KEY_DATA, data)
            context.startActivity(intent)
        }
    }

    var mCurrent = 1
    var mData: HealthInfoBean? = null
    internal var mAdapter: PastHistoryAdapter? = null

    override fun getIntentData(intentData: Bundle?) {
        // Throws if the extras bundle is missing, so the screen should be opened through
        // actionStart.
        mData = intentData!!.getSerializable(KEY_DATA) as HealthInfoBean
    }

    override fun contentLayoutID(): Int {
        return R.layout.activity_feeds
    }

    override fun initCallback() {

    }

    override fun initUI() {

        bindTitle("既往史")
        // A null history becomes an empty list, and mData must already have been set by
        // getIntentData.
        mAdapter = PastHistoryAdapter(this, mData!!.inoculationHistory ?: mutableListOf())
        findViewById<FeedsView>(R.id.fvFeeds).setAdapter(mAdapter)

        // isEmpty is true for both a null and an empty list.
        if (ObjectUtils.isEmpty(mData!!.inoculationHistory)){
            findViewById<FeedsView>(R.id.fvFeeds).setError("暂无数据")
        }
    }

}
