/*
 * Pairs a Billing Library Purchase with its SKU, time and token; the one-argument constructor
 * reads these from the purchase, using skus[0], so an empty skus list throws.
 */
package com.evtalor.iab.subscription

import com.android.billingclient.api.Purchase

/**
 * Represents a purchase that has been activated
 */
class SubscribedItem (
        private val purchase: Purchase,
        private val sku: String,
        private val purchaseTime: Long,
        private val purchaseToken: String
) {
    /** constructor  */
    constructor(purchase: Purchase) : this(purchase,
            purchase.skus[0],
            purchase.purchaseTime,
            purchase.purchaseToken)

    /**
     * The other getters return the stored fields rather than reading them again from this
     * purchase.
     */
    fun getPurchase(): Purchase {
        return purchase
    }

    fun getPurchaseTime(): Long {
        return purchaseTime
    }

    fun getPurchaseToken(): String {
        return purchaseToken
    }

    fun getSku(): String {
        return sku
    }
}
