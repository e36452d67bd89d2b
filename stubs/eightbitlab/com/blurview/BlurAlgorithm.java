// Stand-in for the BlurView library (Dimezis): blurs a bitmap.
package eightbitlab.com.blurview;

import android.graphics.Bitmap;

public interface BlurAlgorithm {
    /** Returns a blurred copy of the bitmap; radius is in pixels of the bitmap. */
    Bitmap blur(Bitmap bitmap, float blurRadius);
}
