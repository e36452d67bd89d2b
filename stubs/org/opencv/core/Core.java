// Stand-in for OpenCV's org.opencv.core.Core (rotate) and for addWeightedEx, the app's own native OpenCV extension: pure Java on Mat pixels.
package org.opencv.core;

public class Core {

    public static final int ROTATE_90_CLOCKWISE = 0, ROTATE_180 = 1;

    public static final int BORDER_CONSTANT = 0;

    /** Rotates an 8-bit Mat by a quarter turn clockwise or a half turn; src and dst may be the same Mat. */
    public static void rotate(Mat src, Mat dst, int rotateCode) {
        check8U(src, "rotate");
        int rows = src.rows(), cols = src.cols(), cn = src.channels();
        byte[] s = new byte[rows * cols * cn];
        src.get(0, 0, s);
        byte[] d = new byte[s.length];
        int dRows, dCols;
        switch (rotateCode) {
            case ROTATE_90_CLOCKWISE:
                // dst(r, c) = src(rows - 1 - c, r)
                dRows = cols;
                dCols = rows;
                for (int r = 0; r < dRows; r++)
                    for (int c = 0; c < dCols; c++)
                        System.arraycopy(s, ((rows - 1 - c) * cols + r) * cn, d, (r * dCols + c) * cn, cn);
                break;
            case ROTATE_180:
                dRows = rows;
                dCols = cols;
                for (int i = 0, n = rows * cols; i < n; i++)
                    System.arraycopy(s, (n - 1 - i) * cn, d, i * cn, cn);
                break;
            default:
                throw new CvException("rotate: unknown rotateCode " + rotateCode);
        }
        dst.create(dRows, dCols, src.type());
        dst.put(0, 0, d);
    }

    /**
     * Alpha-composites src1 (the logo) onto src2 (the canvas) with src1's top-left corner at
     * (x, y) in src2, clipped at src2's edges, and writes the result to dst (the canvas itself
     * in the app; otherwise src2 is copied to dst first).
     * <p>
     * Each logo pixel weighs w = opacity * logoAlpha / 255 (opacity alone for a logo without an
     * alpha channel). Where the canvas is opaque this is color = w * logo + (1 - w) * canvas; with
     * a canvas alpha channel the "over" rule is used, so a transparent canvas takes the logo
     * pixel as it is and the canvas alpha becomes w + canvasAlpha * (1 - w). gamma is added to
     * each color sum, as in addWeighted. The per-pixel weight takes the place of addWeighted's
     * global weights alpha and beta: the app passes the view's alpha as both alpha and opacity,
     * and it applies once, as the on-screen view draws it.
     */
    public static void addWeightedEx(Mat src1, double alpha, Mat src2, double beta, double gamma, Mat dst,
                                     double x, double y, float opacity) {
        check8U(src1, "addWeightedEx");
        check8U(src2, "addWeightedEx");
        int lcn = src1.channels(), ccn = src2.channels();
        int colors = lcn == 4 ? 3 : lcn;
        if (colors != (ccn == 4 ? 3 : ccn))
            throw new CvException("addWeightedEx: channel mismatch (" + lcn + " onto " + ccn + ")");
        int lw = src1.cols(), lh = src1.rows(), cw = src2.cols(), ch = src2.rows();
        byte[] logo = new byte[lw * lh * lcn];
        src1.get(0, 0, logo);
        byte[] canvas = new byte[cw * ch * ccn];
        src2.get(0, 0, canvas);

        int ox = (int) x, oy = (int) y;
        int x0 = Math.max(0, ox), y0 = Math.max(0, oy);
        int x1 = Math.min(cw, ox + lw), y1 = Math.min(ch, oy + lh);
        double op = Math.max(0, Math.min(1, opacity));
        for (int r = y0; r < y1; r++) {
            for (int c = x0; c < x1; c++) {
                int li = ((r - oy) * lw + (c - ox)) * lcn;
                int ci = (r * cw + c) * ccn;
                double w = op * (lcn == 4 ? (logo[li + 3] & 0xFF) / 255.0 : 1.0);
                if (w <= 0)
                    continue;
                double ca = ccn == 4 ? (canvas[ci + 3] & 0xFF) / 255.0 : 1.0;
                double outA = w + ca * (1 - w);
                for (int k = 0; k < colors; k++) {
                    double v = ((logo[li + k] & 0xFF) * w + (canvas[ci + k] & 0xFF) * ca * (1 - w)) / outA + gamma;
                    canvas[ci + k] = saturate(v);
                }
                if (ccn == 4)
                    canvas[ci + 3] = saturate(outA * 255);
            }
        }
        dst.create(ch, cw, src2.type());
        dst.put(0, 0, canvas);
    }

    private static byte saturate(double v) {
        return (byte) Math.max(0, Math.min(255, Math.round(v)));
    }

    private static void check8U(Mat m, String where) {
        if (m.empty())
            throw new CvException(where + ": empty Mat");
        if (m.depth() != CvType.CV_8U)
            throw new CvException(where + ": only 8-bit Mats are supported, got type " + m.type());
    }
}
