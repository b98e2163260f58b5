/*
 * Stand-in for the store's billing library, which Maven Central does not serve: the client,
 * its parameters, results and listeners, with only the members that PurchaseActivity calls.
 * No store is reached. It knows no product and no purchase, so it answers unpaid: a billing
 * flow ends with USER_CANCELED. Only a test's own call may add a product, a paid product or a
 * past purchase, through BillingClient.TestStore.
 */
package com.android.billingclient.api

import android.app.Activity
import android.content.Context

class BillingClient private constructor(private val purchasesUpdatedListener: PurchasesUpdatedListener) {

    object BillingResponse {
        const val SERVICE_DISCONNECTED = -1
        const val OK = 0
        const val USER_CANCELED = 1
        const val ITEM_NOT_OWNED = 8
    }

    object SkuType {
        const val INAPP = "inapp"
    }

    /**
     * For tests only: the store's products with their prices, the products that the user pays
     * for in a billing flow, and the purchases already made.
     */
    object TestStore {
        val prices = mutableMapOf<String, String>()
        val paidSkus = mutableSetOf<String>()
        val purchases = mutableListOf<Purchase>()
    }

    class Builder {
        private var listener: PurchasesUpdatedListener? = null

        fun setListener(listener: PurchasesUpdatedListener) = apply { this.listener = listener }

        fun build(): BillingClient =
            BillingClient(requireNotNull(listener) { "a PurchasesUpdatedListener is required" })
    }

    companion object {
        /**
         * The context is ignored here, while the real client keeps it to reach the Play service.
         */
        @JvmStatic
        fun newBuilder(context: Context): Builder = Builder()
    }

    private var connected = false

    /**
     * Reports OK at once, on the calling thread, and never calls onBillingServiceDisconnected; the
     * real client binds to the Play service and answers later.
     */
    fun startConnection(listener: BillingClientStateListener) {
        connected = true
        listener.onBillingSetupFinished(BillingResponse.OK)
    }

    fun endConnection() {
        connected = false
    }

    fun querySkuDetailsAsync(params: SkuDetailsParams, listener: SkuDetailsResponseListener) {
        if (!connected) return listener.onSkuDetailsResponse(BillingResponse.SERVICE_DISCONNECTED, null)
        val details = params.skusList.mapNotNull { sku -> TestStore.prices[sku]?.let { SkuDetails(it) } }
        listener.onSkuDetailsResponse(BillingResponse.OK, details.toMutableList())
    }

    /**
     * Calls the purchases listener synchronously, before returning and with no purchase screen;
     * the real client opens the Play purchase flow and reports afterwards.
     */
    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): Int {
        if (!connected) return BillingResponse.SERVICE_DISCONNECTED
        if (params.sku in TestStore.paidSkus && TestStore.prices.containsKey(params.sku)) {
            val purchase = Purchase("token-" + params.sku + "-" + (TestStore.purchases.size + 1))
            TestStore.purchases.add(purchase)
            purchasesUpdatedListener.onPurchasesUpdated(BillingResponse.OK, mutableListOf(purchase))
        } else {
            purchasesUpdatedListener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null)
        }
        return BillingResponse.OK
    }

    fun consumeAsync(purchaseToken: String, listener: ConsumeResponseListener) {
        val owned = TestStore.purchases.any { it.purchaseToken == purchaseToken }
        listener.onConsumeResponse(if (owned) BillingResponse.OK else BillingResponse.ITEM_NOT_OWNED, purchaseToken)
    }

    /**
     * skuType is ignored here and every recorded purchase is returned, while the real client
     * answers for the requested type only.
     */
    fun queryPurchaseHistoryAsync(skuType: String, listener: PurchaseHistoryResponseListener) {
        listener.onPurchaseHistoryResponse(BillingResponse.OK, TestStore.purchases.toMutableList())
    }
}

class Purchase(val purchaseToken: String)

class SkuDetails(val price: String)

class SkuDetailsParams private constructor(val skusList: List<String>, val skuType: String) {

    class Builder {
        private var skusList = emptyList<String>()
        private var skuType = BillingClient.SkuType.INAPP
        fun setSkusList(skusList: List<String>) = apply { this.skusList = skusList }
        fun setType(type: String) = apply { skuType = type }
        fun build() = SkuDetailsParams(skusList, skuType)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

class BillingFlowParams private constructor(val sku: String, val skuType: String) {

    class Builder {
        private var sku = ""
        private var skuType = BillingClient.SkuType.INAPP
        fun setSku(sku: String) = apply { this.sku = sku }
        fun setType(type: String) = apply { skuType = type }
        fun build() = BillingFlowParams(sku, skuType)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

fun interface PurchasesUpdatedListener {
    fun onPurchasesUpdated(responseCode: Int, purchases: MutableList<Purchase>?)
}

interface BillingClientStateListener {
    fun onBillingSetupFinished(billingResponseCode: Int)
    fun onBillingServiceDisconnected()
}

fun interface SkuDetailsResponseListener {
    fun onSkuDetailsResponse(responseCode: Int, skuDetailsList: MutableList<SkuDetails>?)
}

fun interface ConsumeResponseListener {
    fun onConsumeResponse(responseCode: Int, purchaseToken: String)
}

fun interface PurchaseHistoryResponseListener {
    fun onPurchaseHistoryResponse(responseCode: Int, purchasesList: MutableList<Purchase>?)
}
