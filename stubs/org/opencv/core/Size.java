// Stand-in for OpenCV's org.opencv.core.Size: a width and a height.
package org.opencv.core;

public class Size {

    public double width, height;

    public Size(double width, double height) {
        this.width = width;
        this.height = height;
    }

    public Size() {
        this(0, 0);
    }

    @Override
    public String toString() {
        return (int) width + "x" + (int) height;
    }
}
