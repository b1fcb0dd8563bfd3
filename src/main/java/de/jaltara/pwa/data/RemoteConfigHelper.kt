/*
 * Fetches and activates Firebase Remote Config when init is called, then publishes the resulting
 * addresses through a StateFlow. Built-in constants replace the fetched data when its origin is
 * null or empty. Collectors see an all-null RemoteConfigData until the fetch completes.
 */
package de.jaltara.pwa.data

import android.util.Log
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

private const val TAG = "RemoteConfigHelper"
class RemoteConfigHelper {

    private lateinit var remoteConfig: FirebaseRemoteConfig
    private val _remoteConfigData = MutableStateFlow<RemoteConfigData>(RemoteConfigData())
    val remoteConfigData: StateFlow<RemoteConfigData> = _remoteConfigData.asStateFlow()
    private var isActivate = false


    fun init(
        onSuccess: () -> Unit = {},
        onFailure: () -> Unit = {},
    ) {
        remoteConfig = FirebaseRemoteConfig.getInstance()
        remoteConfig.fetchAndActivate().addOnCompleteListener {
            isActivate = it.isSuccessful
            Log.d(TAG, "init is successful fetch and activate: $isActivate")
            if (isActivate) {
                onSuccess.invoke()
            } else {
                onFailure.invoke()
            }
            // Runs after onSuccess or onFailure, so those callbacks fire before the new value
            // reaches remoteConfigData. It also runs when the fetch fails, reading whatever values
            // are currently active, or the constants if origin is blank.
            val configData = RemoteConfigData.fromRemoteConfig(remoteConfig)
            val configDataOrConstants = if (configData.isEmpty()) {
                RemoteConfigData.fromConstants()
            } else {
                configData
            }
            _remoteConfigData.tryEmit(configDataOrConstants)
        }
    }
}
