/*
 * Helpers for the temporary watermark folder and for reading and writing bitmaps.
 * saveBitmapIntoFile can apply a uniform opacity before compressing: it draws onto a fresh
 * ARGB_8888 bitmap through a Paint with alpha, so the source bitmap's pixels are left untouched.
 * getBitmapFromFile returns null instead of throwing.
 */
package com.evtalor.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.evtalor.ezywatermarklite.newdesign.CommonClass.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {

    /**
     * Creates the folder if it is missing and returns it either way; a failed mkdirs is not
     * reported.
     */
    public static File getTempDirectory(Context context) {
        File tempDir = new File(getTempDirPath(context));
        Logger.errorLog("tempDir = " + tempDir.getAbsolutePath());
        if (!tempDir.exists()) {
            tempDir.mkdirs();
        }
        return tempDir;
    }

    /**
     * Path under the app-specific external files directory, with no trailing slash.
     */
    public static String getTempDirPath(Context context) {
        return context.getExternalFilesDir(null) + "/TempWatermark";
    }

    /**
     * fBlend is the opacity. Values below 1 are fractions scaled to 0–255, exactly 1.0 writes the
     * bitmap unchanged, and values above 1 are used directly as alpha. Returns false only on
     * IOException.
     */
    public static boolean saveBitmapIntoFile(Bitmap bitmap, String str, float fBlend, int nQuality, Bitmap.CompressFormat format) {
        try {

            Logger.errorLog("saveBitmapIntoFile alpha value = " + fBlend);
            FileOutputStream out = new FileOutputStream(str);
            try {
            // setHasAlpha changes the caller's bitmap in both branches.
            bitmap.setHasAlpha(true);
            if (fBlend != 1.0F) {
                //Convert -> 1F to 255 Format.
                if (fBlend < 1) {
                    // Example: 0.5 becomes 127.5, which the int cast below truncates to 127; an
                    // input of 200 is kept as 200.
                    fBlend = 255 * fBlend;
                }
                Bitmap bitmapResult = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas pgCanvas = new Canvas(bitmapResult);
                Paint pgPaint = new Paint();
                pgPaint.setAlpha((int) fBlend);
                // Drawing through the Paint scales every pixel's alpha by the paint alpha divided
                // by 255.
                pgCanvas.drawBitmap(bitmap, 0.0F, 0.0F, pgPaint);
                bitmapResult.compress(format, nQuality, out);
            } else {
                bitmap.setHasAlpha(true);
                bitmap.compress(format, nQuality, out);
            }
            out.flush();
            } finally {
                // The stream is closed even if compress or flush throws.
                out.close();
            }
            return true;
        } catch (IOException ex) {
            ex.printStackTrace();
            return false;
        }
    }

    public static Bitmap getBitmapFromFile(String csPath) {
        try {
            // decodeFile returns null when the file is missing or cannot be decoded; any exception
            // also ends in null.
            return BitmapFactory.decodeFile(csPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
