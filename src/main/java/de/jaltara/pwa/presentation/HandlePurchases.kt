/*
 * Handles purchases one at a time in list order, suspending per purchase.
 */
package de.jaltara.pwa.presentation

import com.android.billingclient.api.Purchase

internal suspend fun WebViewActivity.handlePurchases(purchases: List<Purchase>) {
    purchases.forEach { purchase ->
        handlePurchase(purchase)
    }
}
