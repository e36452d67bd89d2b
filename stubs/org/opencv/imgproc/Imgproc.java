// Stand-in for OpenCV's org.opencv.imgproc.Imgproc: colour swaps, area resize and affine warp done in pure Java on 8-bit Mats.
package org.opencv.imgproc;

import org.opencv.core.Core;
import org.opencv.core.CvException;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.core.Size;

public class Imgproc {

    public static final int INTER_AREA = 3;

    /**
     * Codes of the BGR/RGB family: 3 or 4 channels in; the alpha channel added (255), kept or
     * dropped; red and blue swapped or not. COLOR_GRAY2BGR: 1 channel in, copied to all 3.
     */
    public static final int COLOR_BGR2BGRA = 0, COLOR_BGRA2BGR = 1, COLOR_BGR2RGBA = 2,
            COLOR_RGB2BGRA = 2, COLOR_RGBA2BGRA = 5, COLOR_GRAY2BGR = 8;

    private static final int WARP_INVERSE_MAP = 16;

    public static void cvtColor(Mat src, Mat dst, int code) {
        cvtColor(src, dst, code, 0);
    }

    /** dstCn is implied by the code, as in OpenCV for these codes. */
    public static void cvtColor(Mat src, Mat dst, int code, int dstCn) {
        if (src.empty())
            throw new CvException("cvtColor: empty source Mat");
        int scn = src.channels();
        if (src.depth() != CvType.CV_8U || (code == COLOR_GRAY2BGR ? scn != 1 : scn != 3 && scn != 4))
            throw new CvException("cvtColor: code " + code + " needs an 8-bit Mat with " + (code == COLOR_GRAY2BGR ? "1 channel" : "3 or 4 channels") + ", got type " + src.type());
        int dcn;
        boolean swap;
        switch (code) {
            case COLOR_BGR2BGRA:
                dcn = 4;
                swap = false;
                break;
            case COLOR_BGRA2BGR:
                dcn = 3;
                swap = false;
                break;
            case COLOR_BGR2RGBA:
            case COLOR_RGBA2BGRA:
                dcn = 4;
                swap = true;
                break;
            case COLOR_GRAY2BGR:
                dcn = 3;
                swap = false;
                break;
            default:
                throw new CvException("cvtColor: code " + code + " is not supported by this stand-in");
        }
        int n = (int) src.total();
        byte[] s = new byte[n * scn];
        src.get(0, 0, s);
        byte[] d = new byte[n * dcn];
        for (int i = 0; i < n; i++) {
            int si = i * scn, di = i * dcn;
            if (scn == 1) {
                d[di] = d[di + 1] = d[di + 2] = s[si];
                continue;
            }
            d[di] = s[swap ? si + 2 : si];
            d[di + 1] = s[si + 1];
            d[di + 2] = s[swap ? si : si + 2];
            if (dcn == 4)
                d[di + 3] = scn == 4 ? s[si + 3] : (byte) 255;
        }
        dst.create(src.rows(), src.cols(), CvType.CV_8UC(dcn));
        dst.put(0, 0, d);
    }

    /**
     * Resizes to dsize (whole pixels, fractions dropped), or by fx/fy when dsize is 0x0.
     * INTER_AREA: each destination pixel is the average of the source area it covers, partly
     * covered source pixels weighing by the covered fraction (so enlarging repeats pixels).
     */
    public static void resize(Mat src, Mat dst, Size dsize, double fx, double fy, int interpolation) {
        if (src.empty())
            throw new CvException("resize: empty source Mat");
        if (src.depth() != CvType.CV_8U)
            throw new CvException("resize: only 8-bit Mats are supported");
        if (interpolation != INTER_AREA)
            throw new CvException("resize: interpolation " + interpolation + " is not supported by this stand-in");
        int sw = src.cols(), sh = src.rows(), cn = src.channels();
        int dw = (int) dsize.width, dh = (int) dsize.height;
        if (dw <= 0 || dh <= 0) {
            if (!(fx > 0 && fy > 0) || dw < 0 || dh < 0)
                throw new CvException("resize: dsize " + dsize + " is empty and no scale factors are given");
            dw = (int) Math.round(sw * fx);
            dh = (int) Math.round(sh * fy);
            if (dw <= 0 || dh <= 0)
                throw new CvException("resize: the scaled size is empty");
        }
        byte[] s = new byte[sw * sh * cn];
        src.get(0, 0, s);
        int[][] xi = new int[dw][];
        double[][] xw = new double[dw][];
        areaWeights(sw, dw, xi, xw);
        int[][] yi = new int[dh][];
        double[][] yw = new double[dh][];
        areaWeights(sh, dh, yi, yw);

        byte[] d = new byte[dw * dh * cn];
        double[] row = new double[sw * cn];
        for (int y = 0; y < dh; y++) {
            java.util.Arrays.fill(row, 0);
            for (int j = 0; j < yi[y].length; j++) {
                int base = yi[y][j] * sw * cn;
                double w = yw[y][j];
                for (int i = 0; i < sw * cn; i++)
                    row[i] += (s[base + i] & 0xFF) * w;
            }
            for (int x = 0; x < dw; x++) {
                for (int k = 0; k < cn; k++) {
                    double v = 0;
                    for (int j = 0; j < xi[x].length; j++)
                        v += row[xi[x][j] * cn + k] * xw[x][j];
                    d[(y * dw + x) * cn + k] = saturate(v);
                }
            }
        }
        dst.create(dh, dw, src.type());
        dst.put(0, 0, d);
    }

