// Stand-in for OpenCV's org.opencv.core.CvException: the error the pure-Java replacement throws where OpenCV fails an assertion.
package org.opencv.core;

public class CvException extends RuntimeException {

    public CvException(String msg) {
        super(msg);
    }
}
