/*
 * Wraps SkuDetails for a one-time product, taking its consumable flag and enum entry from the id;
 * purchasedItem stays null until set.
 */
package com.evtalor.iab.onetime

import com.android.billingclient.api.SkuDetails
import com.evtalor.iab.SkuItem
import com.evtalor.iab.enums.OneTimePurchaseSku

class OneTimePurchaseItem(skuDetails: SkuDetails) : SkuItem(skuDetails) {

    var purchasedItem: PurchasedItem? = null
    val isConsumable = OneTimePurchaseSku.getConsumableFromSku(sku)

    val oneTimePurchaseSku: OneTimePurchaseSku
        get() = OneTimePurchaseSku.values().first {
            it.sku == this.sku
        }
}
