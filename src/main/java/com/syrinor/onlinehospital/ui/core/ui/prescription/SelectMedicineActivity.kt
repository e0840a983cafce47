/*
 * Shows a searchable, paged list of medicines and lets the user pick one, which is posted as an
 * event before the screen closes. Pull-to-refresh, load-more, the keyboard search action and every
 * text edit set mWord and mCurrent, then call getFeeds. getFeeds fills mMedicineList, the list the
 * adapter displays. On a tap, type "1" first queries stock and posts only when stock is above
 * zero; other types post at once with stock 0.0. mType and mPostType come from the launch extra
 * and drive both the search query and the tap handling.
 */
package com.syrinor.onlinehospital.ui.core.ui.prescription

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ToastUtils
import com.syrinor.onlinehospital.R
import com.syrinor.onlinehospital.base.ApiResponseBase
import com.syrinor.onlinehospital.base.BaseActivity
import com.syrinor.onlinehospital.base.XHttpCallBack
import com.syrinor.onlinehospital.base.adapter.BaseRecyclerAdapter
import com.syrinor.onlinehospital.base.callback.XCallBack
import com.syrinor.onlinehospital.base.view.FeedsView
import com.syrinor.onlinehospital.ui.core.ui.prescription.adapter.SelectMedicineAdapter
import com.syrinor.onlinehospital.ui.core.ui.prescription.api.PrescriptionApi
import com.syrinor.onlinehospital.ui.core.ui.prescription.model.DrugInventoryInfo
import com.syrinor.onlinehospital.ui.core.ui.prescription.model.MedicineModel
import com.syrinor.onlinehospital.ui.core.ui.prescription.model.MedicineRecordsItem
import com.syrinor.onlinehospital.util.EventUtil
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

class SelectMedicineActivity : BaseActivity() {

    var mMedicineAdapter: SelectMedicineAdapter? = null
    /**
     * The adapter holds this same list instance and getFeeds changes it in place, so it must not
     * be reassigned.
     */
    var mMedicineList = arrayListOf<MedicineRecordsItem>()
    var mWord = ""
    /**
     * Page number starting at 1, raised by load-more and reset to 1 by every new query.
     */
    var mCurrent = 1

    /**
     * mType picks the tap behaviour, while mPostType is the type sent to the search API; the two
     * differ only for the template type.
     */
    var mType = ""
    var mPostType: String = ""

    companion object {
        val KEY_TYPE = "key_type"
        val TYPE_XIYAO = "1"
        val TYPE_ZHONGYAO = "2"
        val TYPE_TEMPLATE = "3"
        /**
         * The type passed here becomes the KEY_TYPE extra, which getIntentData requires to be
         * present.
         */
        fun actionStart(context: Context,type: String) {
            val intent = Intent(context, SelectMedicineActivity::class.java)
            intent.putExtra(KEY_TYPE,type)
            context.startActivity(intent)
        }
    }

    override fun getIntentData(extras: Bundle?) {
        // Both non-null assertions throw if the activity was started without the KEY_TYPE extra.
        mType = extras!!.getString(KEY_TYPE)!!
        //模板查询西药 这里需要特殊处理
        if(mType == TYPE_TEMPLATE){
            mPostType = TYPE_XIYAO
        }else{
            mPostType = mType
        }
    }

    override fun contentLayoutID(): Int {
        return R.layout.activity_search_feeds
    }

