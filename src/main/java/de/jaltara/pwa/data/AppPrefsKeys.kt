/*
 * Typed DataStore keys, one per AppPrefs field; the string names are what gets stored, so renaming
 * one loses the saved value.
 */
package de.jaltara.pwa.data

import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey

object AppPrefsKeys {
    val ONBOARDING_VIEWED = booleanPreferencesKey("onboarding_viewed")
    val IS_SUBSCRIBE_PURCHASED = booleanPreferencesKey("is_subscribe_purchased")
    val IS_DARK_MODE = booleanPreferencesKey("is_dark_mode")
    val AUTH_DATA = stringPreferencesKey("auth_data")
}
