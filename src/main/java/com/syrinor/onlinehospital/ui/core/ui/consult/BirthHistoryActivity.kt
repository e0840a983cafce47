/*
 * Shows the birth history list held in a HealthInfoBean passed in the launching intent.
 * actionStart stores the bean under KEY_DATA. getIntentData reads it back before initUI uses it.
 * initUI wraps childBirth in a BirthHistoryAdapter inside the FeedsView and shows an error text
 * when the list is empty.
 */
package com.syrinor.onlinehospital.ui.core.ui.consult

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.blankj.utilcode.util.ObjectUtils
import com.syrinor.onlinehospital.R
import com.syrinor.onlinehospital.base.BaseActivity
import com.syrinor.onlinehospital.base.view.FeedsView
import com.syrinor.onlinehospital.ui.core.ui.consult.adapter.BirthHistoryAdapter
import com.syrinor.onlinehospital.ui.core.ui.consult.model.HealthInfoBean

/**
 * 分娩史
 */
class BirthHistoryActivity : BaseActivity() {

    internal var mAdapter: BirthHistoryAdapter? = null

    var mData: HealthInfoBean? = null

    /**
     * 获取布局
     *
     * @return 布局
     */
    override fun contentLayoutID(): Int {
        return R.layout.activity_feeds
    }

    /**
     * 获取传递值
     *
     * @param extras
     */
    override fun getIntentData(extras: Bundle?) {
        // This throws if extras are null or the KEY_DATA entry is missing, because the cast is to
        // a non-null type. The screen therefore has to be opened with the bean present, as
        // actionStart does.
        mData = extras!!.getSerializable(KEY_DATA) as HealthInfoBean
    }

    /**
     * UI初始化
     */
    override fun initUI() {
        bindTitle("分娩史")
        // A null childBirth becomes an empty list, so the adapter always gets a non-null list.
        mAdapter = BirthHistoryAdapter(this, mData!!.childBirth ?: emptyList())
        findViewById<FeedsView>(R.id.fvFeeds).setAdapter(mAdapter)
        // This is true for both a null and a zero-size childBirth. In either case the FeedsView
        // shows the error text over the empty adapter.
        if (ObjectUtils.isEmpty(mData!!.childBirth)) {
            findViewById<FeedsView>(R.id.fvFeeds).setError("暂无数据")
        }
    }

    override fun initCallback() {

    }

    companion object {

        val KEY_DATA = "KEY_DATA"

        /**
         *
         * @param context 上下文
         */
        fun actionStart(context: Context,data: HealthInfoBean) {
            val intent = Intent(context, BirthHistoryActivity::class.java)
            intent.putExtra(KEY_DATA, data)
            context.startActivity(intent)
        }
    }
}
