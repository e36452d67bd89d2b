package com.evtalor.ezywatermarklite.parcable;

import android.graphics.RectF;

import java.io.Serializable;

/**
 * Serializable copy of a RectF's edges, so rectangles can travel inside Serializable extras.
 */
public class WMRect implements Serializable {
    public float left;
    public float top;
    public float right;
    public float bottom;

    public WMRect() {
    }

    public WMRect(RectF objRect) {
        this.left = objRect.left;
        this.top = objRect.top;
        this.right = objRect.right;
        this.bottom = objRect.bottom;
    }

}
