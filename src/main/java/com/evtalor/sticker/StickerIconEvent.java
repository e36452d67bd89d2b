/*
 * Contract for sticker icon handlers, with one method each for touch down, move and up, each given
 * the StickerView.
 */
package com.evtalor.sticker;

import android.view.MotionEvent;

public interface StickerIconEvent {
    void onActionDown(StickerView stickerView, MotionEvent event);

    void onActionMove(StickerView stickerView, MotionEvent event);

    void onActionUp(StickerView stickerView, MotionEvent event);
}
