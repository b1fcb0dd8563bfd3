/*
 * Applies each app preferences emission to the activity by reporting a purchased subscription,
 * recoloring the status bar for dark mode and forwarding auth data to the message handler.
 */
package de.jaltara.pwa.presentation

import android.util.Log
import android.view.View
import de.jaltara.pwa.data.AppPrefs
import de.jaltara.pwa.utils.changeStatusBarColor
import kotlinx.coroutines.flow.FlowCollector

class PrefsStatusCollector(private val activity: WebViewActivity) : FlowCollector<AppPrefs> {
    override suspend fun emit(value: AppPrefs) {
        Log.i("WebViewActivity_TAG", "collectAppPrefs: isSubscribePurchased = ${value.isSubscribePurchased}")
        // This check runs on every emission, so the activity is informed again whenever the flag
        // is still true.
        if (value.isSubscribePurchased) {
            activity.informAboutSuccessfulPurchase()
        }
        Log.i("WebViewActivity_TAG", "collectAppPrefs: isDarkMode = ${value.isDarkMode}")
        // A dark-mode value emitted while the splash is visible is not applied until a later
        // emission.
        if (activity.binding.splashContainer.visibility == View.GONE) { // Only change color once the splash screen is hidden
            activity.changeStatusBarColor(value.isDarkMode)
        }
        Log.i("WebViewActivity_TAG", "collectAppPrefs: authData present = ${value.authData.isNotEmpty()}")
        // Empty auth data is not forwarded, so the handler keeps its previous value.
        if (value.authData.isNotEmpty()) {
            activity.pwaMessageHandler.setAuthData(value.authData)
        }
    }
}
