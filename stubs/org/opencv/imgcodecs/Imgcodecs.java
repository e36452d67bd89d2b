// Stand-in for OpenCV's org.opencv.imgcodecs.Imgcodecs: reads and writes image files through Android's BitmapFactory and Bitmap.compress, in OpenCV's BGR/BGRA order.
package org.opencv.imgcodecs;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.opencv.core.CvException;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfInt;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Imgcodecs {

    public static final int IMREAD_UNCHANGED = -1, IMREAD_COLOR = 1;

    public static final int IMWRITE_JPEG_QUALITY = 1;

    public static Mat imread(String filename) {
        return imread(filename, IMREAD_COLOR);
    }

    /**
     * IMREAD_COLOR gives 3 channels (BGR). IMREAD_UNCHANGED keeps the file's own channels: 1
     * for a grayscale PNG or JPEG, 4 (BGRA) for an image with alpha, 3 (BGR) otherwise. A file
     * that cannot be read or decoded gives an empty Mat. EXIF orientation is not applied.
     */
    public static Mat imread(String filename, int flags) {
        Mat mat = new Mat();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPremultiplied = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bitmap = filename == null ? null : BitmapFactory.decodeFile(filename, options);
        if (bitmap == null)
            return mat;
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] argb = new int[w * h];
        bitmap.getPixels(argb, 0, w, 0, 0, w, h);
        int cn = 3;
        if (flags == IMREAD_UNCHANGED) {
            if (bitmap.hasAlpha())
                cn = 4;
            else if (isGrayFile(filename))
                cn = 1;
        }
        bitmap.recycle();
        byte[] d = new byte[w * h * cn];
        for (int i = 0; i < argb.length; i++) {
            int p = argb[i];
            int r = (p >> 16) & 0xFF, g = (p >> 8) & 0xFF, b = p & 0xFF;
            if (cn == 1) {
                d[i] = (byte) Math.round(0.299 * r + 0.587 * g + 0.114 * b);
                continue;
            }
            d[i * cn] = (byte) b;
            d[i * cn + 1] = (byte) g;
            d[i * cn + 2] = (byte) r;
            if (cn == 4)
                d[i * cn + 3] = (byte) (p >>> 24);
        }
        mat.create(h, w, CvType.CV_8UC(cn));
        mat.put(0, 0, d);
        return mat;
    }

    /** True for a PNG of colour type 0 (gray) or a JPEG with one component. */
    private static boolean isGrayFile(String filename) {
        try (InputStream in = new FileInputStream(filename)) {
            byte[] head = new byte[64 * 1024];
            int n = in.readNBytes(head, 0, head.length);
            if (n > 25 && (head[0] & 0xFF) == 0x89 && head[1] == 'P' && head[2] == 'N' && head[3] == 'G')
                return head[25] == 0;
            if (n > 3 && (head[0] & 0xFF) == 0xFF && (head[1] & 0xFF) == 0xD8) {
                // Walk the JPEG segments to the frame header (SOFn) and read its component count.
                int i = 2;
                while (i + 9 < n && (head[i] & 0xFF) == 0xFF) {
                    int marker = head[i + 1] & 0xFF;
                    if (marker >= 0xC0 && marker <= 0xCF && marker != 0xC4 && marker != 0xC8 && marker != 0xCC)
                        return head[i + 9] == 1;
                    i += 2 + (((head[i + 2] & 0xFF) << 8) | (head[i + 3] & 0xFF));
                }
            }
        } catch (IOException ignored) {
        }
        return false;
    }

    public static boolean imwrite(String filename, Mat img) {
        return imwrite(filename, img, new MatOfInt());
    }

    /**
     * Writes a 1-, 3- (BGR) or 4-channel (BGRA) 8-bit Mat as PNG or WEBP (alpha kept) or JPEG
     * (alpha dropped; quality 95 unless params hold the pair IMWRITE_JPEG_QUALITY, value), chosen
     * by the file's extension. Returns false when the file cannot be written.
     */
    public static boolean imwrite(String filename, Mat img, MatOfInt params) {
        if (img.empty())
            throw new CvException("imwrite: empty Mat");
        int dot = filename.lastIndexOf('.');
        String ext = dot < 0 ? "" : filename.substring(dot + 1).toLowerCase();
        Bitmap.CompressFormat format;
        int quality = 95;
        switch (ext) {
            case "png":
                format = Bitmap.CompressFormat.PNG;
                quality = 100;
                break;
            case "jpg":
            case "jpeg":
            case "jpe":
                format = Bitmap.CompressFormat.JPEG;
                int[] p = params.toArray();
                for (int i = 0; i + 1 < p.length; i += 2) {
                    if (p[i] == IMWRITE_JPEG_QUALITY)
                        quality = Math.max(0, Math.min(100, p[i + 1]));
                }
                break;
            case "webp":
                format = Bitmap.CompressFormat.WEBP;
                quality = 100;
                break;
            default:
                throw new CvException("imwrite: could not find a writer for the specified extension: " + filename);
        }
        int cn = img.channels();
        if (img.depth() != CvType.CV_8U || cn == 2 || cn > 4)
            throw new CvException("imwrite: unsupported Mat type " + img.type());
        int w = img.cols(), h = img.rows();
        byte[] s = new byte[w * h * cn];
        img.get(0, 0, s);
        boolean keepAlpha = cn == 4 && format != Bitmap.CompressFormat.JPEG;
        int[] argb = new int[w * h];
        for (int i = 0; i < argb.length; i++) {
            int b, g, r, a = 255;
            if (cn == 1) {
                b = g = r = s[i] & 0xFF;
            } else {
                b = s[i * cn] & 0xFF;
                g = s[i * cn + 1] & 0xFF;
                r = s[i * cn + 2] & 0xFF;
                if (keepAlpha)
                    a = s[i * cn + 3] & 0xFF;
            }
            argb[i] = (a << 24) | (r << 16) | (g << 8) | b;
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // Not premultiplied, so semi-transparent pixels keep their exact colours in the file.
        bitmap.setPremultiplied(false);
        bitmap.setHasAlpha(keepAlpha);
        bitmap.setPixels(argb, 0, w, 0, 0, w, h);
        try (OutputStream out = new FileOutputStream(filename)) {
            return bitmap.compress(format, quality, out);
        } catch (IOException e) {
            return false;
        } finally {
            bitmap.recycle();
        }
    }
}
