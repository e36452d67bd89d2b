package com.evtalor.ezywatermarklite;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * Reads a catalog sticker file. Only plain image files are read: no decoding of hidden files is
 * done here.
 */
public class EncryptionDecryption {

    /**
     * The file decoded as an ordinary image, or null when it is not one (including when it is
     * missing).
     */
    public static Bitmap decrypt(Context context, File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }
}
