package com.evtalor.ezywatermarklite.zxing;

import android.graphics.Bitmap;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes a Bitmap as an uncompressed 24-bit BMP file (BITMAPINFOHEADER, bottom-up rows, each row
 * padded to a multiple of 4 bytes). Alpha is dropped.
 */
public class BmpUtil {

    private static final int FILE_HEADER_SIZE = 14;
    private static final int INFO_HEADER_SIZE = 40;

    /**
     * Returns true once the whole image has been written to out.
     */
    public static boolean save(Bitmap bitmap, OutputStream out) throws IOException {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int rowSize = (width * 3 + 3) & ~3;
        int imageSize = rowSize * height;
        int fileSize = FILE_HEADER_SIZE + INFO_HEADER_SIZE + imageSize;

        byte[] header = new byte[FILE_HEADER_SIZE + INFO_HEADER_SIZE];
        header[0] = 'B';
        header[1] = 'M';
        putInt(header, 2, fileSize);
        putInt(header, 10, FILE_HEADER_SIZE + INFO_HEADER_SIZE);
        putInt(header, 14, INFO_HEADER_SIZE);
        putInt(header, 18, width);
        putInt(header, 22, height);
        header[26] = 1; // colour planes
        header[28] = 24; // bits per pixel
        putInt(header, 34, imageSize);
        putInt(header, 38, 2835); // 72 dpi horizontally
        putInt(header, 42, 2835); // and vertically
        out.write(header);

        int[] pixels = new int[width];
        byte[] row = new byte[rowSize];
        for (int y = height - 1; y >= 0; y--) {
            bitmap.getPixels(pixels, 0, width, 0, y, width, 1);
            for (int x = 0; x < width; x++) {
                int pixel = pixels[x];
                row[x * 3] = (byte) (pixel & 0xFF);
                row[x * 3 + 1] = (byte) ((pixel >> 8) & 0xFF);
                row[x * 3 + 2] = (byte) ((pixel >> 16) & 0xFF);
            }
            out.write(row);
        }
        out.flush();
        return true;
    }

    private static void putInt(byte[] buffer, int offset, int value) {
        buffer[offset] = (byte) value;
        buffer[offset + 1] = (byte) (value >> 8);
        buffer[offset + 2] = (byte) (value >> 16);
        buffer[offset + 3] = (byte) (value >> 24);
    }
}
