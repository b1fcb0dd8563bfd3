/*
 * Each non-empty remote config triggers a reload of the preferred URL, while empty configs are
 * only logged.
 */
package de.jaltara.pwa.presentation

import android.util.Log
import de.jaltara.pwa.data.RemoteConfigData
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.first

class RemoteConfigCollector(private val activity: WebViewActivity) : FlowCollector<RemoteConfigData> {
    override suspend fun emit(value: RemoteConfigData) {
            Log.i("WebViewActivity_TAG", "collectRemoteConfig: ${value.origin}")
            if (value.isEmpty()) {
                return
            }
            // first() takes a single current snapshot instead of subscribing to preferences.
            val prefs = activity.dataStoreHelper.appPrefsFlow.first()
            activity.loadPreferredUrl(prefs)
        }
    }
