package de.jaltara.pwa.presentation

import de.jaltara.pwa.core.MessageHandler

/**
 * Saves the authentication data from the login event into the app preferences.
 *
 * @param loginEvent The login event containing the authentication data to be saved.
 */
internal suspend fun WebViewActivity.saveAuthData(loginEvent: MessageHandler.LoginEvent) {
    // No dispatcher switch here, so this runs on the caller's dispatcher.
    dataStoreHelper.updateAuthData(loginEvent)
}
