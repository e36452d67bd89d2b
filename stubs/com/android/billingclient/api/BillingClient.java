// Stand-in for the Google Play Billing Library: a local store that answers unpaid. It connects at once, describes every SKU asked for, owns nothing, and every purchase flow ends USER_CANCELED. Only tests may change that, through the two ...ForTesting hooks.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BillingClient {

    private static final String TAG = "BillingClient";

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";

        private SkuType() {
        }
    }

    public static final class BillingResponseCode {
        public static final int SERVICE_TIMEOUT = -3;
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;

        private BillingResponseCode() {
        }
    }

    // The local store, shared by every client in the process like the one Play account of a device.
    private static final Map<String, Purchase> owned = new LinkedHashMap<>(); // by purchase token
    private static final List<Purchase> history = new ArrayList<>();
    private static boolean paymentsAccepted = false;

    /**
     * For tests only: the account owns exactly these SKUs of the given type (acknowledged purchases
     * made earlier). No SKUs clears that type. The store keeps this until it is set again.
     */
    public static synchronized void setOwnedSkusForTesting(String skuType, String... skus) {
        owned.values().removeIf(p -> p.type.equals(skuType));
        history.removeIf(p -> p.type.equals(skuType));
        long time = System.currentTimeMillis();
        for (String sku : skus) {
            Purchase purchase = new Purchase(sku, skuType, newToken(), time, true);
            owned.put(purchase.getPurchaseToken(), purchase);
            history.add(purchase);
        }
    }

    /**
     * For tests only: true makes a purchase flow for a SKU not yet owned complete OK with a new,
     * unacknowledged Purchase; false (the default) makes it end USER_CANCELED.
     */
    public static synchronized void setPaymentsAcceptedForTesting(boolean accepted) {
        paymentsAccepted = accepted;
    }

    private static String newToken() {
        return "local-" + UUID.randomUUID();
    }

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean ready;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;
        private boolean pendingPurchasesEnabled;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            pendingPurchasesEnabled = true;
            return this;
        }

        public BillingClient build() {
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            if (!pendingPurchasesEnabled) {
                throw new IllegalArgumentException("Support for pending purchases must be enabled.");
            }
            return new BillingClient(listener);
        }
    }

    private static BillingResult result(int responseCode, String debugMessage) {
        return new BillingResult(responseCode, debugMessage);
    }

    private static BillingResult disconnected() {
        return result(BillingResponseCode.SERVICE_DISCONNECTED, "Call startConnection first");
    }

    /** The local store needs no service: the client is ready at once and the listener hears OK on the main thread. */
    public void startConnection(BillingClientStateListener listener) {
        ready = true;
        mainHandler.post(() -> listener.onBillingSetupFinished(result(BillingResponseCode.OK, "Connected to the local store")));
    }

    public void endConnection() {
        ready = false;
    }

    public boolean isReady() {
        return ready;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        if (!ready) {
            mainHandler.post(() -> listener.onSkuDetailsResponse(disconnected(), null));
            return;
        }
        if (params.skuType == null) {
            mainHandler.post(() -> listener.onSkuDetailsResponse(result(BillingResponseCode.DEVELOPER_ERROR, "SKU type must be set"), null));
            return;
        }
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.skusList) {
            details.add(new SkuDetails(sku, params.skuType));
        }
        mainHandler.post(() -> listener.onSkuDetailsResponse(result(BillingResponseCode.OK, ""), details));
    }

    public void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener listener) {
        if (!ready) {
            mainHandler.post(() -> listener.onPurchaseHistoryResponse(disconnected(), null));
            return;
        }
        List<PurchaseHistoryRecord> records = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (Purchase purchase : history) {
                if (purchase.type.equals(skuType)) {
                    records.add(new PurchaseHistoryRecord(purchase));
                }
            }
        }
        mainHandler.post(() -> listener.onPurchaseHistoryResponse(result(BillingResponseCode.OK, ""), records));
    }

    /** The SKUs of this type the account owns now (consumed ones are gone). */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!ready) {
            return new Purchase.PurchasesResult(disconnected(), null);
        }
        List<Purchase> purchases = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (Purchase purchase : owned.values()) {
                if (purchase.type.equals(skuType)) {
                    purchases.add(purchase);
                }
            }
        }
        return new Purchase.PurchasesResult(result(BillingResponseCode.OK, ""), purchases);
    }

    /**
     * Returns OK once the flow has started; how it ended reaches the PurchasesUpdatedListener on the
     * main thread: ITEM_ALREADY_OWNED for an owned SKU, USER_CANCELED while payments are not
     * accepted (always, outside tests), else OK with the new purchase.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return disconnected();
        }
        if (params.skuDetails == null) {
            return result(BillingResponseCode.DEVELOPER_ERROR, "SKU details must be set");
        }
        String sku = params.skuDetails.getSku();
        String type = params.skuDetails.getType();
        final BillingResult outcome;
        final List<Purchase> purchases;
        synchronized (BillingClient.class) {
            boolean alreadyOwned = false;
            for (Purchase purchase : owned.values()) {
                alreadyOwned |= purchase.sku.equals(sku) && purchase.type.equals(type);
            }
            if (alreadyOwned) {
                outcome = result(BillingResponseCode.ITEM_ALREADY_OWNED, "Item is already owned");
                purchases = null;
            } else if (!paymentsAccepted) {
                outcome = result(BillingResponseCode.USER_CANCELED, "No payment was made");
                purchases = null;
            } else {
                Purchase purchase = new Purchase(sku, type, newToken(), System.currentTimeMillis(), false);
                owned.put(purchase.getPurchaseToken(), purchase);
                history.add(purchase);
                outcome = result(BillingResponseCode.OK, "");
                purchases = Collections.singletonList(purchase);
            }
        }
        Log.i(TAG, "Purchase flow for " + sku + ": " + outcome);
        mainHandler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(outcome, purchases));
        return result(BillingResponseCode.OK, "");
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        final BillingResult outcome;
        if (!ready) {
            outcome = disconnected();
        } else {
            synchronized (BillingClient.class) {
                Purchase purchase = owned.get(params.purchaseToken);
                if (purchase == null) {
                    outcome = result(BillingResponseCode.ITEM_NOT_OWNED, "No purchase with this token");
                } else {
                    owned.put(params.purchaseToken, purchase.acknowledged());
                    outcome = result(BillingResponseCode.OK, "");
                }
            }
        }
        mainHandler.post(() -> listener.onAcknowledgePurchaseResponse(outcome));
    }

    /** Consuming removes the purchase, so its SKU can be bought again. */
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        final BillingResult outcome;
        if (!ready) {
            outcome = disconnected();
        } else {
            synchronized (BillingClient.class) {
                outcome = owned.remove(params.purchaseToken) != null
                        ? result(BillingResponseCode.OK, "")
                        : result(BillingResponseCode.ITEM_NOT_OWNED, "No purchase with this token");
            }
        }
        mainHandler.post(() -> listener.onConsumeResponse(outcome, params.purchaseToken));
    }
}
