/*
 * A grid list container over the shared feed layout, with the same error-panel switching as
 * FeedsView. Construction only inflates the layout and keeps it in mView. setManagerCount creates
 * the grid manager and attaches the inflated view, so it must be called before anything appears.
 * setAdapter checks emptiness once, from the adapter's data at the moment it is set.
 */
package com.syrinor.onlinehospital.base.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.syrinor.onlinehospital.R
import com.syrinor.onlinehospital.base.adapter.BaseRecyclerAdapter

class GridFeedsView : RelativeLayout {
    internal var mContext: Context? = null
    internal var mView: View? = null
    var feedView: RecyclerView? = null
        private set
    internal var llError: LinearLayout? = null

    internal var tvError: TextView? = null
    internal var ivError: ImageView? = null

    constructor(context: Context) : super(context) {
        initUI(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initUI(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initUI(context)
    }


    /**
     * Unlike the other feed views, this does not add the inflated view to the layout.
     */
    private fun initUI(context: Context) {
        mContext = context
        mView = View.inflate(context, R.layout.widget_feeds_view, null)
        llError = mView?.findViewById(R.id.llError)
        tvError = mView?.findViewById(R.id.tvError)
        ivError = mView?.findViewById(R.id.ivError)
        feedView = mView?.findViewById(R.id.rvFeed)

    }

    /**
     * count is the number of grid columns, so a count of 3 lays items three per row. Calling this
     * again adds mView a second time, which Android rejects because the view already has a parent.
     */
    fun setManagerCount(count: Int) {
        val manager: GridLayoutManager = GridLayoutManager(mContext, count)
        feedView!!.layoutManager = manager
        addView(mView)
    }

    fun setAdapter(adapter: BaseRecyclerAdapter<*>?) {
        feedView?.adapter = adapter
        // A null adapter or null data throws here. No notify listener is registered, so later data
        // changes do not toggle the panel.
        emptyData(adapter?.data?.size!!, "空空如也")
    }

    fun setError() {
        emptyData(0, "加载失败，请刷新重试")
    }

    fun setError(error: String) {
        emptyData(0, error)
    }

    /**
     * This follows the same transition rules as FeedsView: the panel text is set only when
     * switching to the panel, and nonzero sizes only restore a hidden list.
     */
    fun emptyData(size: Int, error: String) {
        if (size == 0) {
            if (llError!!.visibility == View.GONE) {
                llError!!.visibility = View.VISIBLE
                feedView!!.visibility = View.GONE
                tvError!!.text = error
            }
        } else {
            if (feedView!!.visibility == View.GONE) {
                llError!!.visibility = View.GONE
                feedView!!.visibility = View.VISIBLE
            }
        }
    }
}