    /** For each of m destination cells over n source cells: the source indices it covers and their weights (summing to 1). */
    private static void areaWeights(int n, int m, int[][] idx, double[][] wts) {
        double scale = (double) n / m;
        for (int i = 0; i < m; i++) {
            double a = i * scale, b = Math.min(n, (i + 1) * scale);
            int first = (int) Math.floor(a), last = Math.min(n - 1, (int) Math.ceil(b) - 1);
            int count = Math.max(1, last - first + 1);
            idx[i] = new int[count];
            wts[i] = new double[count];
            double sum = 0;
            for (int j = 0; j < count; j++) {
                int k = first + j;
                double w = Math.min(b, k + 1) - Math.max(a, k);
                idx[i][j] = k;
                wts[i][j] = Math.max(0, w);
                sum += wts[i][j];
            }
            for (int j = 0; j < count; j++)
                wts[i][j] = sum > 0 ? wts[i][j] / sum : 1.0 / count;
        }
    }

    /**
     * The 2x3 matrix (CV_64F) turning points by angle degrees counter-clockwise (y axis down)
     * about center and scaling them by scale.
     */
    public static Mat getRotationMatrix2D(Point center, double angle, double scale) {
        double rad = Math.toRadians(angle);
        double a = scale * Math.cos(rad), b = scale * Math.sin(rad);
        Mat m = new Mat(2, 3, CvType.CV_64FC1);
        m.put(0, 0, a, b, (1 - a) * center.x - b * center.y,
                -b, a, b * center.x + (1 - a) * center.y);
        return m;
    }

    /**
     * Maps src through the 2x3 matrix M (src to dst; dst to src with WARP_INVERSE_MAP) into a
     * dsize Mat. flags 1 (linear) interpolates between the four nearest pixels, 0 takes the
     * nearest one. Points outside src take borderValue (BORDER_CONSTANT), so Scalar(0) leaves a
     * 4-channel Mat transparent there. src and dst may be the same Mat.
     */
    public static void warpAffine(Mat src, Mat dst, Mat M, Size dsize, int flags, int borderMode, Scalar borderValue) {
        if (src.empty())
            throw new CvException("warpAffine: empty source Mat");
        if (src.depth() != CvType.CV_8U)
            throw new CvException("warpAffine: only 8-bit Mats are supported");
        if (M.rows() != 2 || M.cols() != 3)
            throw new CvException("warpAffine: M must be 2x3");
        if (borderMode != Core.BORDER_CONSTANT)
            throw new CvException("warpAffine: border mode " + borderMode + " is not supported by this stand-in");
        int sw = src.cols(), sh = src.rows(), cn = src.channels();
        int dw = (int) dsize.width, dh = (int) dsize.height;
        if (dw <= 0 || dh <= 0) {
            dw = sw;
            dh = sh;
        }
        double m00 = M.get(0, 0)[0], m01 = M.get(0, 1)[0], m02 = M.get(0, 2)[0];
        double m10 = M.get(1, 0)[0], m11 = M.get(1, 1)[0], m12 = M.get(1, 2)[0];
        if ((flags & WARP_INVERSE_MAP) == 0) {
            double det = m00 * m11 - m01 * m10;
            det = det != 0 ? 1.0 / det : 0;
            double a = m11 * det, b = -m01 * det, c = -m10 * det, e = m00 * det;
            double tx = -a * m02 - b * m12, ty = -c * m02 - e * m12;
            m00 = a;
            m01 = b;
            m02 = tx;
            m10 = c;
            m11 = e;
            m12 = ty;
        }
        boolean linear = (flags & 7) != 0;
        double[] border = new double[cn];
        for (int k = 0; k < cn; k++)
            border[k] = borderValue == null || k >= borderValue.val.length ? 0 : borderValue.val[k];

        byte[] s = new byte[sw * sh * cn];
        src.get(0, 0, s);
        byte[] d = new byte[dw * dh * cn];
        for (int y = 0; y < dh; y++) {
            for (int x = 0; x < dw; x++) {
                double sx = m00 * x + m01 * y + m02, sy = m10 * x + m11 * y + m12;
                int di = (y * dw + x) * cn;
                if (!linear) {
                    int px = (int) Math.round(sx), py = (int) Math.round(sy);
                    for (int k = 0; k < cn; k++)
                        d[di + k] = saturate(sample(s, sw, sh, cn, px, py, k, border));
                    continue;
                }
                int x0 = (int) Math.floor(sx), y0 = (int) Math.floor(sy);
                double fx = sx - x0, fy = sy - y0;
                for (int k = 0; k < cn; k++) {
                    double v = (1 - fy) * ((1 - fx) * sample(s, sw, sh, cn, x0, y0, k, border)
                            + fx * sample(s, sw, sh, cn, x0 + 1, y0, k, border))
                            + fy * ((1 - fx) * sample(s, sw, sh, cn, x0, y0 + 1, k, border)
                            + fx * sample(s, sw, sh, cn, x0 + 1, y0 + 1, k, border));
                    d[di + k] = saturate(v);
                }
            }
        }
        dst.create(dh, dw, src.type());
        dst.put(0, 0, d);
    }

    private static double sample(byte[] s, int w, int h, int cn, int x, int y, int k, double[] border) {
        if (x < 0 || y < 0 || x >= w || y >= h)
            return border[k];
        return s[(y * w + x) * cn + k] & 0xFF;
    }

    private static byte saturate(double v) {
        return (byte) Math.max(0, Math.min(255, Math.round(v)));
    }
}
