/*
 * Shows one inspection report together with its result items. The id from the Intent goes to
 * ConsultApi.inspectionDetail. The success handler parses the JSON into InspectionDetailModel,
 * writes the header fields into text views, appends itemList to mInspectionDetailList and then
 * calls updateWithEmpty on the adapter that initUI built from that list. The adapter is reached
 * through a safe call, so if it does not exist yet the refresh is skipped.
 */
package com.syrinor.onlinehospital.ui.core.ui.consult

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ToastUtils
import com.syrinor.onlinehospital.R
import com.syrinor.onlinehospital.base.BaseActivity
import com.syrinor.onlinehospital.base.callback.XCallBack
import com.syrinor.onlinehospital.base.view.FeedsView
import com.syrinor.onlinehospital.ui.core.ui.consult.adapter.InspectionDetailAdapter
import com.syrinor.onlinehospital.ui.core.ui.consult.api.ConsultApi
import com.syrinor.onlinehospital.ui.core.ui.consult.model.InspectionDetailListItem
import com.syrinor.onlinehospital.ui.core.ui.consult.model.InspectionDetailModel

class InspectionDetailActivity : BaseActivity() {

    /**
     * Null until initUI creates it. The success handler reaches it through ?., so a missing
     * adapter skips the refresh instead of throwing.
     */
    private var mInspectionDetailAdapter: InspectionDetailAdapter? = null

    companion object {

        const val KEY_ID = "KEY_ID"

        fun actionStart(context: Context, id: String) {
            with(Intent(context, InspectionDetailActivity::class.java)) {
                putExtra(KEY_ID, id)
                context.startActivity(this)
            }
        }
    }


    var mLastID = ""
    /**
     * Handed to the adapter in initUI. The success handler fills this same list and then asks the
     * adapter to update.
     */
    private var mInspectionDetailList = ArrayList<InspectionDetailListItem>()

    override fun contentLayoutID(): Int {
        return R.layout.activity_inspection_detail
    }


    override fun getIntentData(extras: Bundle?) {
        // A null Bundle or a missing KEY_ID throws NullPointerException.
        mLastID = extras?.getString(KEY_ID) ?: throw NullPointerException()
    }


    override fun initUI() {
        bindTitle("检验报告详情")
        showLoading()
        mInspectionDetailAdapter = InspectionDetailAdapter(this, mInspectionDetailList)
        findViewById<FeedsView>(R.id.fvFeeds).setAdapter(mInspectionDetailAdapter)
    }

    override fun initCallback() {
        ConsultApi.inspectionDetail(mLastID, object : XCallBack {
            override fun success(result: String, msg: String?) {
                val data = GsonUtils.fromJson(result, InspectionDetailModel::class.java)
                findViewById<TextView>(R.id.tvCardNum).text = "报告编号：${data.data.inspectionNo}"
                findViewById<TextView>(R.id.tvName).text = "姓名：${data.data.username}"
                findViewById<TextView>(R.id.tvSex).text = "性别：${data.data.sex}"
                findViewById<TextView>(R.id.tvAge).text = "年龄：${data.data.age}"
                findViewById<TextView>(R.id.tvDoctor).text = "报告医生：${data.data.doctorName}"
                findViewById<TextView>(R.id.tvDate).text = "申请时间：${data.data.applyTime}"
                // A null itemList adds nothing, and the loading view is still
                // closed. addAll appends, so a second success would add the items again.
                data.data.itemList?.let { mInspectionDetailList.addAll(it) }
                // Runs after the append. When itemList was null, it still runs, on the unchanged
                // list.
                mInspectionDetailAdapter?.updateWithEmpty()
                dismissLoading()
            }

            override fun fail(reason: String?) {
                // Only a toast is shown and the loading view closes. The header views and the list
                // keep their earlier content.
                ToastUtils.showShort(reason)
                dismissLoading()
            }

        })
    }

}
