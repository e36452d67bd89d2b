package com.evtalor.ezywatermarklite.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;

import androidx.exifinterface.media.ExifInterface;

import com.evtalor.ezywatermarklite.newdesign.CommonClass.Logger;

import org.opencv.core.Mat;

import java.io.IOException;

/**
 * Image helpers shared by the canvas and the watermark service.
 */
public class ImageProcess {

    /**
     * Returns src when it already has 4 or more channels, otherwise a new BGRA copy. Null when
     * the conversion fails (for example an empty Mat from an unreadable file).
     */
    public static Mat addAlphaChannel(Mat src) {
        return ImageWatermarkService.addAlphaChannel(src);
    }

    /**
     * Returns the bitmap turned and flipped as the EXIF orientation of the file at imagePath
     * asks; the bitmap itself when no change is needed.
     */
    public static Bitmap modifyOrientation(Bitmap bitmap, String imagePath) throws IOException {
        ExifInterface exif = new ExifInterface(imagePath);
        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        Matrix matrix = new Matrix();
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.postRotate(90);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.postRotate(180);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.postRotate(270);
                break;
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                matrix.preScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                matrix.preScale(1, -1);
                break;
            case ExifInterface.ORIENTATION_TRANSPOSE:
                matrix.postRotate(90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                matrix.postRotate(270);
                matrix.postScale(-1, 1);
                break;
            default:
                return bitmap;
        }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Asks the media scanner to index the file so the gallery shows it.
     */
    public static void runScannerForViewingLastImageInGallery(String imagePath, Context context) {
        MediaScannerConnection.scanFile(context, new String[]{imagePath}, null,
                (path, uri) -> Logger.errorLog("ezyWM", "Scanned " + path + " -> " + uri, true));
    }
}
