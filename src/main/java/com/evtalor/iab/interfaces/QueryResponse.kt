/*
 * Callback for a product query: typed items, or a response code on failure.
 */
package com.evtalor.iab.interfaces

import com.evtalor.iab.SkuItem

interface QueryResponse<T : SkuItem> {
    fun ok(skuItems: List<T>)
    fun error(responseCode: Int)
}
