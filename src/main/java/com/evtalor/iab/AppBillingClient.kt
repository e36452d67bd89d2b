/*
 * Wraps the Play Billing BillingClient so the app can connect, list its one-time and subscription
 * products along with any owned purchases, launch purchases and consume consumable items.
 * connect() builds the client and its purchase listener and starts the connection. On setup it
 * runs queryPurchases and then querySubscriptions, acknowledges the purchases it finds, and
 * reports through ConnectResponse. purchaseSkuItem stores the launched item in
 * lastItemRequestedForPurchase, which the purchase listener later matches to fill in the item and
 * report through PurchaseResponse. connect() must run first because billingClient is lateinit, and
 * consumeBeforePurchasingIfNecessary reuses queryPurchases narrowed to one sku.
 */
package com.evtalor.iab

import android.content.Context
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchaseHistoryRecord
import com.android.billingclient.api.SkuDetailsParams
import com.evtalor.ezywatermarklite.newdesign.BaseActivity
import com.evtalor.ezywatermarklite.newdesign.CommonClass.Logger
import com.evtalor.iab.enums.OneTimePurchaseSku
import com.evtalor.iab.enums.SubscriptionSku
import com.evtalor.iab.interfaces.ConnectResponse
import com.evtalor.iab.interfaces.PurchaseResponse
import com.evtalor.iab.interfaces.QueryResponse
import com.evtalor.iab.onetime.OneTimePurchaseItem
import com.evtalor.iab.onetime.PurchasedItem
import com.evtalor.iab.subscription.SubscribedItem
import com.evtalor.iab.subscription.SubscriptionItem

class AppBillingClient {
    /**
     * Assigned only in connect(), and each call replaces it with a new client; any method used
     * before connect() throws UninitializedPropertyAccessException.
     */
    private lateinit var billingClient: BillingClient
    /**
     * Shared state between purchaseSkuItem, which sets it only when the billing flow launches with
     * OK, and the purchase listener, which reads it and clears it after reporting a match; only
     * one pending item is tracked, so a second launch overwrites the first.
     */
    private var lastItemRequestedForPurchase: SkuItem? = null

