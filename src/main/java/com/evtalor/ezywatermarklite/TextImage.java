/*
 * Holds one text overlay's content and styling (text, color, opacity, typeface, shadow flag and
 * transformation matrix) plus an image path.
 */
package com.evtalor.ezywatermarklite;

import android.graphics.Matrix;
import android.graphics.Typeface;

import java.io.Serializable;

public class TextImage implements Serializable {
  public   String txtImagePath;
    public String text;
    public int color;
    public int opacity;
    public Typeface typeface;
    public boolean shadow;
    /**
     * Starts as a new identity matrix; the full constructor replaces it with the given one.
     */
    public Matrix matrix =new Matrix();


    public TextImage(){}
    public TextImage(String t, int c, int o, Typeface tc, boolean s, Matrix pa) {
        text = t;
        color = c;
        opacity = o;
        typeface = tc;
        shadow = s;
        matrix = pa;

    }

}
