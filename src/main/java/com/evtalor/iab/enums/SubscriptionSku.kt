/*
 * Lists the subscription product ids; getMutableListOfSkus returns them in declaration order,
 * currently a single entry, typed as a read-only List.
 */
package com.evtalor.iab.enums

enum class SubscriptionSku(val sku: String) {

    YearlySubscription("com.keydates.proyearlysubscriber");

    companion object {
        fun getMutableListOfSkus(): List<String> {
            val mutableList: MutableList<String> = mutableListOf()
            for (skuItem in SubscriptionSku.values()) {
                mutableList.add(skuItem.sku)
            }
            return mutableList
        }
    }
}