    /**
     * skuToGet is passed to both queries to narrow which products come back; with no filter every
     * configured product is returned, owned or not.
     */
    fun connect(
        context: Context,
        skuToGet: String? = null,
        connectResponse: ConnectResponse,
        purchaseResponse: PurchaseResponse
    ) {
        // This listener gets the outcome of each launched purchase flow, not of the queries below.
        billingClient = BillingClient
            .newBuilder(context)
            .setListener { billingResult, purchases ->
                when (billingResult.responseCode) {
                    BillingClient.BillingResponseCode.OK -> {
                        for (purchase in purchases!!) {
                            // Only PURCHASED purchases are handled; pending ones are skipped, so
                            // they are neither acknowledged nor reported here.
                            if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED)
                                continue

                            // Acknowledgement is fire-and-forget: the result callback is empty, so
                            // a failed acknowledge is not reported to anyone.
                            if (!purchase.isAcknowledged)
                                billingClient.acknowledgePurchase(
                                    AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
                                ) {

                                }

                            // Only the purchase's first sku is compared; e.g. a purchase for "a"
                            // while the launched item's sku is "b" is acknowledged but not
                            // reported.
                            if (purchase.skus[0] == lastItemRequestedForPurchase!!.sku) {
                                // The item's type decides which holder gets the new record: a
                                // one-time item gets a PurchasedItem, anything else a
                                // SubscribedItem.
                                if (lastItemRequestedForPurchase is OneTimePurchaseItem)
                                    (lastItemRequestedForPurchase as OneTimePurchaseItem).purchasedItem =
                                        PurchasedItem(purchase, purchase.skus[0], purchase.purchaseTime, purchase.purchaseToken)
                                else
                                    (lastItemRequestedForPurchase as SubscriptionItem).subscribedItem =
                                        SubscribedItem(purchase, purchase.skus[0], purchase.purchaseTime, purchase.purchaseToken)

                                // Clearing the field and breaking means one matching purchase is
                                // reported per launch, and later callbacks cannot match the same
                                // item again.
                                purchaseResponse.ok(lastItemRequestedForPurchase!!)
                                lastItemRequestedForPurchase = null
                                break
                            }
                        }
                    }

                    // USER_CANCELED and ITEM_ALREADY_OWNED leave lastItemRequestedForPurchase set;
                    // any other code falls into the empty else, so the caller gets no callback.
                    BillingClient.BillingResponseCode.USER_CANCELED -> {
                        purchaseResponse.userCancelled()
                    }

                    BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                        purchaseResponse.isAlreadyOwned()
                    }

                    else -> {

                    }
                }
            }
            .enablePendingPurchases()
            .build()

        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingServiceDisconnected() {
                // Only the caller is told; no reconnect is attempted here.
                connectResponse.disconnected()
            }

            // The setup result code is not checked; the queries run regardless, and a failed setup
            // surfaces as their error code.
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                // Subscriptions are fetched only after the one-time query succeeds, so the caller
                // gets ok() once with both lists, or the mapped callback for the first failing
                // code.
                queryPurchases(skuToGet, object : QueryResponse<OneTimePurchaseItem> {
                    override fun ok(oneTimePurchaseItems: List<OneTimePurchaseItem>) {
                        querySubscriptions(skuToGet, object : QueryResponse<SubscriptionItem> {
                            override fun ok(subscriptionItems: List<SubscriptionItem>) {
                                for (oneTimePurchaseItem in oneTimePurchaseItems) {
                                    // continue inside the builder argument skips items with no
                                    // purchase record; every owned item is sent for
                                    // acknowledgement again, already acknowledged or not, and
                                    // results are ignored.
                                    billingClient.acknowledgePurchase(
                                        AcknowledgePurchaseParams.newBuilder().setPurchaseToken(
                                            oneTimePurchaseItem.purchasedItem?.purchaseToken ?: continue
                                        ).build()
                                    ) { }
                                }

                                for (subscriptionItem in subscriptionItems) {
                                    billingClient.acknowledgePurchase(
                                        AcknowledgePurchaseParams.newBuilder().setPurchaseToken(
                                            subscriptionItem.subscribedItem?.getPurchaseToken() ?: continue
                                        ).build()
                                    ) { }
                                }

                                // Called right after the acknowledgements are queued, not after
                                // they complete.
                                connectResponse.ok(oneTimePurchaseItems, subscriptionItems)
                            }

                            override fun error(responseCode: Int) {
                                log(responseCode)

                                // Codes not listed, such as SERVICE_TIMEOUT or USER_CANCELED, are
                                // only logged and produce no ConnectResponse callback.
                                when (responseCode) {
                                    BillingClient.BillingResponseCode.SERVICE_DISCONNECTED -> {
                                        connectResponse.serviceDisconnected()
                                    }

                                    BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE -> {
                                        connectResponse.serviceUnavailable()
                                    }

                                    BillingClient.BillingResponseCode.BILLING_UNAVAILABLE -> {
                                        connectResponse.billingUnavailable()
                                    }

                                    BillingClient.BillingResponseCode.ITEM_UNAVAILABLE -> {
                                        connectResponse.itemUnavailable()
                                    }

                                    BillingClient.BillingResponseCode.DEVELOPER_ERROR -> {
                                        connectResponse.developerError()
                                    }

                                    BillingClient.BillingResponseCode.ERROR -> {
                                        connectResponse.error()
                                    }

                                    BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED -> {
                                        connectResponse.featureNotSupported()
                                    }
                                }
                            }
                        })
                    }

                    override fun error(responseCode: Int) {
                        log(responseCode)

                        // Same mapping as the subscription error handler, applied when the
                        // one-time product query fails.
                        when (responseCode) {
                            BillingClient.BillingResponseCode.SERVICE_DISCONNECTED -> {
                                connectResponse.serviceDisconnected()
                            }

                            BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE -> {
                                connectResponse.serviceUnavailable()
                            }

                            BillingClient.BillingResponseCode.BILLING_UNAVAILABLE -> {
                                connectResponse.billingUnavailable()
                            }

                            BillingClient.BillingResponseCode.ITEM_UNAVAILABLE -> {
                                connectResponse.itemUnavailable()
                            }

                            BillingClient.BillingResponseCode.DEVELOPER_ERROR -> {
                                connectResponse.developerError()
                            }

                            BillingClient.BillingResponseCode.ERROR -> {
                                connectResponse.error()
                            }

                            BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED -> {
                                connectResponse.featureNotSupported()
                            }
                        }
                    }
                })
            }
        })
    }

    fun endConnection() {
        billingClient.endConnection()
    }

    /**
     * Returns one OneTimePurchaseItem per product returned for OneTimePurchaseSku's list, with a
     * PurchasedItem attached when a PURCHASED purchase for it exists. Example with products A and
     * B, a purchase for A, and sku "B": A matches a purchase but fails the filter, then is dropped
     * by the check below; B has no purchase and is added bare, giving [B]. With a blank sku the
     * result is [A with purchase, B without].
     */
    private fun queryPurchases(sku: String?, response: QueryResponse<OneTimePurchaseItem>) {
        billingClient.querySkuDetailsAsync(
            SkuDetailsParams
                .newBuilder()
                .setSkusList(OneTimePurchaseSku.getMutableListOfSkus())
                .setType(BillingClient.SkuType.INAPP)
                .build()
        ) { billingResultOfList, skuDetailsList ->
            if (billingResultOfList.responseCode != BillingClient.BillingResponseCode.OK) {
                response.error(billingResultOfList.responseCode)
                return@querySkuDetailsAsync
            }

            val skuPurchaseItems = ArrayList<OneTimePurchaseItem>()

            // The history records are discarded; this call only gates the step on its result code
            // before the purchase lookup.
            billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP) { billingResult: BillingResult, _: List<PurchaseHistoryRecord>? ->
                if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
                    response.error(billingResult.responseCode)
                    return@queryPurchaseHistoryAsync
                }

                // Synchronous call returning the purchases the client currently holds for in-app
                // items.
                val result = billingClient.queryPurchases(BillingClient.SkuType.INAPP)
                for (skuDetails in skuDetailsList!!) {
                    var noCorrespondingPurchase = true
                    for (purchase in result.purchasesList!!) {
                        // Matches on the purchase's first sku only; a product can pick up at most
                        // one purchase because of the break.
                        if (skuDetails.sku == purchase.skus[0] && purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                            if (sku.isNullOrEmptyOrBlank() || (skuDetails.sku == sku && purchase.skus[0] == sku)) {
                                val skuItem = OneTimePurchaseItem(skuDetails)
                                val purchasedItem = PurchasedItem(purchase)
                                skuItem.purchasedItem = purchasedItem
                                skuPurchaseItems.add(skuItem)
                                noCorrespondingPurchase = false
                                break
                            }
                        }
                    }

                    // When filtering, a product other than the requested sku is never added, owned
                    // or not.
                    if (!sku.isNullOrEmptyOrBlank() && skuDetails.sku != sku) {
                        noCorrespondingPurchase = false
                    }

                    // Products with no owned purchase are still listed, so the caller can offer
                    // them for sale.
                    if (noCorrespondingPurchase) {
                        val skuItem = OneTimePurchaseItem(skuDetails)
                        skuPurchaseItems.add(skuItem)
                    }
                }

                response.ok(skuPurchaseItems)
            }
        }
    }

    /**
     * Same matching as queryPurchases but without the history step, and here only null disables
     * the sku filter.
     */
    private fun querySubscriptions(sku: String?, response: QueryResponse<SubscriptionItem>) {
        billingClient.querySkuDetailsAsync(
            SkuDetailsParams
                .newBuilder()
                .setSkusList(SubscriptionSku.getMutableListOfSkus())
                .setType(BillingClient.SkuType.SUBS)
                .build()
        ) { billingResultOfList, skuDetailsList ->
            if (billingResultOfList.responseCode != BillingClient.BillingResponseCode.OK) {
                response.error(billingResultOfList.responseCode)
                return@querySkuDetailsAsync
            }

            // Synchronous call returning the subscription purchases the client currently holds.
            val result = billingClient.queryPurchases(BillingClient.SkuType.SUBS)

            val skuPurchaseItems = ArrayList<SubscriptionItem>()
            for (skuDetails in skuDetailsList!!) {
                var noCorrespondingPurchase = true
                for (purchase in result.purchasesList!!) {
                    if (skuDetails.sku == purchase.skus[0] && purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                        if (sku == null || (skuDetails.sku == sku && purchase.skus[0] == sku)) {
                            val skuItem = SubscriptionItem(skuDetails)
                            val previousSubscribed = SubscribedItem(purchase)
                            skuItem.subscribedItem = previousSubscribed
                            skuPurchaseItems.add(skuItem)
                            noCorrespondingPurchase = false
                            break
                        }
                    }
                }

                if (sku != null && skuDetails.sku != sku) {
                    noCorrespondingPurchase = false
                }

                if (noCorrespondingPurchase) {
                    val skuItem = SubscriptionItem(skuDetails)
                    skuPurchaseItems.add(skuItem)
                }
            }

            response.ok(skuPurchaseItems)
        }
    }

    /**
     * Lets an owned consumable be bought again. A non-consumable item succeeds at once unless
     * forceConsume is set; otherwise its purchase is looked up by sku and consumed if present.
     */
    fun consumeBeforePurchasingIfNecessary(
        oneTimePurchaseItem: OneTimePurchaseItem,
        forceConsume: Boolean = false,
        consumeListener: OnConsumeListener
    ) {
        if (!forceConsume && !oneTimePurchaseItem.isConsumable) {
            consumeListener.onSuccessfullyConsumed()
            return
        }

        queryPurchases(oneTimePurchaseItem.sku, object : QueryResponse<OneTimePurchaseItem> {
            override fun error(responseCode: Int) {
                // Only a timeout gets its own message; every other query failure reports the
                // generic one.
                consumeListener.onConsumeError(if (responseCode == BillingClient.BillingResponseCode.SERVICE_TIMEOUT) "Timed out, please try again" else "Unknown error, please try again")
            }

            override fun ok(skuItems: List<OneTimePurchaseItem>) {
                // The list is filtered to this item's sku; no purchase record means nothing to
                // consume, which counts as success.
                if (skuItems[0].purchasedItem == null) {
                    consumeListener.onSuccessfullyConsumed()
                    return
                }

                consumeSkuItem(skuItems[0], object : OnConsumeListener {
                    override fun onSuccessfullyConsumed() {
                        consumeListener.onSuccessfullyConsumed()
                    }

                    override fun onConsumeError(errorMessage: String) {
                        consumeListener.onConsumeError(errorMessage)
                    }
                })
            }
        })
    }

    /**
     * Returns whether the flow launched; true does not mean the purchase finished, as that result
     * arrives later through the listener set in connect().
     */
    fun purchaseSkuItem(baseActivity: BaseActivity, skuItem: SkuItem): Boolean {
        // isReady is false before the connection finishes and after endConnection(), so the
        // exception also covers those states.
        if (!billingClient.isReady)
            throw RuntimeException("Call connect() before calling purchaseSkuItem()")

        val billingResult = billingClient.launchBillingFlow(baseActivity, BillingFlowParams.newBuilder().setSkuDetails(skuItem.skuDetails).build())
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            lastItemRequestedForPurchase = skuItem
        }
        return billingResult.responseCode == BillingClient.BillingResponseCode.OK
    }

    private fun consumeSkuItem(oneTimePurchaseItem: OneTimePurchaseItem, listener: OnConsumeListener) {
        // Requires purchasedItem to be non-null; the only caller passes an item already checked
        // for a purchase record.
        val consumeParams = ConsumeParams.newBuilder().setPurchaseToken(oneTimePurchaseItem.purchasedItem!!.purchaseToken).build()

        // Consuming clears ownership on the store side, which is what allows the same sku to be
        // purchased again.
        billingClient.consumeAsync(consumeParams) { billingResult, _ ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                listener.onSuccessfullyConsumed()
            } else {
                listener.onConsumeError(if (billingResult.responseCode == BillingClient.BillingResponseCode.SERVICE_TIMEOUT) "Timed out, please try again" else "Unknown error, please try again")
            }
        }
    }

    private fun log(responseCode: Int) {
        // Known codes map to their constant names, any other code to its number, e.g. an unlisted
        // code 12 logs "12".
        val r = when (responseCode) {
            BillingClient.BillingResponseCode.BILLING_UNAVAILABLE -> "BILLING_UNAVAILABLE"
            BillingClient.BillingResponseCode.DEVELOPER_ERROR -> "DEVELOPER_ERROR"
            BillingClient.BillingResponseCode.ERROR -> "ERROR"
            BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED -> "FEATURE_NOT_SUPPORTED"
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> "ITEM_ALREADY_OWNED"
            BillingClient.BillingResponseCode.ITEM_NOT_OWNED -> "ITEM_NOT_OWNED"
            BillingClient.BillingResponseCode.ITEM_UNAVAILABLE -> "ITEM_UNAVAILABLE"
            BillingClient.BillingResponseCode.SERVICE_DISCONNECTED -> "SERVICE_DISCONNECTED"
            BillingClient.BillingResponseCode.SERVICE_TIMEOUT -> "SERVICE_TIMEOUT"
            BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE -> "SERVICE_UNAVAILABLE"
            BillingClient.BillingResponseCode.USER_CANCELED -> "USER_CANCELED"
            else -> responseCode.toString()
        }

        // Every response, including USER_CANCELED, is logged at error level.
        Logger.errorLog("In-app billing response: $r")
    }

    /**
     * Outcome of a consume request; each request ends in exactly one of these calls, with a
     * user-facing message on failure.
     */
    interface OnConsumeListener {
        fun onSuccessfullyConsumed()

        fun onConsumeError(errorMessage: String)
    }
}
