/*
 * Screen for picking traditional Chinese medicine diagnoses, either by browsing a dictionary tree
 * or by typing a search. actionStart passes a selection mode and a diagnosis type, which
 * getIntentData reads before initUI builds the search list and an empty tree, and initCallback
 * then wires the search box and loads the tree. In multi-select mode the right-hand "保存" button
 * collects the checked entries from the search list when the box has text, or otherwise from the
 * tree. It joins their titles and codes with commas, posts an EventUtil.NewSelectTMC event and
 * closes. Any NewSelectTMC event this activity receives also closes it.
 */
package com.syrinor.onlinehospital.ui.core.ui.prescription

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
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
import com.syrinor.onlinehospital.ui.core.ui.prescription.adapter.TMCTreeAdapter
import com.syrinor.onlinehospital.ui.core.ui.prescription.adapter.ZhongYiSearchAdapter
import com.syrinor.onlinehospital.ui.core.ui.prescription.api.PrescriptionApi
import com.syrinor.onlinehospital.ui.core.ui.prescription.model.TMCTreeModel
import com.syrinor.onlinehospital.ui.core.ui.prescription.model.TMCTreeModelData
import com.syrinor.onlinehospital.ui.core.ui.prescription.model.TreeSearchBean
import com.syrinor.onlinehospital.util.EventUtil
import com.unnamed.b.atv.model.TreeNode
import com.unnamed.b.atv.view.AndroidTreeView
import kotlinx.android.synthetic.main.activity_select_tcm_diagnosis.*
import org.greenrobot.eventbus.EventBus

class SelectTMCDiagnosisActivity : BaseActivity() {
    /**
     * Stays -1 until getIntentData runs, and normally holds one of ZHU_BING, ZHU_ZHENG, QITA_BING
     * or QITA_ZHENG. It is handed to both adapters, to the search request and to the posted event.
     */
    var mType: Int = -1
    /**
     * When true, initUI creates no save button.
     */
    var mIsSingleSelect = false
    /**
     * Starts empty and is filled with top-level nodes only after the dictionary request in
     * initCallback succeeds.
     */
    internal var mRoot: TreeNode? = null
    internal var mTreeView: AndroidTreeView? = null
    /**
     * The same list instance is shared with mAdapter, so search callbacks clear and refill it in
     * place rather than replacing it.
     */
    var mList: ArrayList<TreeSearchBean> = ArrayList()
    var mAdapter: ZhongYiSearchAdapter? = null

    override fun contentLayoutID(): Int {
        return R.layout.activity_select_tcm_diagnosis
    }

    override fun getIntentData(extras: Bundle?) {
        // Both extras are expected from actionStart.
        mIsSingleSelect = extras!!.getBoolean(IS_SINGLE_SELECT, false)
        mType = extras.getInt(TYPE, -1)
    }

    override fun initUI() {
        bindTitle("选择中医")
        LogUtils.e("in 选择中医")
        // Dismissed in either callback of the dictionaryTree request.
        showLoading()

        mAdapter = ZhongYiSearchAdapter(this@SelectTMCDiagnosisActivity, mList, mIsSingleSelect, mType)
        val manager = LinearLayoutManager(this)
        manager.orientation = RecyclerView.VERTICAL
        recyclerView!!.layoutManager = manager
        recyclerView.adapter = mAdapter

        // The tree view is built around the root before any children exist, and nodes are added to
        // that same root later.
        mRoot = TreeNode.root()
        mTreeView = AndroidTreeView(this, mRoot)
        // With selection mode on, mTreeView.selected returns the checked nodes that the save
        // handler reads.
        mTreeView?.setSelectionModeEnabled(true)
        if (!mIsSingleSelect) {
            SetShowRightTextClick("保存")
            getRightText()!!.setOnClickListener {
                // The search text picks the source, since it also decides which view is visible:
                // non-empty text reads the adapter's checked search results, and empty text reads
                // the tree selection.
                if (ObjectUtils.isNotEmpty(findViewById<EditText>(R.id.etSearch).text.toString())) {
                    var name = ""
                    var code = ""
                    // With checked titles A and B the result is "A,B" and "codeA,codeB". A single
                    // item gets no separator.
                    if (mAdapter!!.mulCheckedData!!.size >= 1) {
                        if (mAdapter!!.mulCheckedData!!.size == 1) {
                            mAdapter!!.mulCheckedData!!.forEach {
                                name += it!!.title
                                code += it.code
                            }
                        } else {
                            mAdapter!!.mulCheckedData!!.forEach {
                                name += it!!.title + ","
                                code += it.code + ","
                            }
                            // With two or more items the string always ends in a comma, so
                            // dropping the last character removes exactly that comma.
                            name = name.substring(0, name.length - 1)
                            code = code.substring(0, code.length - 1)
                        }
                        // Carries mType together with the joined strings.
                        EventBus.getDefault().post(EventUtil.NewSelectTMC(name, code, mType))
                        finish()
                    } else {
                        ToastUtils.showShort("没有选中！")
                    }
                } else {
                    // The 20-item limit is checked only on this tree path.
                    if (mTreeView!!.selected.size > 20) {
                        ToastUtils.showShort("最多只能选择20种！")
                    } else if (mTreeView!!.selected.size >= 1) {
                        var name = ""
                        var code = ""
                        if (mTreeView!!.selected.size == 1) {
                            mTreeView!!.selected.forEach {
                                // Every node added in initCallback holds a
                                // TMCTreeAdapter.TreeItem, which is what makes this cast hold.
                                val temp: TMCTreeModelData? = (it.value as TMCTreeAdapter.TreeItem).data
                                name += temp!!.title
                                code += temp.code
                            }
                        } else {
                            mTreeView!!.selected.forEach {
                                val temp: TMCTreeModelData? = (it.value as TMCTreeAdapter.TreeItem).data
                                name += temp!!.title + ","
                                code += temp.code + ","
                            }
                            name = name.substring(0, name.length - 1)
                            code = code.substring(0, code.length - 1)
                        }
                        EventBus.getDefault().post(EventUtil.NewSelectTMC(name, code, mType))
                        finish()
                    } else {
                        ToastUtils.showShort("没有选中！")
                    }
                }
            }
        }
    }

