// Stand-in for the CleverPush SDK's NotificationExtenderService: started with an intent whose
// "payload" extra holds a push's JSON, it builds the Notification, lets the app process it and,
// unless that returns true, posts it with the app's extender applied.
package com.cleverpush.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.cleverpush.Notification

private const val CHANNEL = "push"

abstract class NotificationExtenderService : Service() {
    abstract fun onNotificationProcessing(notification: Notification): Boolean

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        intent?.getStringExtra("payload")?.let { payload ->
            val notification = Notification(payload)
            if (!onNotificationProcessing(notification)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    getSystemService(NotificationManager::class.java)
                        .createNotificationChannel(NotificationChannel(CHANNEL, "Push", NotificationManager.IMPORTANCE_DEFAULT))
                }
                val builder = NotificationCompat.Builder(this, CHANNEL)
                    .setSmallIcon(applicationInfo.icon)
                    .setContentTitle(notification.title)
                    .setContentText(notification.text)
                    .setAutoCancel(true)
                notification.extender?.extend(builder)
                NotificationManagerCompat.from(this).notify(notification.id.hashCode(), builder.build())
            }
        }
        stopSelf(startId)
        return START_NOT_STICKY
    }
}