    override fun initUI() {
        bindTitle("选择药品")
        mMedicineAdapter = SelectMedicineAdapter(this, mMedicineList)
        findViewById<FeedsView>(R.id.fvFeeds).setAdapter(mMedicineAdapter!!)
        mMedicineAdapter!!.setOnItemClickListener(object :BaseRecyclerAdapter.OnItemClick<MedicineRecordsItem>{
            override fun itemClick(position: Int, medicine: MedicineRecordsItem) {
                // Only type "1" checks inventory before accepting the choice.
                if(mType == TYPE_XIYAO){
                    showLoading()
                    PrescriptionApi.queryDrugInventoryInfo(medicine.drugId,object :XHttpCallBack<ApiResponseBase<DrugInventoryInfo>>(){
                        override fun onSuccess(result: ApiResponseBase<DrugInventoryInfo>?) {
                            dismissLoading()
                            if(result!!.success){
                                // A stock of zero or less shows a toast and keeps the screen open;
                                // otherwise the fetched stock travels with the event.
                                if(result.data.stock > 0){
                                    EventUtil.post(EventUtil.SelectMedicine(medicine,result.data.stock))
                                    finish()
                                }else{
                                    ToastUtils.showShort("库存不足，暂时无法使用！")
                                }
                            }else{
                                ToastUtils.showShort(result.msg)
                            }
                        }

                        override fun onFailure(e: Throwable?) {
                            dismissLoading()
                            ToastUtils.showShort(e?.message ?: "库存查询失败")
                        }

                    })
                }else if(mType == TYPE_TEMPLATE){
                    // The template branch and the fallback branch do the same thing: they post
                    // stock 0.0 without any inventory query.
                    EventUtil.post(EventUtil.SelectMedicine(medicine,0.0))
                    finish()
                }else{
                    EventUtil.post(EventUtil.SelectMedicine(medicine,0.0))
                    finish()
                }
            }

        })
    }

    override fun initCallback() {
        findViewById<SmartRefreshLayout>(R.id.srlRefresh).setOnRefreshListener(object :OnRefreshListener{
            override fun onRefresh(it: RefreshLayout) {
                findViewById<EditText>(R.id.etSearch).setText("")
                // Clearing the word makes the refresh load the unfiltered first page.
                mWord = ""
                mCurrent = 1
                getFeeds(true)
            }

        }).setOnLoadMoreListener(object :OnLoadMoreListener{
            override fun onLoadMore(it: RefreshLayout) {
                // The page is advanced before the request, and fail steps it back if the request
                // fails.
                mCurrent += 1
                getFeeds(false)
            }
        }).autoRefresh()

        findViewById<EditText>(R.id.etSearch).setOnEditorActionListener(object :TextView.OnEditorActionListener{
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if(actionId == EditorInfo.IME_ACTION_SEARCH){
                    KeyboardUtils.hideSoftInput(findViewById<EditText>(R.id.etSearch))
                    //刷新最新数据
                    mWord = findViewById<EditText>(R.id.etSearch).text.toString().trim()
                    mCurrent = 1
                    getFeeds(true)
                }
                // Returning false leaves the default editor-action handling in place.
                return false
            }

        })

        // Every edit searches again from page 1 with the trimmed text, so results follow the
        // typing as it happens.
        val watcher = findViewById<EditText>(R.id.etSearch).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                mWord = findViewById<EditText>(R.id.etSearch).text.toString().trim()
                mCurrent = 1
                getFeeds(true)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
    }

    /**
     * When refresh is true, the fetched page replaces the list; when it is false, the page is
     * appended. For example, a load-more of page 2 adds its records after those from page 1.
     */
    fun getFeeds(refresh: Boolean) {
        PrescriptionApi.medicine(mWord,mCurrent,mPostType, object : XCallBack {
            override fun success(result: String, msg: String?) {
                val medicineModel = GsonUtils.fromJson(result,MedicineModel::class.java)
                if (refresh) mMedicineList.clear()
                // Null records are dropped, and the assertion throws if the response carries no
                // records list.
                mMedicineList.addAll(medicineModel.data.records!!.filterNotNull())
                mMedicineAdapter?.updateWithEmpty()
                // Both calls are made whichever action was running, so the refresh or load-more
                // spinner always stops.
                findViewById<SmartRefreshLayout>(R.id.srlRefresh).finishRefresh()
                    .finishLoadMore()
            }

            // On failure the list is left as it was, and a failed load-more steps mCurrent back.
            override fun fail(reason: String?) {
                if (!refresh) mCurrent -= 1
                ToastUtils.showShort(reason)
                findViewById<SmartRefreshLayout>(R.id.srlRefresh).finishRefresh()
                    .finishLoadMore()
            }

        })
    }

}
