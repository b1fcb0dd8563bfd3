/*
 * Hosts the PWA in a WebView and links it to native storage, billing and push. onCreate sets up
 * the web view and message bridge, then waits for the licence check, and only an allowed result
 * calls startApp. startApp starts remote config, preference collection and billing, then picks the
 * first page: the launch uri if there is one, otherwise what remote config yields. Page messages
 * arrive through the MessageHandlerListener callbacks and become DataStore writes or push dialogs,
 * while billing answers come back through onPurchasesUpdated.
 */
package de.jaltara.pwa.presentation

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetailsParams
import com.cleverpush.CleverPush
import de.jaltara.pwa.R
import de.jaltara.pwa.core.MessageHandler
import de.jaltara.pwa.data.AppPrefs
import de.jaltara.pwa.data.CLEVER_PUSH_CHANNEL_ID
import de.jaltara.pwa.data.DataStoreHelper
import de.jaltara.pwa.data.RemoteConfigHelper
import de.jaltara.pwa.databinding.ActivityWebViewBinding
import de.jaltara.pwa.utils.LicenseValidator
import de.jaltara.pwa.utils.changeStatusBarColor
import de.jaltara.pwa.utils.checkUrlAvailable
import de.jaltara.pwa.utils.processReceivedUri
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class WebViewActivity : AppCompatActivity(), MessageHandler.MessageHandlerListener, PurchasesUpdatedListener {
    lateinit var binding: ActivityWebViewBinding
    /**
     * Lazy so that the DataStore is reached only once the activity has its context.
     */
    val dataStoreHelper by lazy { DataStoreHelper(this) }
    val pwaMessageHandler = MessageHandler(this)
    private val remoteConfigHelper = RemoteConfigHelper()
    private lateinit var licenseValidator: LicenseValidator
    private lateinit var billingClient: BillingClient
    /**
     * Stays false until startApp runs, so onNewIntent ignores incoming uris while the licence is
     * unchecked or refused.
     */
    private var licensed = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityWebViewBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.webView.settings.javaScriptEnabled = true
        binding.webView.settings.domStorageEnabled = true
        binding.webView.webViewClient = object : WebViewClient() {
            // Every finished load hides the splash and colours the status bar from the stored
            // dark-mode flag, which is read once with first() rather than collected.
            override fun onPageFinished(view: WebView, url: String?) {
                binding.splashContainer.visibility = View.GONE
                lifecycleScope.launch { changeStatusBarColor(dataStoreHelper.appPrefsFlow.first().isDarkMode) }
            }
        }
        pwaMessageHandler.setup(binding.webView, this)
        // The status bar stays light until the first page finishes.
        changeStatusBarColor(this, binding.root, R.color.statusBarLight)
        licenseValidator = LicenseValidator(this)
        // The answer may come off the main thread, so views are touched only inside runOnUiThread.
        // A refusal shows the reason in the banner, keeps the splash and loads nothing.
        licenseValidator.doCheck { allowed, info ->
            runOnUiThread {
                if (allowed) startApp() else TopErrorFragment.show(info, this, R.id.errorContainer)
            }
        }
    }

    /**
     * Everything behind the licence check.
     */
    fun startApp() {
        licensed = true
        remoteConfigHelper.init()
        lifecycleScope.launch { collectAppPrefs() }
        // The activity itself receives purchase results. The startConnection callbacks ignore the
        // setup outcome.
        billingClient = BillingClient.newBuilder(this).setListener(this).enablePendingPurchases().build()
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(result: BillingResult) {}
            override fun onBillingServiceDisconnected() {}
        })
        // A uri that the app was opened with wins over the page that the remote config picks.
        val uri = intent?.data
        if (uri != null) {
            loadWebView(processReceivedUri(uri))
        } else {
            // With no launch uri, the first page waits for remote config data, which is collected
            // for the activity's lifecycle.
            lifecycleScope.launch { remoteConfigHelper.remoteConfigData.collect(RemoteConfigCollector(this@WebViewActivity)) }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        val uri = intent.data
        if (licensed && uri != null) {
            loadWebView(processReceivedUri(uri))
        }
    }

    override fun onDestroy() {
        licenseValidator.onDestroy()
        super.onDestroy()
    }

    fun loadPreferredUrl(prefs: AppPrefs) {
        // Uses the latest config snapshot instead of waiting for a new one.
        val config = remoteConfigHelper.remoteConfigData.value
        // While onboarding is not recorded as viewed, every call goes to onboarding. After that it
        // goes to the origin url.
        if (!prefs.onboardingViewed) {
            loadOnboardingUri(config.onboardingUri)
        } else {
            loadWebView(config.originUrl)
        }
    }

    fun loadWebView(uri: Uri) {
        binding.webView.loadUrl(uri.toString())
        // The load has already started. This check runs alongside it and only adds the
        // no-connection banner; it never stops the load.
        lifecycleScope.launch {
            if (!checkUrlAvailable(uri)) {
                TopErrorFragment.show(R.string.no_connection, this@WebViewActivity, R.id.errorContainer)
            }
        }
    }

    override fun onPurchase(productId: String?) {
        // listOfNotNull turns a null id into an empty list, and if the answer then holds no
        // details, no billing flow starts.
        val params = SkuDetailsParams.newBuilder()
            .setSkusList(listOfNotNull(productId))
            .setType(BillingClient.SkuType.SUBS)
            .build()
        billingClient.querySkuDetailsAsync(params) { _, skuDetails ->
            skuDetails?.firstOrNull()?.let {
                billingClient.launchBillingFlow(this, BillingFlowParams.newBuilder().setSkuDetails(it).build())
            }
        }
    }

    override fun onPurchasesUpdated(result: BillingResult, purchases: MutableList<Purchase>?) {
        // Non-OK results, or an OK with no list, are dropped. Handling runs in a coroutine because
        // the DataStore write suspends.
        if (result.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            lifecycleScope.launch { handlePurchases(purchases) }
        }
    }

    suspend fun handlePurchase(purchase: Purchase) {
        // Pending or unspecified purchases return here without saving anything.
        if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) {
            return
        }
        if (!purchase.isAcknowledged) {
            val params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
            // The acknowledgement is sent without waiting for its answer, and the flag below is
            // saved either way.
            billingClient.acknowledgePurchase(params) {}
        }
        dataStoreHelper.updateIsSubscribePurchased(true)
    }

    fun informAboutSuccessfulPurchase() {
        // Sends subscribePurchased with true to the page through the message bridge.
        pwaMessageHandler.sendMessageToPWA("subscribePurchased", true)
    }

    override fun onAuthDataReceived(loginEvent: MessageHandler.LoginEvent) {
        // Bridge callbacks may arrive off the main thread, so writes go into lifecycleScope and
        // dialogs go onto the UI thread.
        lifecycleScope.launch { saveAuthData(loginEvent) }
    }

    override fun onCleverPushSettings() {
        runOnUiThread { showCleverPushDialog() }
    }

    override fun onThemeChanged(isDark: Boolean) {
        lifecycleScope.launch { saveDarkMode(isDark) }
    }

    override fun onOnboardingViewed() {
        lifecycleScope.launch { handleOnboardingViewed() }
    }

    fun initCleverPush() {
        // Subscribes this device to the push channel that CLEVER_PUSH_CHANNEL_ID names.
        CleverPush.getInstance(this).init(CLEVER_PUSH_CHANNEL_ID)
    }

    fun showCleverPushDialog() {
        CleverPush.getInstance(this).showTopicsDialog()
    }
}
