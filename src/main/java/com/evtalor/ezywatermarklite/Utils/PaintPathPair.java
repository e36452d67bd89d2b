package com.evtalor.ezywatermarklite.Utils;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * One stroke of the autograph pad: a path with the paint it is drawn with. The path is kept by
 * reference, so a path that is still being extended draws its latest shape.
 */
public class PaintPathPair {
    private final Path path;
    private final Paint paint;

    public PaintPathPair(Path path, Paint paint) {
        this.path = path;
        this.paint = paint;
    }

    public void draw(Canvas canvas) {
        canvas.drawPath(path, paint);
    }
}
