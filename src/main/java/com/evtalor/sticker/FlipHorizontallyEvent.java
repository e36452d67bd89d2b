/*
 * Flip event that reports direction code 1 to its AbstractFlipEvent base.
 */
package com.evtalor.sticker;

public class FlipHorizontallyEvent extends AbstractFlipEvent {

    @Override
    protected int getFlipDirection() {
        return 1;
    }

}
