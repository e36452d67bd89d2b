package com.evtalor.sticker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The view a sticker icon acts on. Flip icons mirror its content.
 */
public class StickerView extends FrameLayout {

    private static final int FLIP_HORIZONTALLY = 1;
    private static final int FLIP_VERTICALLY = 1 << 1;

    public StickerView(Context context) {
        super(context);
    }

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * direction is a combination of FLIP_HORIZONTALLY and FLIP_VERTICALLY; 3 flips both ways.
     */
    public void flip(int direction) {
        if ((direction & FLIP_HORIZONTALLY) != 0) {
            setScaleX(-getScaleX());
        }
        if ((direction & FLIP_VERTICALLY) != 0) {
            setScaleY(-getScaleY());
        }
    }
}
