/*
 * Callbacks for the three choices PurchaseBatchDialog offers: watch a video, purchase, or decline.
 */
package com.evtalor.ezywatermarklite.dialog;

import java.util.EventListener;

public interface PurchaseBatchListener extends EventListener {
    void onWatchVideo();
    void onPurchase();
    void onNotNow();
}
