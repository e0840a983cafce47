/*
 * A chat list container that inflates the shared feed layout and turns its RecyclerView into a
 * bottom-anchored, reversed list. When the list's bottom edge moves up, such as when the soft
 * keyboard opens, it scrolls back to item 0. Callers supply the adapter through setAdapter, which
 * also installs the layout manager and the layout listener. The error widgets are looked up but
 * never shown or hidden here.
 */
package com.syrinor.onlinehospital.base.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.KeyboardUtils
import com.syrinor.onlinehospital.R
import com.syrinor.onlinehospital.base.FrameActivity
import com.syrinor.onlinehospital.base.adapter.BaseRecyclerAdapter

class ChattingView : RelativeLayout {
    internal var mContext: Context? = null
    internal var llError: LinearLayout? = null
    /**
     * The property getter gets a different JVM name, so the explicit getFeedView below can use the
     * plain getter name without a signature clash.
     */
    @get:JvmName("feedRecyclerView")
    var feedView: RecyclerView? = null
        private set
    fun getFeedView() = feedView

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


    private fun initUI(context: Context) {
        mContext = context
        val view: View = View.inflate(context, R.layout.widget_feeds_view, null)
        llError = view.findViewById(R.id.llError)
        tvError = view.findViewById(R.id.tvError)
        ivError = view.findViewById(R.id.ivError)
        feedView = view.findViewById(R.id.rvFeed)
        // The context must be a FrameActivity, or this cast throws ClassCastException while the
        // view is being constructed.
        KeyboardUtils.fixAndroidBug5497(context as FrameActivity)
        addView(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
    }

    fun setAdapter(adapter: BaseRecyclerAdapter<*>?) {
        feedView?.adapter = adapter
        setChattingLayout(adapter)
    }

    /**
     * Each call installs a new layout manager and adds one more layout listener, without removing
     * any listener added earlier.
     */
    fun setChattingLayout(adapter: BaseRecyclerAdapter<*>?) {
        var manager: LinearLayoutManager = LinearLayoutManager(mContext)
        manager.orientation = LinearLayoutManager.VERTICAL
        // With reverseLayout, position 0 is drawn at the bottom, and stackFromEnd keeps a short
        // list pinned there, so item 0 is the one next to the input area.
        manager.stackFromEnd = true
        manager.reverseLayout = true
        feedView?.layoutManager = manager

        feedView?.addOnLayoutChangeListener(object : OnLayoutChangeListener {
            override fun onLayoutChange(
                v: View?,
                left: Int,
                top: Int,
                right: Int,
                bottom: Int,
                oldLeft: Int,
                oldTop: Int,
                oldRight: Int,
                oldBottom: Int
            ) {
                // The listener reacts only when the bottom edge shrinks, for example from 1800 to
                // 1100 when the keyboard opens, and ignores growth.
                if (bottom < oldBottom) {
                    // The scroll is posted so it runs after the current layout pass, and it is
                    // skipped when the adapter is null or empty.
                    this@ChattingView.feedView?.post(Runnable {
                        if ((adapter?.getItemCount() ?: 0) > 0) {
                            this@ChattingView.feedView?.smoothScrollToPosition(0);
                        }
                    })
                }
            }
        })
    }
}
