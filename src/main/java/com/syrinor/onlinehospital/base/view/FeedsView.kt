/*
 * A vertical list container over the shared feed layout that switches between the RecyclerView and
 * an error panel. setAdapter registers a listener so each size the adapter reports goes through
 * emptyData. A size of 0 shows the panel with a message, and any other size restores the list.
 * setError forces the panel directly, and setChattingLayout can replace the default vertical
 * manager with a bottom-anchored reversed one.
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

import com.syrinor.onlinehospital.R
import com.syrinor.onlinehospital.base.adapter.BaseRecyclerAdapter

class FeedsView : RelativeLayout {
    internal var mContext: Context? = null
    @get:JvmName("feedRecyclerView")
    var feedView: RecyclerView? = null
        private set
    fun getFeedView() = feedView
    internal var llError: LinearLayout? = null

    internal var tvError: TextView? = null
    internal var ivError: ImageView? = null
    internal var mAdapter: RecyclerView.Adapter<*>? = null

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
        // A plain top-to-bottom manager is set up front, so the list works as soon as an adapter
        // is attached.
        val manager: LinearLayoutManager = LinearLayoutManager(mContext)
        manager.orientation = LinearLayoutManager.VERTICAL
        feedView!!.layoutManager = manager
        addView(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
    }

    fun setAdapter(adapter: BaseRecyclerAdapter<*>?) {
        feedView?.adapter = adapter

        // Visibility follows the adapter only through this callback, so the panel updates only
        // when the adapter reports a size.
        adapter?.setOnNotifyListener(object : BaseRecyclerAdapter.OnNotify {
            override fun notify(size: Int) {
                this@FeedsView.emptyData(size, "暂无数据")
            }
        });
    }

    fun setError() {
        emptyData(0, "加载失败，请刷新重试")
    }

    fun setError(error: String) {
        emptyData(0, error)
    }

    /**
     * The function switches only when the current state is the opposite one. With size 0 and the
     * panel hidden, it shows the panel, hides the list and sets the text. If the panel is already
     * visible, even the text stays unchanged.
     */
    fun emptyData(size: Int, error: String) {
        if (size == 0) {
            if (llError!!.visibility == View.GONE) {
                llError!!.visibility = View.VISIBLE
                feedView!!.visibility = View.GONE
                tvError!!.text = error
            }
        } else {
            // For a nonzero size, the list is restored only when it is currently hidden, so
            // repeated nonzero sizes do nothing.
            if (feedView!!.visibility == View.GONE) {
                llError!!.visibility = View.GONE
                feedView!!.visibility = View.VISIBLE
            }
        }
    }


    /**
     * This replaces the manager set in initUI. Unlike ChattingView, the adapter here is non-null
     * and is read when the posted scroll runs.
     */
    fun setChattingLayout(adapter: BaseRecyclerAdapter<*>) {
        var manager: LinearLayoutManager = LinearLayoutManager(mContext)
        manager.orientation = LinearLayoutManager.VERTICAL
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
                if (bottom < oldBottom) {
                    this@FeedsView.feedView?.post(Runnable {
                        if (adapter.getItemCount() > 0) {
                            this@FeedsView.feedView?.smoothScrollToPosition(0);
                        }
                    })
                }
            }
        })
    }
}
