/*
 * Top-level string constants: two key names, the https prefix, and the CleverPush channel id.
 */
package de.jaltara.pwa.data

const val KEY_ONBOARDING_URL = "onboarding_url"
const val KEY_ORIGIN_URL = "origin"

const val URL_PREFIX = "https://"

const val CLEVER_PUSH_CHANNEL_ID = "YOUR_CLEVERPUSH_CHANNEL_ID"
