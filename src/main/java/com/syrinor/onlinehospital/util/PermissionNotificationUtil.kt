package com.syrinor.onlinehospital.util

import android.content.Context
import android.content.Intent
import android.provider.Settings
import androidx.core.app.NotificationManagerCompat
import com.lxj.xpopup.interfaces.OnConfirmListener

/**
 * Asks to turn the notifications on when they are off (the inquiry messages arrive as notifications).
 */
class PermissionNotificationUtil {
    fun call(context: Context, xPopupUtil: XPopupUtil?) {
        if (NotificationManagerCompat.from(context).areNotificationsEnabled()) return
        xPopupUtil?.showHint(context, "提示", "通知权限未开启，将无法及时收到问诊消息，是否前往开启？", OnConfirmListener {
            context.startActivity(
                Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
            )
        })
    }
}
