// Stand-in for the Google Play Billing Library: the store listing of one SKU. The local store has no listing text, so the title is the product id and every product has the same price.
package com.android.billingclient.api;

public final class SkuDetails {

    /** The one price text of the local store. */
    static final String LOCAL_PRICE = "$0.99";

    private final String sku;
    private final String type;

    SkuDetails(String sku, String type) {
        this.sku = sku;
        this.type = type;
    }

    public String getSku() {
        return sku;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return sku;
    }

    public String getDescription() {
        return (BillingClient.SkuType.SUBS.equals(type) ? "Subscription " : "In-app product ") + sku;
    }

    public String getPrice() {
        return LOCAL_PRICE;
    }

    /**
     * ISO 8601 period of a subscription, read from the product id ("year", "month", "week"; a month
     * otherwise). Empty for in-app products.
     */
    public String getSubscriptionPeriod() {
        if (!BillingClient.SkuType.SUBS.equals(type)) {
            return "";
        }
        String id = sku.toLowerCase(java.util.Locale.ROOT);
        if (id.contains("year")) {
            return "P1Y";
        }
        if (id.contains("week")) {
            return "P1W";
        }
        return "P1M";
    }

    @Override
    public String toString() {
        return "SkuDetails: " + type + " " + sku + " " + LOCAL_PRICE;
    }
}
