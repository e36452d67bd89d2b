/*
 * Shows a semi-transparent popup with no title that displays a caption set by the caller and
 * closes itself one second after it appears. setTitle must be called before show(), because show()
 * copies the stored text into the view once.
 */
package com.evtalor.ezywatermarklite.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtalor.ezywatermark.R;

public class AutographedSavedPopup extends Dialog {

    public Activity activity;
    /**
     * Starts empty, so a popup shown without setTitle has a blank caption.
     */
    private String csTitle = "";

    private RelativeLayout layoutSaved;
    private ImageView   imageSaved;
    private TextView    textSaved;

    public AutographedSavedPopup(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_autograph_saved);
        getWindow().setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(R.color.black_transparent)));
    }

    /**
     * Stores the caption instead of setting a window title. String arguments bind to this overload
     * rather than Dialog's CharSequence version.
     */
    public void setTitle(String csTitle)
    {
        this.csTitle = csTitle;
    }

    @Override
    public void show() {
        super.show();

        // These views are found only after super.show() has run onCreate and set the layout.
        layoutSaved = findViewById(R.id.layoutSaved);
        imageSaved  = findViewById(R.id.imageSaved);
        textSaved   = findViewById(R.id.textSave);

        textSaved.setText(csTitle);

        // Close the popup automatically after one second
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, 1000);
    }
}
