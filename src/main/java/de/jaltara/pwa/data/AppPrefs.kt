/*
 * Defaults: onboarding unseen, nothing purchased, dark mode off, and empty auth data.
 */
package de.jaltara.pwa.data

data class AppPrefs(
    val onboardingViewed: Boolean = false,
    val isSubscribePurchased: Boolean = false,
    val isDarkMode: Boolean = false,
    val authData: String = "",
)
