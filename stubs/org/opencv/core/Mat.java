// Stand-in for OpenCV's org.opencv.core.Mat: a plain Java matrix whose pixels sit in a byte[] (row-major, channels interleaved).
package org.opencv.core;

import java.nio.ByteBuffer;

public class Mat {

    private int rows, cols, type;
    /** Backing buffer, its byte offset of element (0, 0) and bytes per row. */
    private byte[] data;
    private int offset, step;

    public Mat() {
    }

    public Mat(int rows, int cols, int type) {
        create(rows, cols, type);
    }

    /** Allocates a new buffer unless the Mat already has this size and type (as OpenCV does). */
    public void create(int rows, int cols, int type) {
        if (data != null && rows == this.rows && cols == this.cols && type == this.type)
            return;
        if (rows < 0 || cols < 0)
            throw new CvException("Mat.create: negative size " + cols + "x" + rows);
        this.rows = rows;
        this.cols = cols;
        this.type = type;
        step = cols * CvType.ELEM_SIZE(type);
        offset = 0;
        data = new byte[rows * step];
    }

    public void create(Size size, int type) {
        create((int) size.height, (int) size.width, type);
    }

    public int rows() {
        return rows;
    }

    public int cols() {
        return cols;
    }

    public int width() {
        return cols;
    }

    public int height() {
        return rows;
    }

    public Size size() {
        return new Size(cols, rows);
    }

    public int type() {
        return type;
    }

    public int depth() {
        return CvType.depth(type);
    }

    public int channels() {
        return CvType.channels(type);
    }

    public long total() {
        return (long) rows * cols;
    }

    public boolean empty() {
        return data == null || total() == 0;
    }

    /** Drops the pixels; the Mat becomes empty and keeps its type. */
    public void release() {
        data = null;
        rows = cols = offset = step = 0;
    }

    /** A Mat over the pixels of roi: it shares this Mat's buffer, so writes show in both. */
    public Mat submat(Rect roi) {
        if (data == null || roi.x < 0 || roi.y < 0 || roi.width < 0 || roi.height < 0
                || roi.x + roi.width > cols || roi.y + roi.height > rows)
            throw new CvException("Mat.submat: " + roi + " lies outside the " + cols + "x" + rows + " Mat");
        Mat m = new Mat();
        m.rows = roi.height;
        m.cols = roi.width;
        m.type = type;
        m.data = data;
        m.step = step;
        m.offset = offset + roi.y * step + roi.x * CvType.ELEM_SIZE(type);
        return m;
    }

    /** A copy with its own buffer. */
    @Override
    public Mat clone() {
        Mat m = new Mat();
        if (data == null) {
            m.type = type;
            return m;
        }
        m.create(rows, cols, type);
        int rowBytes = cols * CvType.ELEM_SIZE(type);
        for (int r = 0; r < rows; r++)
            System.arraycopy(data, offset + r * step, m.data, r * rowBytes, rowBytes);
        return m;
    }

    /** The channel values of one element, or null when (row, col) lies outside the Mat. */
    public double[] get(int row, int col) {
        if (data == null || row < 0 || col < 0 || row >= rows || col >= cols)
            return null;
        int cn = channels();
        double[] v = new double[cn];
        int pos = offset + row * step + col * CvType.ELEM_SIZE(type);
        ByteBuffer buf = ByteBuffer.wrap(data);
        for (int k = 0; k < cn; k++) {
            switch (depth()) {
                case CvType.CV_8U:
                    v[k] = data[pos + k] & 0xFF;
                    break;
                case CvType.CV_32S:
                    v[k] = buf.getInt(pos + 4 * k);
                    break;
                default:
                    v[k] = buf.getDouble(pos + 8 * k);
            }
        }
        return v;
    }

    /** Writes values from (row, col) on, element after element; returns the number written. */
    public int put(int row, int col, double... values) {
        int cn = channels();
        if (values == null || values.length % cn != 0)
            throw new UnsupportedOperationException("Provided data element number (" + (values == null ? 0 : values.length)
                    + ") should be multiple of the Mat channels count (" + cn + ")");
        if (data == null || row < 0 || col < 0 || row >= rows || col >= cols)
            return 0;
        ByteBuffer buf = ByteBuffer.wrap(data);
        int n = 0;
        for (int r = row, c = col; r < rows && n < values.length; r++, c = 0) {
            for (; c < cols && n < values.length; c++) {
                int pos = offset + r * step + c * CvType.ELEM_SIZE(type);
                for (int k = 0; k < cn; k++, n++) {
                    switch (depth()) {
                        case CvType.CV_8U:
                            data[pos + k] = (byte) Math.max(0, Math.min(255, Math.round(values[n])));
                            break;
                        case CvType.CV_32S:
                            buf.putInt(pos + 4 * k, (int) Math.round(values[n]));
                            break;
                        default:
                            buf.putDouble(pos + 8 * k, values[n]);
                    }
                }
            }
        }
        return n;
    }

    /** Copies bytes of an 8-bit Mat from (row, col) on into buff; returns the number copied. */
    public int get(int row, int col, byte[] buff) {
        return copyBytes(row, col, buff, false);
    }

    /** Writes bytes into an 8-bit Mat from (row, col) on; returns the number written. */
    public int put(int row, int col, byte[] buff) {
        return copyBytes(row, col, buff, true);
    }

    private int copyBytes(int row, int col, byte[] buff, boolean write) {
        if (depth() != CvType.CV_8U)
            throw new UnsupportedOperationException("Mat data type is not compatible: " + type);
        if (data == null || row < 0 || col < 0 || row >= rows || col >= cols)
            return 0;
        int elem = CvType.ELEM_SIZE(type);
        int n = 0;
        for (int r = row, c = col; r < rows && n < buff.length; r++, c = 0) {
            int len = Math.min((cols - c) * elem, buff.length - n);
            int pos = offset + r * step + c * elem;
            if (write)
                System.arraycopy(buff, n, data, pos, len);
            else
                System.arraycopy(data, pos, buff, n, len);
            n += len;
        }
        return n;
    }
}
