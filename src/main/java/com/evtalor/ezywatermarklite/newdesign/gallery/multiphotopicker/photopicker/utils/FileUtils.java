package com.evtalor.ezywatermarklite.newdesign.gallery.multiphotopicker.photopicker.utils;

import android.webkit.MimeTypeMap;

import java.io.File;
import java.net.URLConnection;
import java.util.Locale;

public class FileUtils {

    /**
     * The extension of the file name with its dot, for example ".jpg" for "/a/b.c/photo.jpg".
     * "" when the name has no dot (or the path is null).
     */
    public static String getExtension(String path) {
        if (path == null)
            return "";
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        if (dot < 0)
            return "";
        return name.substring(dot);
    }

    /**
     * MIME type from the file's extension, for example "image/jpeg"; null when unknown.
     */
    public static String getMimeType(File file) {
        String extension = getExtension(file.getName());
        String mimeType = null;
        if (extension.length() > 1) {
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.substring(1).toLowerCase(Locale.US));
        }
        if (mimeType == null) {
            mimeType = URLConnection.guessContentTypeFromName(file.getName().toLowerCase(Locale.US));
        }
        return mimeType;
    }
}
