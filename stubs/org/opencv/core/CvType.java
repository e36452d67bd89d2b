// Stand-in for OpenCV's org.opencv.core.CvType: the type codes (depth plus channel count) of the pure-Java Mat.
package org.opencv.core;

public final class CvType {

    public static final int CV_8U = 0, CV_32S = 4, CV_64F = 6;

    public static final int CV_8UC4 = CV_8UC(4), CV_32SC1 = makeType(CV_32S, 1), CV_64FC1 = makeType(CV_64F, 1);

    public static int makeType(int depth, int channels) {
        return (depth & 7) + ((channels - 1) << 3);
    }

    public static int CV_8UC(int ch) {
        return makeType(CV_8U, ch);
    }

    public static int channels(int type) {
        return (type >> 3) + 1;
    }

    public static int depth(int type) {
        return type & 7;
    }

    /** Bytes per element: channels times the bytes of the depth (1, 4 or 8). */
    public static int ELEM_SIZE(int type) {
        switch (depth(type)) {
            case CV_8U:
                return channels(type);
            case CV_32S:
                return 4 * channels(type);
            case CV_64F:
                return 8 * channels(type);
            default:
                throw new UnsupportedOperationException("Unsupported CvType value: " + type);
        }
    }
}
