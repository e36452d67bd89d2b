package com.evtalor.ezywatermarklite.Utils;

/**
 * Request codes named by screen. The sticker picker reuses AppConstants' code for a watermark
 * taken from the stickers.
 */
public interface IntentConstants {
    int INTENT_STICKER_PICTURES = AppConstants.REQUEST_CODE_WATERMARK_FROM_STICKERS;
}