    /**
     * This also fires for the event this screen posts itself just before calling finish.
     */
    override fun onMessageEvent(event: MessageEvent) {
        super.onMessageEvent(event)
        when (event) {
            is EventUtil.NewSelectTMC -> {
                finish()
            }
        }
    }

    override fun initCallback() {

        // Every text change, including clearing the box, sends a new search with the current text.
        // Empty text switches the screen back to the tree.
        etSearch.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (ObjectUtils.isNotEmpty(s.toString())) {
                    recyclerView.visibility = View.VISIBLE
                    llTree.visibility = View.GONE
                } else {
                    recyclerView.visibility = View.GONE
                    llTree.visibility = View.VISIBLE
                }
                PrescriptionApi.searchTree(s.toString(), mType, object : XHttpCallBack<ApiResponseBase<MutableList<TreeSearchBean>>>() {
                    override fun onSuccess(result: ApiResponseBase<MutableList<TreeSearchBean>>?) {
                        LogUtils.e("in searchTree")
                        // The list is cleared first, so a response with success false leaves an
                        // empty list. Checks are reset because the old positions no longer match
                        // the new rows.
                        mList.clear()
                        if (result!!.success) {
                            mList.addAll(result.data!!)
                        }
                        mAdapter?.clearChecked()
                        mAdapter?.updateWithEmpty()
                    }

                    override fun onFailure(e: Throwable?) {
                        mList.clear()
                        mAdapter?.clearChecked()
                        mAdapter?.updateWithEmpty()
                        ToastUtils.showShort("搜索失败")
                    }
                })
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })

        // The dictionary tree is requested once per launch, and only its top-level children become
        // nodes here.
        PrescriptionApi.dictionaryTree("ZYJBBM", object : XCallBack {
            override fun success(result: String, msg: String?) {
                val model = GsonUtils.fromJson(
                    result,
                    TMCTreeModel::class.java
                )
                // A type outside the four constants, such as the default -1, matches neither
                // condition, so every child is kept.
                model.data.children.forEach {
                    // Disease types skip the "JB:22" node, syndrome types keep only that node
                    if (((mType == ZHU_BING || mType == QITA_BING) && it.code == "JB:22")
                        || ((mType == ZHU_ZHENG || mType == QITA_ZHENG) && it.code != "JB:22")
                    ) {
                    } else {
                        val item = TMCTreeAdapter.TreeItem()
                        item.data = it
                        // Each node gets its own view holder, which shares the same tree view,
                        // selection mode and type.
                        val parent = TreeNode(item).setViewHolder(TMCTreeAdapter(this@SelectTMCDiagnosisActivity, mTreeView!!, mIsSingleSelect, mType))
                        mRoot?.addChild(parent)
                    }

                }
                // The tree is attached only after all nodes are added. On failure llTree stays
                // empty.
                llTree.addView(mTreeView?.view)
                dismissLoading()
            }

            override fun fail(reason: String?) {
                ToastUtils.showShort(reason)
                dismissLoading()
            }
        })
    }

    companion object {
        /**
         * These keys are shared by actionStart and getIntentData.
         */
        var IS_SINGLE_SELECT = "KEY_IS_SINGLE_SELECT"
        var TYPE = "TYPE"
        var ZHU_BING = 0 // 中医主病
        var ZHU_ZHENG = 1 // 中医主证
        var QITA_BING = 2 // 中医其他病
        var QITA_ZHENG = 3 // 中医其他证

        /**
         * Puts the selection mode and type into the intent as extras, which getIntentData later
         * reads back.
         */
        fun actionStart(context: Context, isSingleSelect: Boolean, type: Int) {
            val intent = Intent(context, SelectTMCDiagnosisActivity::class.java)
            intent.apply {
                putExtra(IS_SINGLE_SELECT, isSingleSelect)
                putExtra(TYPE, type)
            }
            context.startActivity(intent)
        }
    }
}
