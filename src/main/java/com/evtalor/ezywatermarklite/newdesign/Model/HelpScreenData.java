/*
 * Immutable holder for one help screen: a header and description string plus an image and a
 * background Drawable, all fixed at construction and read back through getters with no checks or
 * defaults, so null arguments are returned as null.
 */
package com.evtalor.ezywatermarklite.newdesign.Model;

import android.graphics.drawable.Drawable;

public class HelpScreenData {
    private final String help_header;
    private final String help_desc;
    private final Drawable help_image;
    private final Drawable help_background;

    public HelpScreenData(String help_header, String help_desc, Drawable help_image, Drawable help_background) {
        this.help_header = help_header;
        this.help_desc = help_desc;
        this.help_image = help_image;
        this.help_background = help_background;
    }

    public String getHelp_header() {
        return help_header;
    }

    public String getHelp_desc() {
        return help_desc;
    }

    public Drawable getHelp_image() {
        return help_image;
    }

    public Drawable getHelp_background() {
        return help_background;
    }
}
