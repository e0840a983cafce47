/*
 * Shows the detail rows of one inspection or check record, selected by card number, item type,
 * outpatient number and select type taken from the intent. getIntentData copies the four extras
 * into fields, defaulting each to an empty string. initUI relabels the two result column headers
 * according to the select type and binds the adapter to mList. initCallback fires a single request
 * through getData. If the reply succeeds and is non-empty, the header views are filled from the
 * first row, and every row is appended to mList before the adapter redraws.
 */
package com.syrinor.onlinehospital.ui.core.ui.consult

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ObjectUtils
import com.blankj.utilcode.util.ToastUtils
import com.syrinor.onlinehospital.Global
import com.syrinor.onlinehospital.R
import com.syrinor.onlinehospital.base.BaseActivity
import com.syrinor.onlinehospital.base.callback.XCallBack
import com.syrinor.onlinehospital.base.view.FeedsView
import com.syrinor.onlinehospital.ui.core.ui.consult.adapter.NewInspectionDetialAdapter
import com.syrinor.onlinehospital.ui.core.ui.consult.api.ConsultApi
import com.syrinor.onlinehospital.ui.core.ui.consult.model.InspectionDetialData
import com.syrinor.onlinehospital.ui.core.ui.consult.model.InspectionDetialModel

/**
 * 检验检查明细界面
 */
class NewInspectionCheckDetialActivity : BaseActivity() {

    companion object {
        const val KEY_ID = "KEY_ID"
        const val KEY_ITEM_TYPE = "KEY_ITEM_TYPE"
        const val KEY_OUT_NUM = "KEY_OUT_NUM"
        const val KEY_SELECT_TYPE = "KEY_SELECT_TYPE"

        /**
         * Every parameter is nullable, and an absent value becomes an empty string on the
         * receiving side.
         */
        fun actionStart(context: Context, id: String?, itemType: String?, outpatientNum: String?, selectType: String?) {
            val intent = Intent(context, NewInspectionCheckDetialActivity::class.java)
            intent.putExtra(KEY_ID, id)
            intent.putExtra(KEY_ITEM_TYPE, itemType)
            intent.putExtra(KEY_OUT_NUM, outpatientNum)
            intent.putExtra(KEY_SELECT_TYPE, selectType)
            context.startActivity(intent)
        }
    }

    internal var mNewInspectionDetialAdapter: NewInspectionDetialAdapter? = null
    var mList = arrayListOf<InspectionDetialData>()
    var mIdNum = ""
    var mItemType = ""
    var mOutpatientNum = ""
    var mSelectType = ""

    override fun contentLayoutID(): Int {
        return R.layout.activity_new_inspection_check_detial
    }

    override fun getIntentData(extras: Bundle?) {
        // Missing extras do not throw: each field falls back to an empty string, which is then
        // sent with the request unchanged.
        mIdNum = extras?.getString(KEY_ID) ?: ""
        mItemType = extras?.getString(KEY_ITEM_TYPE) ?: ""
        mOutpatientNum = extras?.getString(KEY_OUT_NUM) ?: ""
        mSelectType = extras?.getString(KEY_SELECT_TYPE) ?: ""
    }

    override fun initUI() {
        bindTitle("检验检查报告详情")


        // Only these two column headers depend on the select type. "EOIR" and any unmatched value
        // keep the layout's own labels.
        if ("EEIR" == mSelectType) {
            findViewById<TextView>(R.id.tv_itemResultValue).setText("检查所见")
            findViewById<TextView>(R.id.tv_itemResultCode).setText("检查结论")
        } else if ("EOIR" == mSelectType) {

        } else if ("EI" == mSelectType) {
            findViewById<TextView>(R.id.tv_itemResultValue).setText("结果")
            findViewById<TextView>(R.id.tv_itemResultCode).setText("参考值范围")
        }

        mNewInspectionDetialAdapter = NewInspectionDetialAdapter(this, mList)
        // The select type is handed to the adapter before it is attached to the view.
        mNewInspectionDetialAdapter!!.setType(mSelectType)
        findViewById<FeedsView>(R.id.recyclerView).setAdapter(mNewInspectionDetialAdapter)

    }

    override fun initCallback() {
        // The data loads once, with no refresh control, so mList is never cleared before rows are
        // added.
        getData()
    }

    private fun getData() {

        ConsultApi.getInspectionItem(
                mIdNum,
                mItemType,
                mOutpatientNum,
                mSelectType,
                object : XCallBack {
                    override fun success(result: String, msg: String?) {
                        val model =
                                GsonUtils.fromJson<InspectionDetialModel>(
                                        result,
                                        InspectionDetialModel::class.java
                                )

                        // The header and list are filled only when the reply both succeeds and has
                        // a non-empty data list; otherwise the server message is toasted. The
                        // emptiness check guarantees that data[0] below exists.
                        if (model.success && ObjectUtils.isNotEmpty(model.data)) {

                            // Header fields come from the first row only; the remaining rows
                            // appear only in the list.
                            val temp = model.data[0]
                            // Each header view is written only when its value is non-empty, so
                            // missing fields keep the layout's text. tv_itemType is made visible
                            // only here.
                            if (ObjectUtils.isNotEmpty(temp.itemType)) {
                                findViewById<TextView>(R.id.tv_itemType).text = temp.itemType
                                findViewById<TextView>(R.id.tv_itemType).visibility = View.VISIBLE
                            }

                            if (ObjectUtils.isNotEmpty(mItemType)) {
                                // The report name comes from the item type in the intent, not from
                                // the response.
                                findViewById<TextView>(R.id.tv_report_name).text = "报告名称：$mItemType"
                            }

                            if (ObjectUtils.isNotEmpty(temp.orgName)) {
                                findViewById<TextView>(R.id.tv_orgName).text = "部门：${temp.orgName}"
                            }

                            if (ObjectUtils.isNotEmpty(temp.name)) {
                                findViewById<TextView>(R.id.tv_name).text = "姓名：${temp.name}"
                            }

                            if (ObjectUtils.isNotEmpty(temp.sexName)) {
                                findViewById<TextView>(R.id.tv_sex).text = "性别：${temp.sexName}"
                            }

                            if (ObjectUtils.isNotEmpty(temp.createdAt)) {
                                findViewById<TextView>(R.id.tv_createdAt).text =
                                        "时间：${temp.createdAt}"
                            }

                            // All rows, including the first, are appended to the same list the
                            // adapter was built with.
                            mList.addAll(model.data!!)
                            mNewInspectionDetialAdapter?.updateWithEmpty()
                        } else {
                            ToastUtils.showShort(model.msg)
                        }
                    }

                    override fun fail(reason: String?) {
                        // A request failure only shows a toast, leaving the header and the list in
                        // their initial state.
                        ToastUtils.showShort(reason)
                    }
                })
    }
}
