/*
 * Collects the app preferences flow, handing each value to PrefsStatusCollector.
 */
package de.jaltara.pwa.presentation

internal suspend fun WebViewActivity.collectAppPrefs() {
    dataStoreHelper.appPrefsFlow.collect(PrefsStatusCollector(this))
}
