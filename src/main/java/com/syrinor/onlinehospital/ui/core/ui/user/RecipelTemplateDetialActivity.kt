/*
 * Shows one prescription template for editing, or an empty form for adding a new one, chosen by
 * whether a RecipelTemplate arrived in the launch extras. In edit mode, pull-to-refresh loads the
 * template's recipe items; in add mode, the type tree is fetched to find the "个人模板" node's id.
 * Items added or edited on another screen arrive as EventUtil.RefreshPrescription events, and
 * removals arrive as DeletePrescription events. Both change mData and renumber each item's sn to
 * its index. Save sends the name, items and deleted ids as JSON to update or insert, then posts
 * RefreshRecipelTemplate and closes on success.
 */
package com.syrinor.onlinehospital.ui.core.ui.user

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.TextView

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ObjectUtils
import com.blankj.utilcode.util.ToastUtils
import com.syrinor.onlinehospital.R
import com.syrinor.onlinehospital.base.ApiResponseBase
import com.syrinor.onlinehospital.base.BaseActivity
import com.syrinor.onlinehospital.base.XHttpCallBack
import com.syrinor.onlinehospital.base.callback.XCallBack
import com.syrinor.onlinehospital.base.event.MessageEvent
import com.syrinor.onlinehospital.base.view.FeedsView
import com.syrinor.onlinehospital.ui.core.ui.prescription.model.EditDetailModel
import com.syrinor.onlinehospital.ui.core.ui.prescription.model.PresctiptionSubmit
import com.syrinor.onlinehospital.ui.core.ui.user.adapter.RecipelTemplateDetialAdapter
import com.syrinor.onlinehospital.ui.core.ui.user.api.UserApi
import com.syrinor.onlinehospital.ui.core.ui.user.event.RefreshRecipelTemplate
import com.syrinor.onlinehospital.ui.core.ui.user.model.AddTemplate
import com.syrinor.onlinehospital.ui.core.ui.user.model.RecipelTemplate
import com.syrinor.onlinehospital.ui.core.ui.user.model.TempTypeTree
import com.syrinor.onlinehospital.util.EventUtil
import com.scwang.smartrefresh.layout.SmartRefreshLayout

import org.greenrobot.eventbus.EventBus

class RecipelTemplateDetialActivity : BaseActivity() {
    internal var mAdapter: RecipelTemplateDetialAdapter? = null
    var mItemData: RecipelTemplate? = null
    var mTypeId: String? = null
    /**
     * Collects server ids of removed items so the save request can send them as willDeleItemsId.
     */
    var mDeleteList: ArrayList<String> = ArrayList()
    /**
     * Given to the adapter in initUI, and each later change here is followed by an adapter update
     * call.
     */
    var mData: ArrayList<EditDetailModel.RecipeItem> = ArrayList()

    override fun contentLayoutID(): Int {
        return R.layout.activity_recipel_template_detial
    }

    override fun getIntentData(extras: Bundle?) {
        // Null when no extra was passed, and that null is what selects add mode in initUI and
        // initCallback.
        mItemData = extras?.getSerializable(KEY_DATA) as RecipelTemplate?
    }

    override fun initUI() {
        mAdapter = RecipelTemplateDetialAdapter(this, mData!!)
        findViewById<FeedsView>(R.id.fvFeeds).setAdapter(mAdapter)
        bindTitle("")
        if (ObjectUtils.isNotEmpty(mItemData)) {
            SetShowLeftTextClick("处方模板详情")
        } else {
            SetShowLeftTextClick("添加处方模板")
        }

        SetShowRightTextClick("保存")
        // The request body is built when the button is tapped, so it includes every item and
        // deletion gathered up to that moment.
        getRightClick()?.setOnClickListener {
            val postData = AddTemplate()
            // Edit keeps the template's own id and typeId; add uses mTypeId, which stays null
            // until the type tree reply finds a matching node.
            if (ObjectUtils.isNotEmpty(mItemData)) {
                postData.id = mItemData!!.id
                postData.typeId = mItemData!!.typeId
            } else {
                postData.typeId = mTypeId
            }

            val text: EditText = findViewById(R.id.tv_templateName)

            postData.templateName = text.text.toString()
            // Every save from this screen sends the same fixed grade and type values.
            postData.templateGrade = "2"
            postData.templateType = "1"
            postData.recipeTempItemList = mData
            postData.willDeleItemsId = mDeleteList

            showLoading()
            if (ObjectUtils.isNotEmpty(mItemData)) {
                val s = GsonUtils.toJson(postData)
                // The toast shows the server's msg whether or not success is true; a transport
                // failure only hides the loading indicator.
                UserApi.recipeTempUpdateById(s, object : XCallBack {
                    override fun success(result: String, msg: String?) {
                        dismissLoading()
                        val resultModel = GsonUtils.fromJson(result, PresctiptionSubmit::class.java)

                        if (resultModel.success) {
                            EventBus.getDefault().post(RefreshRecipelTemplate())
                            finish()
                        }
                        ToastUtils.showShort(resultModel.msg)
                    }

                    override fun fail(reason: String?) {
                        dismissLoading()
                    }
                })
            } else {
                val s = GsonUtils.toJson(postData)
                // Same flow as the update branch, but it parses the reply as ApiResponseBase and
                // logs the raw result first.
                UserApi.recipeTempInsert(s, object : XCallBack {
                    override fun success(result: String, msg: String?) {
                        LogUtils.e("RecipelTemplateDetialActivity", "result " + result)
                        dismissLoading()
                        val apiResponseBase =
                            GsonUtils.fromJson(result, ApiResponseBase::class.java)

                        if (apiResponseBase.success) {
                            EventBus.getDefault().post(RefreshRecipelTemplate())
                            finish()
                        }
                        ToastUtils.showShort(apiResponseBase.msg)
                    }

                    override fun fail(reason: String?) {
                        dismissLoading()
                    }
                })
            }
        }
    }

