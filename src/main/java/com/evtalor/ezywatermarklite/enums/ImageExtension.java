/*
 * Links each image format to the Bitmap.CompressFormat used to encode it and to the file extension
 * used to name the output. One constant therefore drives both compression and naming.
 */
package com.evtalor.ezywatermarklite.enums;

import android.graphics.Bitmap;

public enum ImageExtension {
    JPEG(Bitmap.CompressFormat.JPEG, "jpg"),
    PNG(Bitmap.CompressFormat.PNG, "png"),
    WEBP(Bitmap.CompressFormat.WEBP, "webp");
    private final Bitmap.CompressFormat compressFormat;
    private final String extension;

    ImageExtension(Bitmap.CompressFormat compressFormat, String extension) {
        this.compressFormat = compressFormat;
        this.extension = extension;
    }

    public Bitmap.CompressFormat getCompressFormat() {
        return compressFormat;
    }

    public String getExtension() {
        return extension;
    }

    /**
     * Prepends the dot; for example, JPEG gives ".jpg", not ".jpeg".
     */
    public String getExtensionWithDot() {
        return "." + getExtension();
    }
}
