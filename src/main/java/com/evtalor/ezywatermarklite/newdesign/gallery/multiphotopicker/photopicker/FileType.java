/*
 * Publishes two static lists of dotted file extensions, eight for images and twelve for video,
 * each list filled by its constructor with lower and upper case spellings.
 */
package com.evtalor.ezywatermarklite.newdesign.gallery.multiphotopicker.photopicker;

import java.util.ArrayList;

public class FileType {

    /**
     * Public, non-final and mutable, so a change by any caller is seen everywhere; mixed-case
     * extensions such as ".Jpg" are absent.
     */
    public static ArrayList<String> FORMAT_IMAGE = new ImageTypeList();

    public static ArrayList<String> FORMAT_VIDEO = new ImageTypeListVideo();

    static class ImageTypeList extends ArrayList<String> {

        ImageTypeList() {
            super();

            add(".PNG");
            add(".JPEG");


            add(".jpg");
            add(".png");
            add(".jpeg");
            add(".JPG");
            add(".bmp");
            add(".BMP");


        }
    }

    static class ImageTypeListVideo extends ArrayList<String> {
        ImageTypeListVideo()
        {
            super();

            add(".3gp");
            add(".3GP");
            add(".mp4");
            add(".MP4");
            add(".ts");
            add(".TS");
            add(".webm");
            add(".WEBM");
            add(".mkv");
            add(".MKV");
            add(".avi");
            add(".AVI");



        }
    }


}
