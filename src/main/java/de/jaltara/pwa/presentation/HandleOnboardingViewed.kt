/*
 * Saves onboarding as viewed on the IO dispatcher, loads the preferred URL from current
 * preferences, then initializes CleverPush and shows its dialog.
 */
package de.jaltara.pwa.presentation

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.first

internal suspend fun WebViewActivity.handleOnboardingViewed() {
    withContext(Dispatchers.IO) { dataStoreHelper.updateOnboardingViewed(true) }
    val prefs = dataStoreHelper.appPrefsFlow.first()
    loadPreferredUrl(prefs)
    initCleverPush()
    showCleverPushDialog()
}
