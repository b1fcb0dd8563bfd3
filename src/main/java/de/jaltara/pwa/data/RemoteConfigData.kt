/*
 * Holds the origin and onboarding addresses as bare strings and turns them into Uri values by
 * putting URL_PREFIX in front. Instances come either from Firebase Remote Config or from built-in
 * constants.
 */
package de.jaltara.pwa.data

import android.net.Uri
import android.util.Log
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

data class RemoteConfigData(
    var origin: String? = null,
    var onboarding: String? = null
) {
    companion object {
        fun fromRemoteConfig(remoteConfig: FirebaseRemoteConfig): RemoteConfigData {
            return RemoteConfigData(
                origin = remoteConfig.getString(KEY_ORIGIN_URL),
                onboarding = remoteConfig.getString(KEY_ONBOARDING_URL)
            )
        }

        fun fromConstants(): RemoteConfigData {
            return RemoteConfigData(
                origin = "app.newsportal.example",
                onboarding = "app.newsportal.example/welcome"
            )
        }
    }

    val originUri: Uri?
        get() = origin?.let { Uri.parse("$URL_PREFIX$origin") }

    val onboardingUri: Uri
        get() = Uri.parse("$URL_PREFIX$onboarding")


    /**
     * Logs the computed originUri. It falls back to the built-in origin only when origin is null,
     * not when it is an empty string.
     */
    val originUrl: Uri
        get() {
            Log.d("URL_HELPER", "remoteConfigData.originUri = ${originUri?.toString()}")
            return originUri ?: Uri.parse("${URL_PREFIX}app.newsportal.example")
        }


    /**
     * Only origin is checked, so a config with a blank onboarding value still counts as filled.
     */
    fun isEmpty(): Boolean {
        return origin.isNullOrEmpty()
    }
}
