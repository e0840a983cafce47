/*
 * Gives fragments a shared loading popup, a counter that tracks a batch of dictionary requests,
 * and EventBus registration. A caller sets the batch size with initRequestPool, shows the popup,
 * then calls cache once per dictionary code. Each reply, success or failure, bumps
 * mRequestSuccess, and the reply that makes it equal mRequestCount resets the counter and closes
 * the popup. Successful replies are also saved to SPUtils under their code.
 */
package com.syrinor.onlinehospital.base

import android.view.View
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.syrinor.onlinehospital.Global
import com.syrinor.onlinehospital.base.callback.XCallBack
import com.syrinor.onlinehospital.base.event.MessageEvent
import com.syrinor.onlinehospital.ui.common.ui.api.CommonApi
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.impl.LoadingPopupView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

abstract class BaseFragment :LazyFragment(){
    var mLoading: LoadingPopupView? = null
    /**
     * Expected number of replies in the current batch; only initRequestPool sets it, and
     * clearRequestStatus leaves it unchanged, so a pool must be set before the first cache call of
     * each batch.
     */
    var mRequestCount:Int =0
    var mRequestSuccess:Int=0
    /**
     *  加载Dialog
     * @param content 加载信息
     */
    /** a view of this fragment's layout by id */
    fun <T : View> d(id: Int): T? = view?.findViewById(id)

    fun showLoading(content:String){
        if (mLoading==null){
            // The popup is built once and reused, so the text given on the first call stays for
            // later calls; it cannot be closed by touch or back, only by dismissLoading.
            mLoading=XPopup.Builder(context).dismissOnTouchOutside(false).dismissOnBackPressed(false).asLoading(content)
        }
        if (!mLoading!!.isShow) mLoading!!.show()
    }
    /**
     * 加载Dialog
     */
    fun showLoading(){
        if (mLoading==null){
            mLoading=XPopup.Builder(context).dismissOnTouchOutside(false).dismissOnBackPressed(false).asLoading("正在加载中...")
        }
        if (!mLoading!!.isShow) mLoading!!.show()
    }
    /**
     * 关闭加载Dialog
     */
    fun dismissLoading(){
        if (mLoading!=null&&mLoading!!.isShow) mLoading!!.dismiss()
    }
    /**
     * 开始请求 刷新
     */
    fun initRequestPool(count:Int){
        mRequestCount=count
    }
    /**
     * 请求池是否为空
     */
    fun isAllRequestDone():Boolean{
        // Exact equality: with a pool of 3 the third reply makes 3 == 3, but a fourth reply before
        // the reset would make it false again.
        return mRequestCount==mRequestSuccess
    }
    /**
     * 当前请求结束
     */
    fun changeRequestStatus(){
        mRequestSuccess++
    }

    fun clearRequestStatus(){
        mRequestSuccess=0
    }

    /**
     * 缓存 数据字典 接口
     */
    fun cache(bigCode:String){
        CommonApi.cacheDictionary(bigCode,object : XCallBack{
            override fun success(result: String, msg: String?) {
                changeRequestStatus()
                SPUtils.getInstance().put(bigCode,result)
                if (isAllRequestDone()){
                    // On success the reset waits 1.5 seconds and runs only if Global.handler is
                    // non-null; the failure path below resets at once.
                    Global.handler?.postDelayed(object :Runnable{
                        override fun run() {
                            clearRequestStatus()
                            dismissLoading()
                        }
                    },1500)
                }
            }
            override fun fail(reason: String?) {
                ToastUtils.showShort(reason)
                changeRequestStatus()
                if (isAllRequestDone()){
                    clearRequestStatus()
                    dismissLoading()
                }
            }
        })
    }
    /**
     * 接收eventBus消息
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun onMessageEvent(event: MessageEvent) {
    }

    /**
     * 注册EventBus
     */
    override fun bindEventBus() {
        // EventBus throws if the same subscriber registers twice, hence the check.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this)
        }
    }
    /**
     * fragment 销毁 移除
     */
    override fun onDestroy() {
        super.onDestroy()
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this)
        }
    }
}
