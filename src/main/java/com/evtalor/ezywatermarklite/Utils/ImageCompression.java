package com.evtalor.ezywatermarklite.Utils;

import android.app.Activity;
import android.graphics.Bitmap;

import com.evtalor.ezywatermarklite.newdesign.CommonClass.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Makes a smaller JPEG copy of an image for uploads that have a size limit. The copy is at most
 * MAX_SIDE pixels on its longer side, turned upright from the EXIF orientation, and written to the
 * cache directory.
 */
public class ImageCompression {

    private static final int MAX_SIDE = 1600;
    private static final int JPEG_QUALITY = 80;
    private final Activity activity;

    public ImageCompression(Activity activity) {
        this.activity = activity;
    }

    /**
     * Returns the path of the compressed copy, or the given path when the image cannot be decoded
     * or the copy cannot be written.
     */
    public String compressImage(String imagePath) {
        Bitmap bitmap = CommonMethods.decodeSampled(imagePath, MAX_SIDE);
        if (bitmap == null) {
            return imagePath;
        }
        Bitmap compressed = CommonMethods.rotateBitmap(bitmap, CommonMethods.getOrientationOfImage(imagePath));

        File outFile = new File(activity.getCacheDir(), "Compressed_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(outFile)) {
            compressed.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
        } catch (IOException e) {
            Logger.writeExceptionLog(ImageCompression.class.getSimpleName(), "compressImage()", "Could not write the compressed copy", e, true);
            return imagePath;
        }
        return outFile.getAbsolutePath();
    }
}
