// Stand-in for OpenCV's org.opencv.core.MatOfInt: a column of ints (CV_32SC1), used for imwrite's parameters.
package org.opencv.core;

public class MatOfInt extends Mat {

    public MatOfInt(int... a) {
        super(a.length, 1, CvType.CV_32SC1);
        for (int i = 0; i < a.length; i++)
            put(i, 0, a[i]);
    }

    public int[] toArray() {
        int[] a = new int[rows()];
        for (int i = 0; i < a.length; i++)
            a[i] = (int) get(i, 0)[0];
        return a;
    }
}
