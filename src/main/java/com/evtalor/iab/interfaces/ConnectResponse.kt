/*
 * Callback contract for a billing connection attempt: ok delivers the one-time and subscription
 * items found, and the other methods each report a billing response code, an unsupported feature
 * or a lost or closed connection.
 */
package com.evtalor.iab.interfaces

import com.evtalor.iab.onetime.OneTimePurchaseItem
import com.evtalor.iab.subscription.SubscriptionItem

interface ConnectResponse {

    //region BillingClient.BillingResponse responses
    fun ok(oneTimePurchaseItems: List<OneTimePurchaseItem>,
           subscriptionItems: List<SubscriptionItem>)

    fun serviceUnavailable()
    fun billingUnavailable()
    fun itemUnavailable()
    fun developerError()
    fun error()
    //endregion

    //region BillingClient.FeatureType responses
    fun featureNotSupported()
    //endregion

    //region Custom responses
    fun serviceDisconnected()
    fun disconnected()
    //endregion
}
