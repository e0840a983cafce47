// Stand-in for TPNS 1.x's XGPushManager: a local notification, posted through the platform's NotificationManager
package com.tencent.android.tpush;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

public class XGPushManager {
    /**
     * This posts the notification at once on the channel "local", while TPNS schedules it through
     * its service for the message's date and time.
     */
    public static void addLocalNotification(Context context, XGLocalMessage message) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder b;
        if (Build.VERSION.SDK_INT >= 26) {
            nm.createNotificationChannel(new NotificationChannel("local", "local", NotificationManager.IMPORTANCE_DEFAULT));
            b = new Notification.Builder(context, "local");
        } else b = new Notification.Builder(context);
        b.setContentTitle(message.title).setContentText(message.content).setSmallIcon(context.getApplicationInfo().icon).setAutoCancel(true);
        nm.notify((int) System.currentTimeMillis(), b.build());
    }
}
