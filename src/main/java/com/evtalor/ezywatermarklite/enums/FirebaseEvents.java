/*
 * Maps each analytics event constant to the string label it sends. Most labels repeat the
 * constant's own name. The first four constants use different strings, and QR_Code uses a label
 * containing a space.
 */
package com.evtalor.ezywatermarklite.enums;

public enum FirebaseEvents {
    SelectingSingleImageOrVideoForCanvas("Canvas_Image_Or_Video_Selection"),
    SelectingTemplateBackgroundImage("Template_Bg_Image_Selection"),
    SelectingWatermarksFromCanvasMenu("Watermark_Image_Selection"),
    SavingTemplateFrom("Save_Template"),
    Selection_Option("Selection_Option"),
    Camera("Camera"),
    Files("Files"),
    Library("Library"),
    Instagram("Instagram"),
    Facebook("Facebook"),
    Autograph("Autograph"),
    Gallery("Gallery"),
    Google_Drive("Google_Drive"),
    One_Drive("One_Drive"),
    QR_Code("QR Code"),
    Template("Template"),
    Create_Template("Create_Template"),
    Saved_Menu("Saved_Menu"),
    Export_Menu("Export_Menu");
    /**
     * Fixed for each constant at construction and read directly, since there is no getter.
     */
    public final String label;

    FirebaseEvents(String label) {
        this.label = label;
    }
}
