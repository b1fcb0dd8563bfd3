/*
 * Intercepts each incoming CleverPush notification before it is shown. It logs the raw payload
 * and, when the notification carries a non-empty URL, replaces the tap action with one that opens
 * WebViewActivity at that URL. The extender lambda runs when the library builds the notification,
 * so getPendingIntent is only reached from inside it.
 */
package de.jaltara.pwa.service

import android.app.PendingIntent
import android.content.Intent
import android.net.Uri
import android.util.Log

import com.cleverpush.Notification
import com.cleverpush.service.NotificationExtenderService

import de.jaltara.pwa.presentation.WebViewActivity

class MyNotificationExtenderService : NotificationExtenderService() {
    override fun onNotificationProcessing(notification: Notification): Boolean {
        Log.v(TAG, "notification.rawPayload = " + notification.rawPayload)

        notification.setExtender { builder ->
            if (notification.url?.isNotEmpty() == true) {
                builder.setContentIntent(getPendingIntent(notification))
            }
            builder
        }

        // Returning false does not claim the notification as handled here, so the library goes on
        // to build and show it with the extender above applied.
        return false
    }

    private fun getPendingIntent(notification: Notification): PendingIntent {
        val intent = Intent(this, WebViewActivity::class.java)
        intent.data = Uri.parse(notification.url)
        // The custom action and the id extra let WebViewActivity tell a notification tap apart
        // from other launches that carry a URI.
        intent.action = NOTIFICATION_ACTION
        intent.putExtra(NOTIFICATION_ID, notification.id)
        // FLAG_IMMUTABLE stops the receiving side from altering the wrapped intent.
        return PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE)
    }


    companion object {
        const val TAG = "MyNotifExtenderService"
        const val NOTIFICATION_ACTION = "notification_pwa"
        const val NOTIFICATION_ID = "notification_id"
    }
}
