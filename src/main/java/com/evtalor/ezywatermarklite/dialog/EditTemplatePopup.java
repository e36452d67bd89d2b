/*
 * Shows a small options popup with Delete and Rename entries. Each tap calls the matching listener
 * method and then closes the popup. Each show() builds a new AlertDialog held only in a local
 * variable, so the popup can only be closed through the two options or the dialog's default cancel
 * behaviour. setListener must be called before a tap, because neither handler checks for null.
 */
package com.evtalor.ezywatermarklite.dialog;

import android.app.Activity;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.evtalor.ezywatermark.R;

import java.util.EventListener;

public class EditTemplatePopup {

    Activity activity;
    private TemplatePopupListener templatePopupListener = null;

    private TextView    textDeleteTemplate;
    private TextView    textRenameTemplate;

    public interface  TemplatePopupListener extends EventListener
    {
        void onDelete();
        void onRename();
    }

    public EditTemplatePopup(Activity activity)
    {
        super();
        this.activity = activity;
    }

    public void setListener(TemplatePopupListener listener)
    {
        this.templatePopupListener = listener;
    }

    public void show()
    {
        // The two-argument builder applies the app's custom alert dialog style on top of the light
        // device-default dialog context.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(activity, android.R.style.Theme_DeviceDefault_Light_Dialog), R.style.Theme_EzyWatermark_AlertDialogCustom);
        LayoutInflater inflater = activity.getLayoutInflater();

        final AlertDialog dialog = dialogBuilder.create();
        final View dialogView = inflater.inflate(R.layout.dialog_edit_template, null);
        dialog.setView(dialogView);

        textDeleteTemplate = dialogView.findViewById(R.id.textDeleteTemplate);
        textRenameTemplate = dialogView.findViewById(R.id.textRenameTemplate);

        textDeleteTemplate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs before dismiss, so the popup is still visible while the
                // handler reacts.
                templatePopupListener.onDelete();
                dialog.dismiss();
            }
        });
        textRenameTemplate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Follows the same order as delete: it notifies the listener first and then closes
                // the popup.
                templatePopupListener.onRename();
                dialog.dismiss();
            }
        });

        dialog.show();
    }
}
