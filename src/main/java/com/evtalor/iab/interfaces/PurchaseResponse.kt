/*
 * Callbacks for a purchase result: success, error text, cancellation or existing ownership.
 */
package com.evtalor.iab.interfaces

import com.evtalor.iab.SkuItem

interface PurchaseResponse {
    fun ok(skuItem: SkuItem)
    fun error(error: String)
    fun userCancelled()
    fun isAlreadyOwned()
}
