/*
 * Holds a point as two int fields so it can be serialized; it is built from a PointF, a Point or
 * raw coordinates.
 */
package com.evtalor.ezywatermarklite.parcable;

import android.graphics.Point;
import android.graphics.PointF;

import java.io.Serializable;

public class WMPoint implements Serializable {
    public int x;
    public int y;

    public WMPoint(PointF objPoint) {
        // The cast truncates toward zero: 12.7 becomes 12, and -3.9 becomes -3.
        this.x = (int) objPoint.x;
        this.y = (int) objPoint.y;
    }

    public WMPoint(Point objPoint) {
        this.x = objPoint.x;
        this.y = objPoint.y;
    }

    public WMPoint(int x, int y) {
        this.x = x;
        this.y = y;
    }

}
