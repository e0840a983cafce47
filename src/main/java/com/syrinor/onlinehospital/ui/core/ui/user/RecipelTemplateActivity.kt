/*
 * Shows a paged, pull-to-refresh list of recipel templates, opens a template on tap, starts an
 * empty one from the right-hand title button and deletes one after a long-press confirmation.
 * Every reload goes through getData, which requests page mCurrent from UserApi and fills mData,
 * the list handed to the adapter. mCurrent is the shared paging state: pull-to-refresh, a
 * successful delete and a RefreshRecipelTemplate event reset it to 1, while load-more moves it
 * forward and getData moves it back when that request fails.
 */
package com.syrinor.onlinehospital.ui.core.ui.user

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.blankj.utilcode.util.ObjectUtils
import com.blankj.utilcode.util.ToastUtils
import com.syrinor.onlinehospital.R
import com.syrinor.onlinehospital.base.ApiResponseBase
import com.syrinor.onlinehospital.base.BaseActivity
import com.syrinor.onlinehospital.base.XHttpCallBack
import com.syrinor.onlinehospital.base.adapter.BaseRecyclerAdapter
import com.syrinor.onlinehospital.base.view.ApiListResponseBase
import com.syrinor.onlinehospital.base.view.FeedsView
import com.syrinor.onlinehospital.ui.core.ui.user.adapter.RecipelTemplateAdapter
import com.syrinor.onlinehospital.ui.core.ui.user.api.UserApi
import com.syrinor.onlinehospital.ui.core.ui.user.event.RefreshRecipelTemplate
import com.syrinor.onlinehospital.ui.core.ui.user.model.RecipelTemplate
import com.syrinor.onlinehospital.util.DialogUtil
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class RecipelTemplateActivity : BaseActivity() {
    override fun contentLayoutID(): Int {
        return R.layout.activity_recipel_template
    }

    override fun getIntentData(extras: Bundle?) {
    }

    override fun initUI() {
        bindTitle("")
        SetShowLeftTextClick("处方模板")
        // The adapter gets mData itself, and getData changes that list in place before calling
        // updateWithEmpty, so mData must not be reassigned.
        mRecipelTemplateAdapter = RecipelTemplateAdapter(this, mData)
        findViewById<FeedsView>(R.id.fvFeeds).setAdapter(mRecipelTemplateAdapter)
        SetShowRightTextClick("添加模板")
        rightClick?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Passing null instead of a template opens the detail screen with no existing
                // template.
                RecipelTemplateDetialActivity.actionStart(this@RecipelTemplateActivity, null)
            }
        })
        mRecipelTemplateAdapter!!.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClick<RecipelTemplate> {
            override fun itemClick(position: Int, t: RecipelTemplate) {
                RecipelTemplateDetialActivity.actionStart(
                    this@RecipelTemplateActivity,
                    t
                )
            }
        })
        mRecipelTemplateAdapter!!.setOnItemLongClickListener(object :BaseRecyclerAdapter.OnLongClick<RecipelTemplate>{
            override fun itemLongClick(position: Int, t: RecipelTemplate) {
                DialogUtil.showConfirmationDialog(this@RecipelTemplateActivity,"确定","确定删除处方模板吗？",object :DialogUtil.OnConfirmCallback{
                    override fun onConfirm() {
                        // A successful delete reloads from page 1 so later pages are fetched
                        // again. The server message is toasted whenever a result arrives, success
                        // or not. A failed request leaves the list unchanged with no message.
                        UserApi.recipeTempDeleteById(t.id,object :XHttpCallBack<ApiResponseBase<String>>(){
                            override fun onSuccess(result: ApiResponseBase<String>?) {
                                if(ObjectUtils.isNotEmpty(result)){
                                    if(result!!.success){
                                        mCurrent=1
                                        getData(true)
                                    }
                                    ToastUtils.showShort(result.msg)
                                }
                            }

                            override fun onFailure(e: Throwable?) {
                            }

                        })
                    }

                    override fun onCancel(dialog: DialogInterface?) {
                    }
                })
            }

        })

    }

    override fun initCallback() {
        // Both listeners are attached first, and then autoRefresh runs onRefresh, which performs
        // the first load of page 1.
        findViewById<SmartRefreshLayout>(R.id.srlRefresh).setOnRefreshListener(object :
            OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                mCurrent = 1
                getData(true)
            }

        })
            .setOnLoadMoreListener(
                object : OnLoadMoreListener {
                    override fun onLoadMore(refreshLayout: RefreshLayout) {
                        // The page number goes up before the request is sent. For example, on page
                        // 3 a load-more asks for page 4, and if that fails getData sets mCurrent
                        // back to 3, so the next load-more asks for page 4 again.
                        mCurrent++
                        getData(false)
                    }

                },
            )
            .autoRefresh()
    }

    internal var mRecipelTemplateAdapter: RecipelTemplateAdapter? = null
    var mData: ArrayList<RecipelTemplate> = ArrayList()
    /**
     * The 1-based number of the page last requested.
     */
    var mCurrent = 1

    companion object {
        fun actionStart(context: Context) {
            val intent = Intent(context, RecipelTemplateActivity::class.java)

            context.startActivity(intent)
        }
    }
    /**
     * Any posted RefreshRecipelTemplate event reloads the list from page 1 on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: RefreshRecipelTemplate) {
        mCurrent = 1
        getData(true)
    }

    /**
     * When refresh is true the new page replaces the list, and when it is false the page is
     * appended. The caller must set mCurrent before calling.
     */
    fun getData(refresh: Boolean) {
        UserApi.recipeTempSelectPage(mCurrent, object : XHttpCallBack<ApiListResponseBase<RecipelTemplate>>() {
            override fun onSuccess(result: ApiListResponseBase<RecipelTemplate>?) {
                if (ObjectUtils.isNotEmpty(result)) {
                    if (result!!.success) {
                        if (refresh) {
                            mData.clear()
                        }
                        // A successful page with no records adds nothing, so a refresh leaves the
                        // list empty. updateWithEmpty is still called in that case.
                        if (ObjectUtils.isNotEmpty(result!!.data.records)) {
                            mData.addAll(result!!.data.records)
                        }
                        mRecipelTemplateAdapter?.updateWithEmpty()
                    }
                }
                // A load-more that did not succeed gives back its page number.
                if (!refresh && result?.success != true) mCurrent--
                if (findViewById<SmartRefreshLayout>(R.id.srlRefresh) != null) {
                    // Both refresh and load-more are finished whichever gesture started the
                    // request. The null check skips this when the layout view is not found.
                    findViewById<SmartRefreshLayout>(R.id.srlRefresh).finishRefresh().finishLoadMore()
                }
            }

            override fun onFailure(e: Throwable?) {
                // Only load-more gives back its page, because a failed refresh is already on page
                // 1.
                if (!refresh) mCurrent--
                if (findViewById<SmartRefreshLayout>(R.id.srlRefresh) != null) {
                    findViewById<SmartRefreshLayout>(R.id.srlRefresh).finishRefresh().finishLoadMore()
                }
            }

        })
    }
}
