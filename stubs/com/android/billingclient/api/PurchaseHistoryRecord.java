// Stand-in for the Google Play Billing Library: one past purchase, kept even after it was consumed.
package com.android.billingclient.api;

public final class PurchaseHistoryRecord {

    private final String sku;
    private final String purchaseToken;
    private final long purchaseTime;

    PurchaseHistoryRecord(Purchase purchase) {
        this.sku = purchase.sku;
        this.purchaseToken = purchase.getPurchaseToken();
        this.purchaseTime = purchase.getPurchaseTime();
    }

    @Override
    public String toString() {
        return "PurchaseHistoryRecord: " + sku + " token " + purchaseToken + " at " + purchaseTime;
    }
}
