package com.evtalor.ezywatermarklite.Utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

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
        BitmapFactory.Options options = CommonMethods.getBitmapOptions(imagePath);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return imagePath;
        }
        // Power-of-two sampling first, then an exact scale down to MAX_SIDE.
        int inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / (inSampleSize * 2) >= MAX_SIDE) {
            inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
        if (bitmap == null) {
            return imagePath;
        }
        Matrix matrix = new Matrix();
        float scale = Math.min(1f, (float) MAX_SIDE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        matrix.postScale(scale, scale);
        matrix.postRotate(CommonMethods.getOrientationOfImage(imagePath));
        Bitmap compressed = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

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
