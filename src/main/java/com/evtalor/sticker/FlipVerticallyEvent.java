/*
 * Flip event that reports direction code 2 to its AbstractFlipEvent base.
 */
package com.evtalor.sticker;

public class FlipVerticallyEvent extends AbstractFlipEvent {

    @Override
    protected int getFlipDirection() {
        return 2;
    }

}
