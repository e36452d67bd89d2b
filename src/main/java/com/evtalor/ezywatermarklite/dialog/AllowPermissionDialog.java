/*
 * Shows a dialog with no title on a semi-transparent background. It explains which permission is
 * needed by using the system label of that permission's group, and passes Cancel or Settings taps
 * to a listener. Callers set the permission name and the listener before calling show(). show()
 * runs super.show() first, which runs onCreate on the first show, so the layout exists before
 * views are looked up and the description is filled.
 */
package com.evtalor.ezywatermarklite.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.evtalor.ezywatermark.R;

import java.util.EventListener;
import java.util.Objects;

public class AllowPermissionDialog extends Dialog implements View.OnClickListener {

    public Activity activity;
    /**
     * onClick calls this without a null check, so it must be set before the user can tap either
     * option.
     */
    private PermissionDialogListener permissionDialogListener;
    private TextView textDescription;
    /**
     * Must be set before show(), because show() passes it to getPermissionInfo.
     */
    private String csPermission;

    public AllowPermissionDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    public interface PermissionDialogListener extends EventListener {

        void onCancel();

        void onOpenAppSettings();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The window feature has to be requested before setContentView, or the platform rejects
        // the request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_allow_permission);

        Window window = getWindow();
        Objects.requireNonNull(window).setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(R.color.black_transparent)));
    }

    @Override
    public void show() {
        super.show();

        // The views can only be found after super.show(), because the content view is set in
        // onCreate during the first show.
        textDescription = findViewById(R.id.textDescription);
        TextView textCancel = findViewById(R.id.textCancel);
        TextView textSettings = findViewById(R.id.textSettings);

        textCancel.setOnClickListener(this);
        textSettings.setOnClickListener(this);

        setPermissionDescription();
    }

    public void setPermissionName(String csPermissionName)
    {
        csPermission = csPermissionName;
    }

    public void setPermissionDescription()
    {
        String csPermissionDescription = "";

        PackageManager pm = activity.getPackageManager();

        try {
            // If the name is unknown, NameNotFoundException skips the rest and the text stays as
            // the layout defines it.
            PermissionInfo permissionInfo = pm.getPermissionInfo(csPermission, 0);
            PermissionGroupInfo permGroupInfo = pm.getPermissionGroupInfo(permissionInfo.group, 0);

            // For example, a group labelled "Camera" gives "Camera.", and the text becomes
            // description_1 + "Camera." + " " + description_2 + " Camera.".
            csPermissionDescription = permGroupInfo.loadLabel(pm)+".";
            String csNotWorking = activity.getResources().getString(R.string.id_permission_description_1)+csPermissionDescription+" "
                    +activity.getResources().getString(R.string.id_permission_description_2)+" "+csPermissionDescription;

            textDescription.setText(csNotWorking);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void setPermissionsListener(PermissionDialogListener listener)
    {
        this.permissionDialogListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Routes by view id, because this single listener serves both text buttons.
        if (v.getId() == R.id.textCancel)
            this.permissionDialogListener.onCancel();
        else if (v.getId() == R.id.textSettings)
            this.permissionDialogListener.onOpenAppSettings();

    }
}
