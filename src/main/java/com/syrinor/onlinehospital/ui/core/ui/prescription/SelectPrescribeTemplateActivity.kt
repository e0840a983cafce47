/*
 * Shows a paged, pull-to-refresh list of prescription templates and lets the user confirm one for
 * the prescription. getData fills mData page by page from UserApi.recipeTempSelectPage, with
 * mCurrent as the shared page counter: refresh resets it and load-more advances it or rolls it
 * back. Tapping a row opens the template detail screen. The confirm button fetches the checked
 * template's items, computes each item's amount, posts each item as a RefreshPrescription event
 * and closes the screen. A RefreshRecipelTemplate event reloads the list from page 1.
 */
package com.syrinor.onlinehospital.ui.core.ui.prescription

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.blankj.utilcode.util.ObjectUtils
import com.blankj.utilcode.util.ToastUtils
import com.syrinor.onlinehospital.R
import com.syrinor.onlinehospital.base.ApiResponseBase
import com.syrinor.onlinehospital.base.BaseActivity
import com.syrinor.onlinehospital.base.XHttpCallBack
import com.syrinor.onlinehospital.base.adapter.BaseRecyclerAdapter
import com.syrinor.onlinehospital.base.view.ApiListResponseBase
import com.syrinor.onlinehospital.base.view.FeedsView
import com.syrinor.onlinehospital.ui.core.ui.prescription.adapter.SelectPrescribeTemplateAdapter
import com.syrinor.onlinehospital.ui.core.ui.prescription.model.EditDetailModel
import com.syrinor.onlinehospital.ui.core.ui.user.RecipelTemplateDetialActivity
import com.syrinor.onlinehospital.ui.core.ui.user.api.UserApi
import com.syrinor.onlinehospital.ui.core.ui.user.event.RefreshRecipelTemplate
import com.syrinor.onlinehospital.ui.core.ui.user.model.RecipelTemplate
import com.syrinor.onlinehospital.util.EventUtil
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.ArrayList
import java.util.Locale
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SelectPrescribeTemplateActivity : BaseActivity() {
    companion object {
        fun actionStart(context: Context) {
            val intent = Intent(context, SelectPrescribeTemplateActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun contentLayoutID(): Int = R.layout.activity_select_prescribe_template

    override fun getIntentData(extras: Bundle?) {}

    override fun initUI() {
        bindTitle("")
        SetShowLeftTextClick("选择处方模板")
        SetShowRightTextClick("确定")
        // Loading is shown before the selection check, so the no-selection branch has to dismiss
        // it again; a checkedPosition of -1 means no row is checked.
        rightClick?.setOnClickListener {
            showLoading()
            if (mAdapter!!.checkedPosition != -1) {
                UserApi.recipeTempSelectById(
                    mAdapter!!.checkedData!!.id,
                    object : XHttpCallBack<ApiResponseBase<EditDetailModel>>() {
                        override fun onSuccess(result: ApiResponseBase<EditDetailModel>) {
                            dismissLoading()
                            if (ObjectUtils.isNotEmpty(result)) {
                                if (result.success) {
                                    if (ObjectUtils.isNotEmpty(result.data.recipeTempItemList)) {
                                        // Each template item gets its amount and is then posted on
                                        // its own, so a template with three items produces three
                                        // RefreshPrescription events before the toast and finish.
                                        result.data.recipeTempItemList!!.forEach { item ->
                                            item?.apply {
                                                // Integer multiplication is tried first. If the
                                                // integer conversions throw, the product is computed
                                                // in doubles and rounded to two decimals through
                                                // mDoubleFormat, e.g. dosage 1.5 and price 2.2 give
                                                // 3.3000000000000003, formatted as 3.30 and stored
                                                // as 3.3.
                                                amount = try {
                                                    (dosage.toInt() * price.toInt()).toDouble()
                                                } catch (e: Exception) {
                                                    mDoubleFormat.format(dosage.toDouble() * price.toDouble())
                                                        .toDouble()
                                                }
                                            }
                                            EventUtil.post(
                                                EventUtil.RefreshPrescription(
                                                    false,
                                                    item
                                                )
                                            )
                                        }
                                    }
                                    ToastUtils.showShort("添加成功！")
                                    finish()
                                    return
                                }
                            }
                            // Reached when the response is not successful; the server message is
                            // shown and the screen stays open.
                            ToastUtils.showShort(result.msg)
                        }

                        override fun onFailure(e: Throwable) {
                            dismissLoading()
                        }
                    }
                )
            } else {
                dismissLoading()
                ToastUtils.showShort("没有选中历史处方！")
            }


        }

        mAdapter = SelectPrescribeTemplateAdapter(this, mData)
        findViewById<FeedsView>(R.id.fvFeeds).setAdapter(mAdapter!!)
    }

    override fun initCallback() {
        // mAdapter is assigned in initUI; if it is still null here, rows get no click listener.
        mAdapter?.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClick<RecipelTemplate> {
            override fun itemClick(position: Int, t: RecipelTemplate) {
                RecipelTemplateDetialActivity.actionStart(this@SelectPrescribeTemplateActivity, t)
            }
        })
        // autoRefresh at the end fires the refresh listener once, so the first page loads as soon
        // as the callbacks are set.
        findViewById<SmartRefreshLayout>(R.id.srlRefresh).setOnRefreshListener {
            mCurrent = 1
            getData(true)
        }.setOnLoadMoreListener {
            mCurrent++
            getData(false)
        }.autoRefresh()
    }

    /**
     * A RefreshRecipelTemplate event restarts paging at page 1 and replaces the current list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: RefreshRecipelTemplate) {
        mCurrent = 1
        getData(true)
    }

    /**
     * 数据结构
     */
    internal var mAdapter: SelectPrescribeTemplateAdapter? = null
    var mData: ArrayList<RecipelTemplate> = ArrayList()
    val mDoubleFormat =
        DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US))


    private fun getData(refresh: Boolean) {
        UserApi.recipeTempSelectPage(
            mCurrent,
            object : XHttpCallBack<ApiListResponseBase<RecipelTemplate>>() {
                override fun onSuccess(result: ApiListResponseBase<RecipelTemplate>?) {
                    // mData is cleared only after a successful reply, so a failed refresh keeps
                    // the old rows on screen.
                    if (ObjectUtils.isNotEmpty(result) && result!!.success) {
                        if (refresh) {
                            mData.clear()
                        }
                        var records: List<RecipelTemplate>? = result.data.records
                        if (ObjectUtils.isNotEmpty(records)) {
                            mData.addAll(records!!)
                        }
                        mAdapter?.updateWithEmpty()
                    } else if (!refresh) {
                        mCurrent--
                    }
                    findViewById<SmartRefreshLayout>(R.id.srlRefresh)
                        ?.finishRefresh()?.finishLoadMore()
                }

                override fun onFailure(e: Throwable) {
                    if (!refresh) {
                        mCurrent--
                    }
                    findViewById<SmartRefreshLayout>(R.id.srlRefresh)
                        ?.finishRefresh()?.finishLoadMore()
                }
            }
        )
    }

    /**
     * 分页控制
     */
    var mCurrent = 1
}
