/*
 * Single callback through which an implementer starts the fonts purchase flow.
 */
package com.evtalor.ezywatermarklite.interfaces;

public interface InterfaceForFontPurchase {
    void startFontsPurchaseProcess();
}
