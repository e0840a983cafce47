package com.syrinor.onlinehospital.ui.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.blankj.utilcode.util.ObjectUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ServiceUtils
import com.syrinor.onlinehospital.ui.service.BackgroundService

/**
 * 系统的状态监听器: on the system's broadcasts, starts BackgroundService again while a user is logged in.
 */
class MonitorReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
        if (ObjectUtils.isNotEmpty(SPUtils.getInstance().getString("Username")) &&
            !ServiceUtils.isServiceRunning(BackgroundService::class.java)
        ) {
            ServiceUtils.startService(BackgroundService::class.java)
        }
    }
}
