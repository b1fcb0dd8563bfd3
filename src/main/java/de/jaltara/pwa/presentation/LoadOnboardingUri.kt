/*
 * Loads the given onboarding URI directly into the web view.
 */
package de.jaltara.pwa.presentation

import android.net.Uri

internal fun WebViewActivity.loadOnboardingUri(uri: Uri) {
    loadWebView(uri)
}
