package com.evtalor.sticker;

import android.view.MotionEvent;

/**
 * A sticker icon that flips the sticker view when it is released. Subclasses give the direction:
 * 1 horizontal, 2 vertical, 3 both.
 */
public abstract class AbstractFlipEvent implements StickerIconEvent {

    /**
     * Pressing the icon does nothing by itself; the flip happens on release.
     */
    @Override
    public void onActionDown(StickerView stickerView, MotionEvent event) {
    }

    /**
     * Dragging over the icon does not flip.
     */
    @Override
    public void onActionMove(StickerView stickerView, MotionEvent event) {
    }

    @Override
    public void onActionUp(StickerView stickerView, MotionEvent event) {
        if (stickerView != null) {
            stickerView.flip(getFlipDirection());
        }
    }

    protected abstract int getFlipDirection();
}
