/*
 * Ties an EventBus registration to the service's lifetime. It registers in onCreate before the
 * subclass hooks run and unregisters in onDestroy.
 */
package com.syrinor.onlinehospital.base

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import com.syrinor.onlinehospital.base.event.MessageEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Started service that receives EventBus events; subclasses build themselves in initService/initCallBack.
 */
abstract class BaseService : Service() {

    override fun onCreate() {
        super.onCreate()
        // Registering first lets events posted during initService or initCallBack reach the
        // service. EventBus accepts only objects with a @Subscribe method, which onMessageEvent
        // provides.
        EventBus.getDefault().register(this)
        initService(this)
        initCallBack(this)
    }

    abstract fun initService(context: Context)

    abstract fun initCallBack(context: Context)

    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun onMessageEvent(event: MessageEvent) {
    }

    /**
     * Returns no binder, so the service can only be started, not bound.
     */
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }
}
