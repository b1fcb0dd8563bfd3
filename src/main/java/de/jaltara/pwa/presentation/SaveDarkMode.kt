package de.jaltara.pwa.presentation

/**
 * Saves the dark mode setting to the app preferences.
 *
 * @param isDark The new dark mode setting to be saved.
 */
internal suspend fun WebViewActivity.saveDarkMode(isDark: Boolean) {
    // No dispatcher switch here, so this runs on the caller's dispatcher.
    dataStoreHelper.updateIsDarkMode(isDark)
}
