/*
 * Base wrapper that copies id, title and price from a SkuDetails at construction.
 */
package com.evtalor.iab

import com.android.billingclient.api.SkuDetails

abstract class SkuItem(
    val skuDetails: SkuDetails
) {
    val sku: String = skuDetails.sku
    val title: String = skuDetails.title
    val price: String = skuDetails.price
}
