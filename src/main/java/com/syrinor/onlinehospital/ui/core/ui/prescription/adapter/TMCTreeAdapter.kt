/*
 * Renders one node of a lazily loaded selection tree for AndroidTreeView: each node's view holder
 * inflates a row, indents it by depth, and shows an arrow for branches or a checkbox for leaves in
 * multi-select mode. Child nodes are created only when a collapsed branch with no child nodes is
 * clicked, and each gets its own TMCTreeAdapter with the same tree view, selection mode and type.
 * Picking a leaf in single-select mode posts a NewSelectTMC event with the leaf's title, code and
 * mType and closes the activity; in multi-select mode it toggles the node's selected flag and its
 * checkbox together.
 */
package com.syrinor.onlinehospital.ui.core.ui.prescription.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.blankj.utilcode.util.SizeUtils
import com.syrinor.onlinehospital.R
import com.syrinor.onlinehospital.base.BaseActivity
import com.syrinor.onlinehospital.ui.core.ui.prescription.model.TMCTreeModelData
import com.syrinor.onlinehospital.util.EventUtil
import com.unnamed.b.atv.model.TreeNode
import com.unnamed.b.atv.view.AndroidTreeView

import org.greenrobot.eventbus.EventBus

class TMCTreeAdapter(
    mContext: Context,
    var mTreeView: AndroidTreeView,
    var mIsSingleSelect: Boolean, // 单选或多选 = true为单选
    var mType: Int
) :
    TreeNode.BaseNodeViewHolder<TMCTreeAdapter.TreeItem?>(mContext) {
    override fun createNodeView(node: TreeNode, item: TreeItem?): View {
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.item_tree_tmc, null, false)
        val arrow = view.findViewById<ImageView>(R.id.ivArrow)
        val tv = view.findViewById<TextView>(R.id.tvTitle)
        val cb = view.findViewById<CheckBox>(R.id.tvCheckbox)
        val layoutParams = arrow.layoutParams as RelativeLayout.LayoutParams
        // Indentation grows linearly with depth: an arrow measuring 20 px on a level-3 node gets a
        // 60 px wide slot.
        layoutParams.width = SizeUtils.getMeasuredWidth(arrow) * node.level
        arrow.layoutParams = layoutParams
        item?.data?.let { data ->
            tv.text = data.title
            if (data.children.isNotEmpty()) {
                arrow.visibility = View.VISIBLE
                cb.visibility = View.GONE
            } else {
                // 没有children 显示checkbox
                arrow.visibility = View.INVISIBLE
                // In single-select mode a leaf keeps the checkbox visibility from the layout,
                // since tapping the leaf finishes the screen instead of toggling a checkbox.
                if (!mIsSingleSelect) {
                    cb.visibility = View.VISIBLE
                }
            }
            node.setClickListener(object : TreeNode.TreeNodeClickListener {
                override fun onClick(node: TreeNode, value: Any?) {
                    checkState(arrow, node.isExpanded)
                    if (data.children.isNullOrEmpty()) {
                        // 单选,直接返回 // 多选,选中 // 多选，不选中

                        if (mIsSingleSelect) {
                            val temp = node.value as TreeItem
                            EventBus.getDefault()
                                .post(EventUtil.NewSelectTMC(temp.data!!.title, temp.data!!.code, mType))
                            (context as BaseActivity).finish()
                        } else {
                            if (node.isSelected) {
                                node.isSelected = false;
                                cb.isChecked = false;
                            } else {
                                node.isSelected = true;
                                cb.isChecked = true;
                            }
                        }
                    } else if (!node.isExpanded && node.size() == 0) {
                        data.children!!.forEach { child ->
                            val tmp = TreeItem().also {
                                it.data = child
                            }
                            val tn = TreeNode(tmp)
                            tn.setViewHolder(
                                TMCTreeAdapter(context, mTreeView, mIsSingleSelect, mType)
                            )
                            node.addChild(tn)
                        }
                    }

                }
            })
        }
        return view;
    }


    /**
     * Chooses the arrow image from the expanded flag passed in, which the click listener reads as
     * the node's state at the moment of the click.
     */
    fun checkState(arrow: ImageView, isExpanded: Boolean) {
        if (isExpanded)
            arrow.setImageResource(R.mipmap.icon_right)
        else
            arrow.setImageResource(R.mipmap.icon_down)
    }

    class TreeItem{
        internal var data:TMCTreeModelData? = null
    }
}
