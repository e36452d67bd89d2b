/*
 * Enumerates the one-time purchase product ids, each with a consumable flag, and offers the
 * lookups that OneTimePurchaseItem relies on: all ids in declaration order, and the flag for one
 * id.
 */
package com.evtalor.iab.enums

enum class OneTimePurchaseSku(val sku: String, val isConsumable: Boolean) {

    FontsPurchase("com.evtalor.ezywatermarklite.purchasefont.test", false),
    DisableAds("com.evtalor.ezywatermarklite.disableads.test", false),
    RemoveLogo("com.evtalor.ezywatermark.removelogo", false),
    BatchWatermark("com.evtalor.ezywatermark.purchasebatch", false);

    companion object {
        fun getMutableListOfSkus(): List<String> {
            val mutableList: MutableList<String> = mutableListOf()
            for (skuItem in OneTimePurchaseSku.values()) {
                mutableList.add(skuItem.sku)
            }
            return mutableList
        }

        /**
         * Linear scan by id; an id not in the enum throws a plain Exception, so building a
         * OneTimePurchaseItem for an unknown id fails.
         */
        fun getConsumableFromSku(sku: String): Boolean {
            for (skuItem in OneTimePurchaseSku.values()) {
                if (skuItem.sku == sku) {
                    return skuItem.isConsumable
                }
            }
            throw Exception("How did you manage to screw up this simple function?")
        }
    }
}
