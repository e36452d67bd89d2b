/*
 * Flip event that reports direction code 3 to its AbstractFlipEvent base.
 */
package com.evtalor.sticker;

public class FlipBothDirectionsEvent extends AbstractFlipEvent {

    @Override
    protected int getFlipDirection() {
        return 3;
    }

}
