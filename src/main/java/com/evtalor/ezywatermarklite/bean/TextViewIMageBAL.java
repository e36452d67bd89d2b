/*
 * Holds an activity with the currently selected text view and image view, all set once in the
 * constructor; the class has no accessors, so no other code can read them.
 */
package com.evtalor.ezywatermarklite.bean;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.TextView;

public class TextViewIMageBAL {


    private Activity activity;
    private TextView current_Selected_Image_textView;
    private ImageView currentSelectedImage;

    public TextViewIMageBAL(Activity activity, TextView current_Selected_Image_textView, ImageView currentSelectedImage) {

        this.current_Selected_Image_textView = current_Selected_Image_textView;
        this.currentSelectedImage = currentSelectedImage;

        this.activity = activity;
    }


}
