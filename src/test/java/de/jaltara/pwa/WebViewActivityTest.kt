/*
 * Robolectric tests of WebViewActivity, its push service and checkUrlAvailable. The licence
 * checker used here refuses every check, and remote config reads a JSON file named by a system
 * property. Most tests skip the refusal by calling startApp themselves, then drive the page bridge
 * with postMessage and watch the loaded urls, the evaluated scripts, the DataStore and the banner
 * fragment. Background work is awaited with waitFor, which advances the main looper and sleeps in
 * turns.
 */
package de.jaltara.pwa

import android.app.NotificationManager
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.cleverpush.CleverPush
import com.google.android.vending.licensing.Policy
import com.sun.net.httpserver.HttpServer
import de.jaltara.pwa.core.MessageHandler
import de.jaltara.pwa.data.CLEVER_PUSH_CHANNEL_ID
import de.jaltara.pwa.data.DataStoreHelper
import de.jaltara.pwa.presentation.TopErrorFragment
import de.jaltara.pwa.presentation.WebViewActivity
import de.jaltara.pwa.service.MyNotificationExtenderService
import de.jaltara.pwa.utils.checkUrlAvailable
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.io.File
import java.net.InetSocketAddress
import java.time.Duration

/**
 * Every test expects this address to be unreachable, and checkUrlAvailable must answer false for
 * it.
 */
private const val UNREACHABLE = "http://127.0.0.1:9/"

@RunWith(RobolectricTestRunner::class)
class WebViewActivityTest {
    private val context get() = RuntimeEnvironment.getApplication()
    // The DataStore outlives each test, so every test sets the values it starts from.
    private fun store(block: suspend DataStoreHelper.() -> Unit) = runBlocking { DataStoreHelper(context).block() }
    /**
     * A fresh helper is built for each read. It shares the activity's DataStore, so it sees the
     * activity's writes.
     */
    private val prefs get() = runBlocking { DataStoreHelper(context).appPrefsFlow.first() }

    /** Runs the main looper and lets other threads (IO, the DataStore) work, 60 ms a round. */
    private fun idle(rounds: Int) = repeat(rounds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        Thread.sleep(10)
    }

    private fun waitFor(condition: () -> Boolean) {
        // Up to 200 rounds of about 60 ms, roughly 12 s, before the final assert fails with "timed
        // out".
        repeat(200) { if (condition()) return else idle(1) }
        assertTrue("timed out", condition())
    }

    /**
     * By default the activity starts with the manifest launcher intent.
     */
    private fun launch(intent: Intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!) =
        Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()

    /** Launches and goes on as the licence check's allow would. */
    private fun licensed(intent: Intent = Intent(Intent.ACTION_MAIN)) = launch(intent).apply { startApp() }

    /**
     * Null until the web view has been asked to load something.
     */
    private val WebViewActivity.loadedUrl get() = shadowOf(binding.webView).lastLoadedUrl
    private val WebViewActivity.lastScript: String? get() = shadowOf(binding.webView).lastEvaluatedJavascript
    /**
     * The banner is looked up by tag on every read, so a closed banner reads as null.
     */
    private val WebViewActivity.banner get() = supportFragmentManager.findFragmentByTag("TopErrorFragment") as TopErrorFragment?

    @Before
    fun noRemoteConfig() {
        // Without this property the fetch fails, so each test starts with no config values unless
        // it writes a file.
        System.clearProperty("remoteconfig.file")
    }

    @Test
    fun startShowsSplashAndLicenceRefusalAndLoadsNothing() {
        val activity = launch()
        waitFor { activity.banner?.text != null }
        // The refusal's reason code appears in the banner, the splash stays up and no url is
        // loaded.
        assertEquals("dontAllow: ${Policy.NOT_LICENSED}", activity.banner!!.text)
        assertEquals(View.VISIBLE, activity.binding.splashContainer.visibility)
        assertNull(activity.loadedUrl)
    }

