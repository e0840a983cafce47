/*
 * Shows a searchable, paged list of diagnoses fetched from PrescriptionApi and lets the user
 * return a choice. The pull-to-refresh control and search field reset the page and keyword and
 * start a refresh, and load-more asks for the next page. Every response lands in mDiagnosisList, a
 * list the adapter also holds, and a sequence counter drops replies that a newer refresh has made
 * stale. In multi-select mode the title-bar button joins the checked items' names and codes with
 * commas, posts them on EventBus and closes the screen.
 */
package com.syrinor.onlinehospital.ui.core.ui.prescription

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ObjectUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.syrinor.onlinehospital.R
import com.syrinor.onlinehospital.base.BaseActivity
import com.syrinor.onlinehospital.base.callback.XCallBack
import com.syrinor.onlinehospital.base.event.MessageEvent
import com.syrinor.onlinehospital.ui.core.ui.prescription.adapter.DiagnosisAdapter
import com.syrinor.onlinehospital.ui.core.ui.prescription.api.PrescriptionApi
import com.syrinor.onlinehospital.ui.core.ui.prescription.model.DiagnosisListModel
import com.syrinor.onlinehospital.ui.core.ui.prescription.model.DiagnosisListRecordsItem
import com.syrinor.onlinehospital.util.EventUtil
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.activity_search_feeds.*

import org.greenrobot.eventbus.EventBus

class SelectWMDiagnosisActivity : BaseActivity() {
    companion object {
        var IS_SINGLE_SELECT = "KEY_IS_SINGLE_SELECT"
        /**
         * The flag is always written, so getIntentData's non-null extras requirement holds for
         * screens opened through here.
         */
        fun actionStart(context: Context, isSingleSelect: Boolean) {
            val intent = Intent(context, SelectWMDiagnosisActivity::class.java)
            intent.putExtra(IS_SINGLE_SELECT, isSingleSelect)
            context.startActivity(intent)
        }
    }

    override fun contentLayoutID(): Int {
        return R.layout.activity_search_feeds
    }

    var mDiagnosisAdapter: DiagnosisAdapter? = null
    var mIsSingleSelect = false

    override fun getIntentData(extras: Bundle?) {
        mIsSingleSelect = extras!!.getBoolean(IS_SINGLE_SELECT)
    }

    private var mRequestSeq = 0

    /**
     * Requests the page in mCurrent for the keyword in mWord; a refresh replaces the list and a
     * load-more appends to it.
     */
    fun getFeeds(refresh: Boolean) {
        // A refresh (a new search) supersedes every request before it.
        if (refresh) ++mRequestSeq
        // A load-more captures the current sequence without raising it, so its reply is also
        // dropped if a refresh starts before it returns.
        val seq = mRequestSeq
        PrescriptionApi.diagnosis(mCurrent, mWord, object : XCallBack {
            override fun success(result: String, msg: String?) {
                // A newer request has superseded this one.
                if (seq != mRequestSeq) return
                val discussionFeedsModel =
                    GsonUtils.fromJson(result, DiagnosisListModel::class.java)
                if (refresh == true) {
                    mDiagnosisList.clear()
                }
                mDiagnosisList.addAll(discussionFeedsModel.data.records!!)
                mDiagnosisAdapter?.updateWithEmpty()
                srlRefresh.finishRefresh().finishLoadMore()
            }

            override fun fail(reason: String?) {
                if (seq != mRequestSeq) return
                // A failed load-more keeps the same page for the next attempt.
                if (!refresh) mCurrent--
                ToastUtils.showShort(reason)
                srlRefresh.finishRefresh().finishLoadMore()
            }
        })
    }

    var mDiagnosisList = ArrayList<DiagnosisListRecordsItem>()

    override fun initUI() {
        bindTitle("选择西医")
        // Reset the stored selection
        val s = GsonUtils.toJson(mSelectList)
        SPUtils.getInstance().put("Select", s)
        // The adapter keeps a reference to mDiagnosisList, so getFeeds only changes that list and
        // then tells the adapter to redraw.
        mDiagnosisAdapter = DiagnosisAdapter(this, mDiagnosisList, mIsSingleSelect)
        fvFeeds.setAdapter(mDiagnosisAdapter)
    }

    var mWord: String = ""
    var mCurrent = 1
    override fun initCallback() {
        srlRefresh
            .setOnRefreshListener(OnRefreshListener {
                // Clearing the field can fire the text watcher below, which starts its own
                // refresh; the sequence counter keeps only the reply to the last one.
                etSearch.setText("")
                mWord = ""
                mCurrent = 1
                getFeeds(true )
            })
            .setOnLoadMoreListener {
                mCurrent++
                getFeeds(false)
            }
            .autoRefresh()
        etSearch.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                KeyboardUtils.hideSoftInput(etSearch)
                mWord = etSearch.text.toString().trim()
                mCurrent = 1
                getFeeds(true)
            }
            // Returning false leaves the action unconsumed, so the default editor handling still
            // runs.
            false
        }
        etSearch.addTextChangedListener (object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Each text change starts a fresh search from page 1, so typing sends one request per
            // change.
            override fun afterTextChanged(s: Editable?) {
                mWord = etSearch.text.toString().trim()
                mCurrent = 1
                getFeeds(true)
            }

        })
        // The button's text is set only in multi-select mode, yet the listener below is attached
        // in both modes; in single-select mode a click does nothing.
        if (!mIsSingleSelect) SetShowRightTextClick("确定")
        getRightText()!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                var mSelectListStr = ""
                var diagnosis = ""
                if (mIsSingleSelect == false) {
                    if (ObjectUtils.isNotEmpty(mDiagnosisAdapter!!.getMulCheckedData())) {
                        if (mDiagnosisAdapter!!.getMulCheckedData()!!.size >= 1) {
                            // One item is appended without a separator; with several, each is
                            // followed by a comma and the final one is cut off, so codes A01 and
                            // B02 give "A01,B02".
                            if (mDiagnosisAdapter!!.getMulCheckedData()!!.size == 1) {
                                for (item in mDiagnosisAdapter!!.getMulCheckedData()!!) {
                                    diagnosis += item!!.diagnosis
                                    mSelectListStr += item.diagnosisCode
                                }
                            } else {
                                for (item in mDiagnosisAdapter!!.getMulCheckedData()!!) {
                                    diagnosis += item!!.diagnosis
                                    diagnosis += ","
                                    mSelectListStr += item.diagnosisCode
                                    mSelectListStr += ","
                                }
                                diagnosis = diagnosis.substring(0, diagnosis.length - 1)
                                mSelectListStr =
                                    mSelectListStr.substring(0, mSelectListStr.length - 1)
                            }
                            EventBus.getDefault()
                                .post(EventUtil.NewSelectDiagnosis(mSelectListStr, diagnosis, 1))
                            finish()
                            return
                        }
                    }
                    // Reached when nothing is checked, so the screen stays open.
                    ToastUtils.showShort("没有选中！")
                    return
                }
            }
        })
    }

    private val mSelectList = ArrayList<DiagnosisListRecordsItem>()
    override fun onMessageEvent(event: MessageEvent) {
        super.onMessageEvent(event)
        // Any NewSelectDiagnosis event received here closes this screen, whichever screen posted
        // it.
        if (event is EventUtil.NewSelectDiagnosis) {
            finish()
        }
    }

}
