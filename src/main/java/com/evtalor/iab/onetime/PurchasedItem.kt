/*
 * Holds a purchase with its id, time and token; the secondary constructor takes the first listed
 * sku.
 */
package com.evtalor.iab.onetime

import com.android.billingclient.api.Purchase

class PurchasedItem(val purchase: Purchase,
                    val sku: String,
                    val purchaseTime: Long,
                    val purchaseToken: String) {
    constructor(purchase: Purchase) :
            this(purchase, purchase.skus[0], purchase.purchaseTime, purchase.purchaseToken)
}
