/*
 * Serializable pair of integer width and height, for passing a size inside Serializable extras the
 * way WMRect carries a rectangle.
 */
package com.evtalor.ezywatermarklite.parcable;

import java.io.Serializable;

public class WMSize implements Serializable {
    public int width;
    public int height;

    public WMSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

}
