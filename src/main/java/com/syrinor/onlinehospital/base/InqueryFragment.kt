/*
 * Calls updataUI every 3 seconds while the fragment is resumed and not hidden: the loop starts 10
 * ms after onResume or being shown, stops on onPause or being hidden, and the runnable also stops
 * itself if it runs while hidden.
 */
package com.syrinor.onlinehospital.base

import android.os.Handler

abstract class InqueryFragment : BaseFragment() {

    var mHandler: Handler? = Handler()

    var mRunnable: Runnable = object : Runnable{
        override fun run() {
            if (!isHidden){
                updataUI()
                mHandler?.postDelayed(this,3000)
            }else{
                mHandler?.removeCallbacks(this)
            }
        }

    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden){
            mHandler?.postDelayed(mRunnable,10)
        }else{
            mHandler?.removeCallbacks(mRunnable)
        }
    }

    override fun onResume() {
        super.onResume()
        mHandler?.postDelayed(mRunnable,10)
    }

    override fun onPause() {
        super.onPause()
        mHandler?.removeCallbacks(mRunnable)
    }

    abstract fun updataUI()

}
