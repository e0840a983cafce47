/*
 * Shows a paged, pull-to-refresh list of past outpatient prescriptions for one card number.
 * actionStart passes the card number, and getIntentData requires it. initUI binds
 * HistoryPrescribeAdapter to mPrescriptionList, and that same list is later changed in place.
 * initCallback wires refresh and load-more to getHistoryPrescribe and starts an automatic refresh.
 * The request asks PrescriptionApi for page mCurrent, replaces or appends the records, and
 * finishes both indicators.
 */
package com.syrinor.onlinehospital.ui.common.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.blankj.utilcode.util.ObjectUtils
import com.blankj.utilcode.util.ToastUtils
import com.syrinor.onlinehospital.R
import com.syrinor.onlinehospital.base.BaseActivity
import com.syrinor.onlinehospital.base.XHttpCallBack
import com.syrinor.onlinehospital.base.view.ApiListResponseBase
import com.syrinor.onlinehospital.ui.common.ui.adapter.HistoryPrescribeAdapter
import com.syrinor.onlinehospital.ui.common.ui.model.HistoryPrescribe
import com.syrinor.onlinehospital.ui.core.ui.prescription.api.PrescriptionApi
import kotlinx.android.synthetic.main.activity_feeds.*

class HistoryPrescribeAcitivty : BaseActivity() {
  var mCardNumber:String = ""
  internal var mPrescriptionAdapter: HistoryPrescribeAdapter? = null
  var mPrescriptionList = ArrayList<HistoryPrescribe>()
  // Page number, starting at 1. It is reset on refresh and raised before each load-more request.
  var mCurrent = 1

  companion object {
    const val KEY_CARD_NUM = "KEY_CARD_NUM"
    /**
     * A null cardNumber is accepted here, but getIntentData then throws.
     */
    fun actionStart(context: Context, cardNumber:String?) {
      val intent = Intent(context, HistoryPrescribeAcitivty::class.java)
      intent.putExtra(KEY_CARD_NUM, cardNumber)
      context.startActivity(intent)
    }
  }

  override fun contentLayoutID(): Int {
    return R.layout.activity_feeds
  }

  override fun getIntentData(extras: Bundle?) {
    // Throws NullPointerException if extras or the card number is missing.
    mCardNumber = extras?.getString(KEY_CARD_NUM)!!
  }

  override fun initUI() {
    bindTitle("历史门诊处方")
    mPrescriptionAdapter = HistoryPrescribeAdapter(this, mPrescriptionList)
    fvFeeds.setAdapter(mPrescriptionAdapter!!)
  }

  override fun initCallback() {
    srlRefresh.setOnRefreshListener {
      mCurrent = 1
      getHistoryPrescribe(true)
    }.setOnLoadMoreListener {
      // Raised before the request, so after page 1 this asks for page 2.
      mCurrent++
      getHistoryPrescribe(false)
    }.autoRefresh()
  }

  fun getHistoryPrescribe(refresh: Boolean) {
    PrescriptionApi.getOutpatientRecipeList(mCardNumber,mCurrent, object : XHttpCallBack<ApiListResponseBase<HistoryPrescribe>>() {
      override fun onSuccess(result: ApiListResponseBase<HistoryPrescribe>?) {
        if (refresh) {
          // The list is cleared only when the response arrives, so old rows stay visible while
          // loading.
          mPrescriptionList.clear()
        }
        if (srlRefresh!=null) {
          // Both indicators are finished whichever one started. The null check covers srlRefresh
          // being unavailable.
          srlRefresh.finishRefresh().finishLoadMore()
        }
        // result!! throws on a null result. records!! requires non-null records whenever data is
        // non-empty.
        if (result!!.success && ObjectUtils.isNotEmpty(result.data)) {
          mPrescriptionList.addAll(result.data.records!!)
          mPrescriptionAdapter?.updateWithEmpty()
        } else {
          // A failed or empty response shows the server message and puts fvFeeds in its error
          // state, even during load-more.
          ToastUtils.showShort(result.msg)
          fvFeeds?.setError()
        }
      }

      override fun onFailure(e: Throwable?) {
        if (!refresh) {
          // Undoes the load-more step, so a retry asks for the same page. For example, a failed
          // load raises mCurrent from 2 to 3 and then back to 2.
          mCurrent--
        }
        if (srlRefresh!=null) {
          srlRefresh.finishRefresh().finishLoadMore()
        }
        fvFeeds?.setError()
      }

    })
  }
}
