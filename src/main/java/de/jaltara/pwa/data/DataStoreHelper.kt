/*
 * Keeps the app's four preferences (onboarding seen, subscription bought, dark mode, auth data) in
 * one preferences DataStore and exposes them together as an AppPrefs flow. Each update function is
 * a suspending edit of a single key, after which appPrefsFlow emits the whole set again.
 */
package de.jaltara.pwa.data

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.preferencesDataStore
import de.jaltara.pwa.core.MessageHandler
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

// One DataStore per process: two on the same file throw.
private val Context.dataStore by preferencesDataStore(name = "app_prefs")

class DataStoreHelper(context: Context) {
    // The delegate above hands every helper the same process-wide DataStore, so separate instances
    // see each other's writes.
    private val dataStore = context.dataStore

    // Keys never written read as false or an empty string, so a fresh install maps to not
    // onboarded, not subscribed, light mode and empty auth data.
    val appPrefsFlow: Flow<AppPrefs> = dataStore.data.map { prefs ->
        AppPrefs(
            onboardingViewed = prefs[AppPrefsKeys.ONBOARDING_VIEWED] ?: false,
            isSubscribePurchased = prefs[AppPrefsKeys.IS_SUBSCRIBE_PURCHASED] ?: false,
            isDarkMode = prefs[AppPrefsKeys.IS_DARK_MODE] ?: false,
            authData = prefs[AppPrefsKeys.AUTH_DATA] ?: "",
        )
    }

    suspend fun updateOnboardingViewed(viewed: Boolean) {
        dataStore.edit { it[AppPrefsKeys.ONBOARDING_VIEWED] = viewed }
    }

    suspend fun updateIsDarkMode(isDarkMode: Boolean) {
        dataStore.edit { it[AppPrefsKeys.IS_DARK_MODE] = isDarkMode }
    }

    suspend fun updateIsSubscribePurchased(purchased: Boolean) {
        dataStore.edit { it[AppPrefsKeys.IS_SUBSCRIBE_PURCHASED] = purchased }
    }

    /**
     * A logout event saves empty auth data.
     */
    suspend fun updateAuthData(loginEvent: MessageHandler.LoginEvent) {
        dataStore.edit { it[AppPrefsKeys.AUTH_DATA] = if (loginEvent.isLogout) "" else loginEvent.data }
    }
}
