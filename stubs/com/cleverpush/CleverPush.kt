// Stand-in for the CleverPush SDK: no push server can be had here. init remembers the channel this
// device subscribes to; the topics dialog is a plain AlertDialog.
package com.cleverpush

import android.app.AlertDialog
import android.content.Context
import org.json.JSONObject
import androidx.core.app.NotificationCompat

class CleverPush private constructor(private val context: Context) {
    companion object {
        /** The channel that init subscribed to; null before. */
        var channelId: String? = null
            private set

        @JvmStatic
        fun getInstance(context: Context) = CleverPush(context)
    }

    fun init(channelId: String) {
        Companion.channelId = channelId
    }

    fun showTopicsDialog() {
        AlertDialog.Builder(context)
            .setTitle("Topics")
            .setMessage("Channel: $channelId")
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }
}

/**
 * A received push, built from its JSON payload (id, title, text, url).
 */
class Notification(val rawPayload: String) {
    private val json = JSONObject(rawPayload)
    val id: String? = json.optString("id", null)
    val title: String? = json.optString("title", null)
    val text: String? = json.optString("text", null)
    val url: String? = json.optString("url", null)

    @JvmField
    var extender: NotificationCompat.Extender? = null

    fun setExtender(extender: NotificationCompat.Extender) {
        this.extender = extender
    }
}
