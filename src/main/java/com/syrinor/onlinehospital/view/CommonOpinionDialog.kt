/*
 * Shows a centred, searchable list of saved quick-reply phrases fetched from
 * ConsultApi.getCommonResponses and lets the user pick one. Data loads with an empty filter in the
 * constructor, again after every edit of et_search, and on each AddQuickReplyEvent received while
 * the dialog is registered on EventBus between onCreate and onDetachedFromWindow. Tapping a row
 * posts a ClickCommonOpinionEvent with its content and cancels the dialog, while tv_add opens
 * AddQuickReplyActivity. mRequestSeq ensures that only the newest request's reply changes the
 * list.
 */
package com.syrinor.onlinehospital.view

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ObjectUtils
import com.blankj.utilcode.util.ScreenUtils
import com.syrinor.onlinehospital.R
import com.syrinor.onlinehospital.base.XHttpCallBack
import com.syrinor.onlinehospital.base.adapter.BaseRecyclerAdapter
import com.syrinor.onlinehospital.base.view.ApiListResponseBase
import com.syrinor.onlinehospital.ui.core.ui.consult.AddQuickReplyActivity
import com.syrinor.onlinehospital.ui.core.ui.consult.api.ConsultApi
import com.syrinor.onlinehospital.ui.core.ui.consult.event.AddQuickReplyEvent
import com.syrinor.onlinehospital.ui.core.ui.consult.event.ClickCommonOpinionEvent
import com.syrinor.onlinehospital.ui.core.ui.consult.model.CommonOpinion
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CommonOpinionDialog : Dialog {
    /**
     * The adapter is given this exact instance, so the list is cleared and refilled in place
     * rather than reassigned.
     */
    var mData: ArrayList<CommonOpinion> = ArrayList()
    var mRecyclerView: RecyclerView? = null
    var mAdapter: CommonOpinionAdapter? = null
    /**
     * Incremented by every getData call, and each callback compares its own captured number
     * against it. For example, the constructor load is request 1, typing "a" sends request 2 and
     * "ab" sends request 3; a late reply to request 2 sees 2 != 3 and is ignored.
     */
    private var mRequestSeq = 0

    constructor(context: Context) : this(context, 0)

    /**
     * The width is 80% of the screen, so a 1080 px wide screen gives an 864 px dialog. All views
     * are built here in the constructor, before onCreate.
     */
    constructor(context: Context, themeResId: Int) : super(context, R.style.dialog) {
        setContentView(R.layout.dialog_common_opinion)
        val window = window!!
        window.setGravity(Gravity.CENTER)
        window.setLayout((ScreenUtils.getScreenWidth() * 0.8).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)

        mRecyclerView = findViewById(R.id.recyclerView)
        val layoutManager = LinearLayoutManager(context)
        layoutManager.orientation = RecyclerView.VERTICAL
        mRecyclerView!!.layoutManager = layoutManager
        mAdapter = CommonOpinionAdapter(context, mData)
        mRecyclerView!!.adapter = mAdapter

        // Must run after mAdapter is created, because it attaches the item click listener through
        // mAdapter!! and its first getData fills mData.
        initData()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: AddQuickReplyEvent) {
        // Reloads with an empty title after a quick reply is added, whatever the search field
        // currently holds.
        getData("")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration here is paired with unregistration in onDetachedFromWindow, so events only
        // arrive while the dialog is attached.
        EventBus.getDefault().register(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        EventBus.getDefault().unregister(this)
    }

    private fun initData() {
        getData("")
        findViewById<EditText>(R.id.et_search).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Each edit sends a new request with the field's full current text as the title;
                // clearing the field sends "" just like the first load.
                getData(s.toString())
            }
        })

        findViewById<TextView>(R.id.tv_add).setOnClickListener { AddQuickReplyActivity.actionStart(it.context) }

        mAdapter!!.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClick<CommonOpinion> {
            override fun itemClick(position: Int, t: CommonOpinion) {
                // The selected phrase leaves the dialog only through this event, and the dialog is
                // then cancelled.
                EventBus.getDefault().post(ClickCommonOpinionEvent(t.content))
                cancel()
            }
        })
    }

    private fun getData(title: String) {
        // The list is replaced and the adapter refreshed only when records arrive for the latest
        // request. A failure, a null or unsuccessful response leaves the screen as it was.
        val seq = ++mRequestSeq
        ConsultApi.getCommonResponses(title, object : XHttpCallBack<ApiListResponseBase<CommonOpinion>?>() {
            override fun onSuccess(t: ApiListResponseBase<CommonOpinion>?) {
                // Drops replies from superseded requests, as described at mRequestSeq.
                if (seq != mRequestSeq) return
                if (ObjectUtils.isNotEmpty(t)) {
                    if (t!!.success) {
                        if (ObjectUtils.isNotEmpty(t.data.records)) {
                            mData.clear()
                            mData.addAll(t.data.records)
                            mAdapter?.updateWithEmpty()
                            findViewById<LinearLayout>(R.id.ll_error).visibility = View.INVISIBLE
                            findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
                        } else {
                            // When no records come back, mData and the adapter keep their previous
                            // items, and only the visibility swap shows ll_error instead.
                            // INVISIBLE keeps the list's layout space.
                            findViewById<LinearLayout>(R.id.ll_error).visibility = View.VISIBLE
                            findViewById<RecyclerView>(R.id.recyclerView).visibility = View.INVISIBLE
                        }
                    }
                }
            }

            override fun onFailure(e: Throwable?) {
            }
        })
    }
}