    @Test
    fun remoteConfigPicksOnboardingOrOriginAndFallsBackToConstants() {
        val config = File.createTempFile("config", ".json")
        config.writeText("""{"origin":"127.0.0.1:9/home","onboarding_url":"127.0.0.1:9/welcome"}""")
        System.setProperty("remoteconfig.file", config.path)
        store { updateOnboardingViewed(false) }
        val first = licensed()
        waitFor { first.loadedUrl == "https://127.0.0.1:9/welcome" }
        store { updateOnboardingViewed(true) }
        val later = licensed()
        waitFor { later.loadedUrl == "https://127.0.0.1:9/home" }
        System.clearProperty("remoteconfig.file")
        // With the property cleared, the fetch fails and the built-in origin loads.
        val offline = licensed()
        waitFor { offline.loadedUrl == "https://app.newsportal.example" }
    }

    @Test
    fun closingOnboardingSavesItLoadsOriginAndStartsPush() {
        store { updateOnboardingViewed(false) }
        val activity = licensed()
        waitFor { activity.loadedUrl == "https://app.newsportal.example/welcome" }
        // closeOnboarding must store the flag, switch to the origin, subscribe push to the channel
        // and show the topics dialog.
        activity.pwaMessageHandler.postMessage("closeOnboarding", null)
        waitFor { activity.loadedUrl == "https://app.newsportal.example" }
        assertTrue(prefs.onboardingViewed)
        assertEquals(CLEVER_PUSH_CHANNEL_ID, CleverPush.channelId)
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing)
    }

    @Test
    fun loginIsSavedAndPutIntoLocalStorageLogoutClearsItBadJsonChangesNothing() {
        // Starts logged out, because a logout event stores empty auth data.
        store { updateAuthData(MessageHandler.LoginEvent("u", "logout")) }
        val activity = licensed()
        // An sso message must store data and also write it into the page's localStorage under
        // storageKey.
        activity.pwaMessageHandler.postMessage("sso", """{"storageKey":"u","data":"token-1"}""")
        waitFor { activity.lastScript?.contains("localStorage.setItem('u', 'token-1')") == true }
        assertEquals("token-1", prefs.authData)
        // Malformed JSON must leave the stored token as it is. Ten idle rounds give any stray
        // write time to land.
        activity.pwaMessageHandler.postMessage("sso", "{not json")
        idle(10)
        assertEquals("token-1", prefs.authData)
        activity.pwaMessageHandler.postMessage("sso", """{"storageKey":"u","data":"logout"}""")
        waitFor { prefs.authData == "" }
    }

    @Test
    fun themeColoursTheStatusBarOnceTheSplashIsGone() {
        store { updateIsDarkMode(false) }
        val activity = licensed()
        val webView = activity.binding.webView
        // The theme is stored at once, but the status bar changes only when a page finishes,
        // because that is when onPageFinished reads the flag.
        activity.pwaMessageHandler.postMessage("theme", "dark")
        waitFor { prefs.isDarkMode }
        assertEquals(View.VISIBLE, activity.binding.splashContainer.visibility)
        // The web view client is called directly to finish a load.
        shadowOf(webView).webViewClient.onPageFinished(webView, UNREACHABLE)
        assertEquals(View.GONE, activity.binding.splashContainer.visibility)
        waitFor { activity.window.statusBarColor == activity.getColor(R.color.statusBarDark) }
        // A theme other than dark is saved as light.
        activity.pwaMessageHandler.postMessage("theme", "blue")
        waitFor { activity.window.statusBarColor == activity.getColor(R.color.statusBarLight) }
        assertFalse(prefs.isDarkMode)
    }

    @Test
    fun billingAnswersUnpaidAndOnlyACompletedPurchaseIsSavedAndTold() {
        store { updateIsSubscribePurchased(false) }
        val activity = licensed()
        // Asking for a product only starts a details query and buys nothing.
        activity.pwaMessageHandler.postMessage("inAppProductId", "premium")
        val ok = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build()
        // This purchase must not count as bought, so the flag stays false.
        activity.onPurchasesUpdated(ok, mutableListOf(Purchase("""{"purchaseState":4,"purchaseToken":"p"}""", "")))
        idle(10)
        assertFalse(prefs.isSubscribePurchased)
        // This unacknowledged purchase must be saved and announced to the page.
        activity.onPurchasesUpdated(ok, mutableListOf(Purchase("""{"purchaseState":0,"purchaseToken":"t","acknowledged":false}""", "")))
        waitFor { activity.lastScript?.contains("'subscribePurchased', 'true'") == true }
        assertTrue(prefs.isSubscribePurchased)
    }

    @Test
    fun pushSettingsShowTheTopicsDialog() {
        val activity = licensed()
        activity.pwaMessageHandler.postMessage("cleverPushSettings", null)
        // No idling is needed, because runOnUiThread runs at once when it is called on the main
        // thread, as it is here.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing)
    }

    @Test
    fun notificationTapOpensItsUrlAndOneWithoutUrlHasNoTapIntent() {
        // Each call creates the service and delivers one start with the payload extra.
        fun push(payload: String) = Robolectric.buildService(MyNotificationExtenderService::class.java,
            Intent().putExtra("payload", payload)).create().startCommand(0, 1)
        push("""{"id":"1","title":"News","text":"Read on","url":"https://127.0.0.1:9/article"}""")
        push("""{"id":"2","title":"News","text":"No link"}""")
        val posted = shadowOf(context.getSystemService(NotificationManager::class.java))
        // Notifications are posted under the hash of their id. One without a url gets no content
        // intent.
        assertNull(posted.getNotification("2".hashCode()).contentIntent)
        val tap = shadowOf(posted.getNotification("1".hashCode()).contentIntent).savedIntent
        assertEquals(WebViewActivity::class.java.name, tap.component!!.className)
        // Starting the activity with the tap intent must load the push's url.
        val activity = licensed(tap)
        assertEquals("https://127.0.0.1:9/article", activity.loadedUrl)
    }

    @Test
    fun unreachablePageShowsBannerThatBlinksClosesAndTakesDarkColours() {
        store { updateIsDarkMode(true) }
        // The activity is not licensed here, and loadWebView is called directly; the banner must
        // still take the stored dark colours.
        val activity = launch()
        activity.loadWebView(Uri.parse(UNREACHABLE))
        val text = activity.getString(R.string.no_connection)
        waitFor { activity.banner?.text == text }
        val banner = activity.banner!!
        val view = banner.requireView()
        waitFor { (view.background as ColorDrawable).color == activity.getColor(R.color.errorBannerDark) }
        // Showing the same message again must keep the existing fragment and animate its text
        // instead of adding a second banner.
        TopErrorFragment.show(R.string.no_connection, activity, R.id.errorContainer)
        assertTrue(view.findViewById<TextView>(R.id.tvText).animation != null)
        idle(10)
        assertSame(banner, activity.banner)
        // A click on the close icon must remove the banner fragment.
        view.findViewById<View>(R.id.ivClose).performClick()
        waitFor { activity.banner == null }
    }

    @Test
    fun checkUrlAvailableOnlyForA200() = runBlocking {
        // Port 0 lets the system choose a free port. The handler answers 200 for /ok and 404 for
        // any other path, and -1 sends no body.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { it.sendResponseHeaders(if (it.requestURI.path == "/ok") 200 else 404, -1); it.close() }
        server.start()
        try {
            val base = "http://127.0.0.1:${server.address.port}"
            assertTrue(checkUrlAvailable("$base/ok"))
            assertFalse(checkUrlAvailable("$base/missing"))
            assertFalse(checkUrlAvailable(UNREACHABLE))
        } finally {
            // stop(0) closes the server at once without waiting for open exchanges.
            server.stop(0)
        }
    }
}
