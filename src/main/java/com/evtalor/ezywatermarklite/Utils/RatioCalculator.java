package com.evtalor.ezywatermarklite.Utils;

import android.util.SizeF;

/**
 * Scales a size to fit inside a bounding size while keeping its aspect ratio.
 */
public class RatioCalculator {

    private final float calculatedWidth, calculatedHeight;
    private final SizeF actualSize, desiredSize;

    /**
     * @param actualSize  : The actual size of the view which is passed for scaling
     * @param desiredSize : The allowable size (i.e desired size)
     */
    public RatioCalculator(SizeF actualSize, SizeF desiredSize) {
        this.actualSize = actualSize;
        this.desiredSize = desiredSize;

        // actual Aspect ratio
        float dAspectRatio = actualSize.getWidth() / actualSize.getHeight();
        // desired Aspect ratio
        float dRequiredAspectRatio = desiredSize.getWidth() / desiredSize.getHeight();

        // fit the desired width and scale the height to retain the aspect ratio
        if (dAspectRatio > dRequiredAspectRatio) {
            // Example: 1920x1080 (ratio 1.78) into 400x400 (ratio 1.0) is wider, giving 400 x 225.
            this.calculatedWidth = desiredSize.getWidth();
            this.calculatedHeight = desiredSize.getWidth() / dAspectRatio;
        }
        // fit the desired height and scale the width to retain the aspect ratio
        else if (dAspectRatio < dRequiredAspectRatio) {
            // Example: 1080x1920 (ratio 0.5625) into 400x400 is taller, giving 225 x 400.
            this.calculatedHeight = desiredSize.getHeight();
            this.calculatedWidth = desiredSize.getHeight() * dAspectRatio;
        } else {
            // Reached on exactly equal float ratios, or when a ratio is NaN. The result then is
            // the desired size itself.
            this.calculatedWidth = desiredSize.getWidth();
            this.calculatedHeight = desiredSize.getHeight();
        }
    }

    /**
     * @return The actual size of the view which is passed for scaling
     */
    public SizeF getActualSize() {
        return actualSize;
    }

    /**
     * @return The allowable size (i.e desired size)
     */
    public SizeF getDesiredSize() {
        return desiredSize;
    }

    /**
     * Size calculated to fit the actualSize inside the desiredSize and
     * retain the aspect ratio correctly
     * @return calculatedSize
     */
    public SizeF getCalculatedSize(){
        // A new SizeF is built on each call from the values fixed in the constructor.
        return new SizeF(calculatedWidth,calculatedHeight);
    }

}
