package com.evtalor.ezywatermarklite.socialmedia.instagram;

/**
 * A photo of the old Instagram media response, as Parsing fills it: the thumbnail's and the
 * standard resolution image's size and URL.
 */
public class InstaPhoto {
    public int thumb_width;
    public int thumb_height;
    public String thumb_res;
    public int standard_width;
    public int standard_height;
    public String standard_res;
}
