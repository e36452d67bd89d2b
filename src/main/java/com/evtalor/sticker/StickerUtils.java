package com.evtalor.sticker;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * File helpers for sticker images.
 */
public class StickerUtils {

    /**
     * Writes the bitmap into file, as PNG (keeping transparency) when isPng is true and as a
     * quality-100 JPEG otherwise, creating the parent folder if needed. Returns the file, or null
     * when it could not be written.
     */
    public static File saveImageToGallery(File file, Bitmap bitmap, boolean isPng) {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(isPng ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
