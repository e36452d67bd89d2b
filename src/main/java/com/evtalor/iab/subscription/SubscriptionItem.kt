package com.evtalor.iab.subscription

import com.android.billingclient.api.SkuDetails
import com.evtalor.iab.SkuItem
import com.evtalor.iab.enums.SubscriptionSku

/**
 * <p>A class that represents an item for In-App Billing Subscription</p>
 *
 * Holds a <code>com.android.billingclient.api.SkuDetails</code>.
 *
 */
class SubscriptionItem(skuDetails: SkuDetails) : SkuItem(skuDetails) {
    var subscribedItem: SubscribedItem? = null

    val subscriptionSku: SubscriptionSku
        get() {
            // Throws NoSuchElementException when no SubscriptionSku entry has this sku.
            val item = SubscriptionSku.values().firstOrNull { it.sku == sku }

            if (item != null) {
                return item
            } else {
                throw NoSuchElementException("Array contains no element matching the predicate.")
            }
        }

    /**
     * Value in milliseconds of the subscriptionPeriod.
     *
     * A period of 1 month (30 days) or 1 year (365 days) is not exact, but a good approximation
     * to the correct value.
     *
     * PnYnMnD - n is an integer value, and Y, M, and D specify the units of the subscription period,
     * which can be year, month, or day, respectively.
     * PnW - n is an integer value, and W specifies the unit of the subscription period,
     * which is week.
     * Examples: P1Y means 1 year, P6M means 6 months, P3D means 3 days, P1W means 1 week.
     */
    val subscriptionPeriod: Long by lazy {
        val subscriptionPeriod = skuDetails.subscriptionPeriod

        // Assumes a single-digit count at index 1 and the unit letter at index 2, as in P6M or
        // P1Y.
        val block2: Char = subscriptionPeriod[1]
        val block3: Char = subscriptionPeriod[2]
        // A month counts as 30 days and a year as 365; any other unit letter throws.
        val intervalMillis = when (block3) {
            'D' -> 86400 * 1000L
            'W' -> 604800 * 1000L
            'M' -> 2592000 * 1000L
            'Y' -> 31536000 * 1000L
            else -> throw Exception("Characters 'D', 'W', 'M', 'Y' were expected but received $block3")
        }
        // P6M gives 6 * 2592000000 = 15552000000 ms.
        Character.getNumericValue(block2).toLong() * intervalMillis
    }
}
