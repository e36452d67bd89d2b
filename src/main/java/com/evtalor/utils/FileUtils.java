/*
 * Resolves where the app writes output, choosing photo or video folders from the CommonMethods
 * image/video flags. Export paths are relative names under public media directories, while cache
 * paths are absolute, created inside the app cache directory.
 */
package com.evtalor.utils;

import android.content.Context;
import android.os.Environment;

import com.evtalor.ezywatermarklite.Utils.CommonMethods;

import java.io.File;

public class FileUtils {

    /**
     * Image is checked first, so it wins if both flags are set. If neither is set, the result is
     * "". An image result looks like "DCIM/eZyWatermark/WatermarkPhotos".
     */
    public static String getDefaultExportPath(Context context) {
        String outputPath = "";
        if(CommonMethods.isImageWatermark(context)){
            outputPath = getImageExportPath();
        }
        else if(CommonMethods.isVideoWatermark(context)){
            outputPath = getVideoExportPath();
        }
        return outputPath;
    }

    public static String getImageExportPath() {
        return Environment.DIRECTORY_DCIM+"/eZyWatermark/WatermarkPhotos";
    }

    public static String getVideoExportPath() {
        return Environment.DIRECTORY_MOVIES+"/eZyWatermark/WatermarkVideos";
    }

    /**
     * If neither flag is set, outputPath stays "" and the plain cache directory itself is
     * returned.
     */
    public static String getDefaultCachePath(Context context) {
        String outputPath = "";
        if(CommonMethods.isImageWatermark(context)){
            outputPath = getImageCachePath();
        }
        else if(CommonMethods.isVideoWatermark(context)){
            outputPath = getVideoCachePath();
        }
        File rootDir = new File(context.getCacheDir(), outputPath);
        // The mkdirs result is ignored; it is false when the folders already exist, which is fine
        // here.
        rootDir.mkdirs();
        return rootDir.getAbsolutePath();
    }
    private static String getImageCachePath() {
        return "eZyWatermark/WatermarkPhotos";
    }
    private static String getVideoCachePath() {
        return "eZyWatermark/WatermarkVideos";
    }
}
