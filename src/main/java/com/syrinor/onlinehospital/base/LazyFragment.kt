/*
 * Defers a fragment's data and UI setup until it is both laid out and visible, then runs it once.
 * onCreateView inflates and caches the layout, and onViewCreated marks the fragment prepared and
 * binds the event bus. Both onActivityCreated and setUserVisibleHint call lazyLoad, so whichever
 * of them finds the fragment visible runs getActionData, initUI and initCallback, in that order.
 */
package com.syrinor.onlinehospital.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

abstract class LazyFragment  : Fragment() {

    /**
     * Cached root view, so a recreated view hierarchy reuses the first inflation instead of
     * inflating again.
     */
    private var mView: View? = null
    var isPrepared = false
        private set

    /**
     * Set when loading runs; resetting it to false lets the next visibility or activity callback
     * load again.
     */
    var isLoad = false

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        lazyLoad(null, mView)
    }

    abstract fun contentLayoutID(): Int
    abstract fun getActionData(arguments: Bundle?)
    abstract fun initUI(savedInstanceState: Bundle?, view: View?, isload:Boolean)
    abstract fun bindEventBus()
    abstract fun initCallback()


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (mView == null) mView = inflater.inflate(contentLayoutID(), container, false)
        return mView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        lazyLoad(savedInstanceState, mView)
    }

    /**
     * 加载数据
     */
    private fun lazyLoad(savedInstanceState: Bundle?, view: View?) {
        if (isPrepared && userVisibleHint && !isLoad) {
            isLoad = true
            getActionData(arguments)
            initUI(savedInstanceState, view,isLoad)
            initCallback()

        }
    }

    fun setPrepare(prepare: Boolean) {
        isPrepared = prepare;
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setPrepare(true)
        bindEventBus()
    }

}
