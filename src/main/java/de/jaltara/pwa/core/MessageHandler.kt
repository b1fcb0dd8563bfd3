/*
 * Bridges a WebView page and native code: setup registers this object as the page's
 * messageHandler, postMessage routes incoming page messages by name to a listener, and
 * sendMessageToPWA, setCustomVariable and setAuthData run JavaScript back in the page. Until setup
 * runs, the WebView is null and every outgoing call does nothing. Only setVariableInLocalStorage
 * moves itself onto the UI thread; the other outgoing methods call evaluateJavascript on the
 * caller's thread.
 */
package de.jaltara.pwa.core

import android.app.Activity
import android.util.Log
import android.webkit.JavascriptInterface
import android.webkit.ValueCallback
import android.webkit.WebView
import com.google.gson.Gson

private const val MESSAGE_SSO = "sso"
private const val MESSAGE_IN_APP_PRODUCT_ID = "inAppProductId"
private const val MESSAGE_CLEVER_PUSH_SETTINGS = "cleverPushSettings"
private const val MESSAGE_THEME = "theme"
private const val MESSAGE_CLOSE_ONBOARDING = "closeOnboarding"
/**
 * localStorage key that setAuthData writes to.
 */
private const val LOCAL_STORAGE_KEY_AUTH_DATA = "u"

class MessageHandler(private val activity: Activity) {
    interface MessageHandlerListener {
        fun onPurchase(productId: String?)
        fun onAuthDataReceived(loginEvent: LoginEvent)
        fun onCleverPushSettings()
        fun onThemeChanged(isDark: Boolean)
        fun onOnboardingViewed()
    }

    private var webView: WebView? = null
    private var messageHandlerListener: MessageHandlerListener? = null

    companion object {
        val TAG: String = MessageHandler::class.java.name
    }

    fun setup(webView: WebView, messageHandlerListener: MessageHandlerListener) {
        this.webView = webView
        this.messageHandlerListener = messageHandlerListener
        webView.addJavascriptInterface(
            this,
            "messageHandler"
        )
    }

    /**
     * Called by page script through the bridge, which runs it off the UI thread, so listener
     * callbacks arrive there too; unknown names are ignored.
     */
    @JavascriptInterface
    fun postMessage(name: String, value: String?) {
        // Login data is not written to the log
        Log.d(TAG, "postMessage: name: $name value: ${if (name == MESSAGE_SSO) "<hidden>" else value}");
        when (name) {
            MESSAGE_SSO -> {
                try {
                    // Malformed JSON throws, is caught below, and the listener is not called.
                    val loginEvent = Gson().fromJson(value, LoginEvent::class.java)
                    messageHandlerListener?.onAuthDataReceived(loginEvent)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            MESSAGE_IN_APP_PRODUCT_ID -> messageHandlerListener?.onPurchase(value)
            MESSAGE_CLEVER_PUSH_SETTINGS -> messageHandlerListener?.onCleverPushSettings()
            // Only the exact text dark gives true; null or any other value gives false.
            MESSAGE_THEME -> messageHandlerListener?.onThemeChanged(value == "dark")
            MESSAGE_CLOSE_ONBOARDING -> messageHandlerListener?.onOnboardingViewed()
            else -> Unit
        }
    }


    /**
     * The value is sent as its toString text, and both arguments are escaped so quotes cannot
     * close the literal early; for example, the name it's is sent as 'it\'s'.
     */
    fun sendMessageToPWA(name: String, value: Any, valueCallback: ValueCallback<String>? = null) {
        Log.d(TAG, "sendMessageToPWA: name = $name, value = $value")
        webView?.evaluateJavascript(
            "(function() { window.receiveMessageFromMobileOS('${escapeJs(name)}', '${escapeJs(value.toString())}'); })();",
            valueCallback
        )
    }

    /**
     * Variable and value go in as raw script, so value must already be a JavaScript expression.
     * For example, ("x", "1") runs x = 1;return x; and the callback receives "1"; a null
     * returnValue omits the return.
     */
    fun setCustomVariable(
        variable: String,
        value: String,
        valueCallback: ValueCallback<String>? = null,
        returnValue: String? = variable,
    ) {
        webView?.evaluateJavascript(
            "(function() { $variable = $value;${if (returnValue != null) "return $returnValue;" else ""}})();",
            valueCallback
        )
    }

    /**
     * Writes only while key u is still absent, so stored auth data is never overwritten; the
     * callback logs only whether a result arrived.
     */
    fun setAuthData(data: String) {
        setVariableInLocalStorage(LOCAL_STORAGE_KEY_AUTH_DATA, data) { result ->
            Log.d("MessageHandlerSSO", "result received = ${result != null}")
        }
    }

    private fun setVariableInLocalStorage(
        key: String,
        value: String,
        valueCallback: ValueCallback<String>? = null,
    ) {
        // Posted to the UI thread, where WebView calls must run.
        activity.runOnUiThread {
            // The script returns what is stored afterwards, which is the old value if one existed.
            webView?.evaluateJavascript(
                "(function() { const data = localStorage.getItem('$key');if (data === null) {localStorage.setItem('$key', '${escapeJs(value)}');}return localStorage.getItem('$key');})();",
                valueCallback
            )
        }
    }

    // Escapes text for use inside a single-quoted JavaScript string literal
    private fun escapeJs(text: String): String =
        text.replace("\\", "\\\\")
            .replace("'", "\\'")
            .replace("\n", "\\n")
            .replace("\r", "\\r")

    /**
     * Built by Gson from the sso message's JSON fields storageKey and data; a data value of logout
     * marks a logout.
     */
    data class LoginEvent(val storageKey: String, val data: String) {
        val isLogout: Boolean
            get() = data == "logout"
    }
}
