/*
 * Shows strings in a white popup that is 120 dp wide, with a RecyclerView whose height wraps its
 * rows. Callers fill it with setData and attach a listener that receives a row's position and
 * text. Then they show it under an anchor.
 */
package com.syrinor.onlinehospital.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.SizeUtils
import com.syrinor.onlinehospital.R
import com.syrinor.onlinehospital.base.adapter.BaseRecyclerAdapter
import com.syrinor.onlinehospital.base.adapter.BaseViewHolder

/**
 * Drop-down list of texts; a tap hands (position, text) to the item listener.
 */
class ListPopWindow(context: Context) : PopupWindow(context) {
    private val mData = ArrayList<String>()
    /**
     * The adapter wraps mData itself, so setData replaces the contents of that same list and then
     * calls update.
     */
    private val mAdapter = object : BaseRecyclerAdapter<String>(context, mData, R.layout.item_pop_list) {
        override fun convert(holder: BaseViewHolder, position: Int, data: String) {
            holder.setText(R.id.tvName, data)
        }
    }

    init {
        contentView = RecyclerView(context).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = mAdapter
        }
        width = SizeUtils.dp2px(120f)
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        // Because the popup is focusable and outside-touchable, a tap outside it or the back key
        // closes it.
        isFocusable = true
        isOutsideTouchable = true
        setBackgroundDrawable(ColorDrawable(Color.WHITE))
    }

    fun setData(list: List<String>) {
        mData.clear()
        mData.addAll(list)
        mAdapter.update()
    }

    fun setOnItemClickListener(listener: BaseRecyclerAdapter.OnItemClick<String>) {
        mAdapter.setOnItemClickListener(listener)
    }

    /** the prescription menu: right-aligned under its icon */
    fun showAsDropDownChuFang(anchor: View) {
        // The x offset of anchor.width minus the popup width lines up the right edges. For
        // example, a 40 dp anchor with the 120 dp popup shifts it 80 dp to the left.
        showAsDropDown(anchor, anchor.width - width, 0)
    }
}