    override fun initCallback() {

        // autoRefresh fires the listener just set, so getData runs once as soon as the screen
        // opens.
        if (ObjectUtils.isNotEmpty(mItemData)) {
            findViewById<SmartRefreshLayout>(R.id.srlRefresh)
                .setOnRefreshListener { getData() }
                .autoRefresh()
        } else {
            // A new template goes into the "personal templates" type node
            UserApi.recipeTempTypeTree(object : XHttpCallBack<ApiResponseBase<TempTypeTree>>() {
                override fun onSuccess(result: ApiResponseBase<TempTypeTree>) {
                    if (ObjectUtils.isNotEmpty(result)) {
                        if (result.success) {
                            val children = result.data.children
                            // If several children carry that title, the last one's nodeId wins.
                            for (child in children) {
                                if ("个人模板" == child.title) {
                                    mTypeId = child.nodeId
                                }
                            }
                        }
                    }
                }

                // Without a type id a new template cannot be placed, so the screen closes.
                override fun onFailure(e: Throwable?) {
                    ToastUtils.showShort(e?.message)
                    finish()
                }

            })
        }

        findViewById<TextView>(R.id.tvAdd).setOnClickListener {
            // Opens the item editor in add mode; its result comes back through onMessageEvent.
            AddTemplatePrescriptActivity.actionStart(it.context, false, null)
        }
    }


    /**
     * Fills the name field from mItemData once the reply arrives, whatever the result.
     */
    private fun getData() {
        val id = mItemData!!.id
        UserApi.getRecipeTempItemByTempId(
            id,
            object : XHttpCallBack<ApiResponseBase<MutableList<EditDetailModel.RecipeItem>?>>() {
                override fun onSuccess(result: ApiResponseBase<MutableList<EditDetailModel.RecipeItem>?>) {
                    if (findViewById<SmartRefreshLayout>(R.id.srlRefresh) != null) {
                        findViewById<SmartRefreshLayout>(R.id.srlRefresh).finishRefresh().finishLoadMore()
                    }
                    val text: EditText = findViewById(R.id.tv_templateName)
                    text.setText(mItemData!!.templateName)

                    // An empty or missing list leaves the current mData unchanged instead of
                    // clearing it.
                    if (ObjectUtils.isNotEmpty(result.data)) {
                        mData!!.clear()
                        mData!!.addAll(result.data!!)
                    }

                    mAdapter?.updateWithEmpty()
                }

                override fun onFailure(e: Throwable) {
                    if (findViewById<SmartRefreshLayout>(R.id.srlRefresh) != null) {
                        findViewById<SmartRefreshLayout>(R.id.srlRefresh).finishRefresh().finishLoadMore()
                    }
                }
            })
    }


    override fun onMessageEvent(event: MessageEvent) {
        super.onMessageEvent(event)
        if (event is EventUtil.RefreshPrescription) {
            val item: EditDetailModel.RecipeItem? = event.data
            if (item != null) {
                // An edited item is removed from its old index (its sn) and reinserted at the top.
                // For example, editing the item with sn 2 in a list of 4 removes index 2, then
                // inserts it at index 0.
                if (event.isEdit && mData!!.size > item.sn) {
                    mData?.removeAt(item.sn)
                }
                mData?.add(0, item)
                mAdapter?.update()
                var feedView = findViewById<FeedsView>(R.id.fvFeeds).feedView
                feedView?.smoothScrollToPosition(0)
                // Renumbering afterwards makes the moved item sn 0 and shifts the items above its
                // old place down by one.
                sortPrescriptionList()
            }
        } else if (event is EventUtil.DeletePrescription) {
            // An empty id marks an item never saved on the server, so there is nothing to delete
            // remotely.
            if (event.id != "") {
                mDeleteList?.add(event.id)
            }

            // The event's position is used directly as the index into mData.
            mData?.removeAt(event.position)
            sortPrescriptionList()
            mAdapter?.update()
        }
    }

    /**
     * Sets each sn equal to the item's list index, so three items get 0, 1 and 2; the edit branch
     * depends on this when it removes by sn.
     */
    fun sortPrescriptionList() {
        val size = mData?.size
        for (i in 0 until size!!) {
            mData?.get(i)?.sn = i
        }
    }

    companion object {
        const val KEY_DATA = "KEY_DATA"
        /**
         * Leaving itemData null opens the screen in add mode; a template is passed as a
         * Serializable extra and read back in getIntentData.
         */
        fun actionStart(context: Context, itemData: RecipelTemplate? = null) {
            val intent = Intent(context, RecipelTemplateDetialActivity::class.java)
            intent.putExtra(KEY_DATA, itemData)
            context.startActivity(intent)
        }
    }
}
