/*
 * Wraps an inflated layout holding a non-scrolling grid list and an error panel, and switches
 * between the two by item count. The constructors only inflate the layout and find its child
 * views. The layout is attached to this view only when setManagerCount runs, so that call must
 * come before anything shows. setAdapter and both setError overloads all go through emptyData,
 * which shows the panel for a count of zero and the list otherwise.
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

class HGridFeedsView : RelativeLayout {
    internal var mContext: Context? = null
    var feedView: RecyclerView? = null
        private set
    internal var llError: LinearLayout? = null
    internal var tvError: TextView? = null
    internal var ivError: ImageView? = null
    internal var mView: View? = null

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
     * Inflated with no parent, so the child views exist but are not yet part of this view.
     */
    private fun initUI(context: Context) {
        mContext = context
        mView = View.inflate(context, R.layout.widget_wrap_height_grid_feeds_view, null)
        llError = mView?.findViewById<LinearLayout>(R.id.llError)
        tvError = mView?.findViewById<TextView>(R.id.tvError)
        ivError = mView?.findViewById<ImageView>(R.id.ivError)
        feedView = mView?.findViewById<RecyclerView>(R.id.rvFeed)
    }

    /**
     * Count is the number of columns, so 2 lays items out two per row. It returns the same
     * RecyclerView for further setup.
     */
    fun setManagerCount(count: Int): RecyclerView {
        // Grid that never scrolls on its own, so it can sit inside a scrolling parent
        val manager = object : GridLayoutManager(mContext, count) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        feedView!!.layoutManager = manager
        // Removing first means repeated calls attach the layout once instead of adding it twice.
        removeView(mView)
        addView(mView)
        return feedView!!
    }

    fun setAdapter(adapter: BaseRecyclerAdapter<*>?) {
        feedView?.adapter = adapter
        // An adapter with empty data shows the panel with the default message.
        val integer = adapter?.data?.size
        emptyData(integer!!, "空空如也")
    }

    fun setError() {
        emptyData(0, "加载失败，请刷新重试")
    }

    fun setError(error: String) {
        emptyData(0, error)
    }


    /**
     * Each branch acts only when the other state is showing, so repeating a call with the same
     * state changes nothing.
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
