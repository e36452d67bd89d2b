/*
 * Shows a non-cancelable dialog at the bottom of the screen that lists other apps in a horizontal
 * list. onCreateDialog styles the dialog, adds one Autograph+ entry with a rounded cover, sets the
 * adapter and then registers the item click handler on the list it just found. A tap checks
 * connectivity, then opens the app's store page through a market link, falling back to a web page
 * when no app handles that link. The close button dismisses the dialog.
 */
package com.evtalor.ezywatermarklite;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.evtalor.ezyvideowatermarklite.utils.Common;
import com.evtalor.ezywatermark.R;
import com.evtalor.ezywatermarklite.Utils.CommonMethods;
import com.evtalor.ezywatermarklite.custom.HorizontalListView;

import java.util.ArrayList;
import java.util.List;

//Purpose : Dialog for Our more apps
public class OurMoreAppsDialogFragment extends DialogFragment implements View.OnClickListener {

    List<OurMoreAppsData> OurMoreAppsList = new ArrayList<OurMoreAppsData>();

    HorizontalListView lvOurMoreApps;
    Dialog objDialog;

    Button btnInitialCloseOurMoreApps;

    Context context;


    public static OurMoreAppsDialogFragment newInstance() {

        return new OurMoreAppsDialogFragment();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The context is cached here because the adapter, the network check and the network toast
        // all read it later.
        context = getActivity();
        objDialog = new Dialog(context);
        Window window = objDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        objDialog.setTitle(null);
        objDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        objDialog.setContentView(R.layout.initial_our_more_apps);
        objDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        // Both the Dialog and the DialogFragment are made non-cancelable, so back presses and
        // outside touches are ignored and only the close button dismisses.
        objDialog.setCancelable(false);
        setCancelable(false);

        lvOurMoreApps = (HorizontalListView) objDialog.findViewById(R.id.lvOurMoreApps);
        btnInitialCloseOurMoreApps = (Button) objDialog.findViewById(R.id.btnInitialCloseOurMoreApps);

        btnInitialCloseOurMoreApps.setOnClickListener(this);

        // The id "2" routes taps on this entry to the Autograph package, and the cover's corners
        // are rounded with a 10-pixel radius.
        OurMoreAppsList.add(new OurMoreAppsData("2", getRoundedCornerBitmap(BitmapFactory.decodeResource(context.getResources(),
                R.drawable.ic_more_app_autograph), 10), "Autograph+", getResources().getString(R.string.initial_autograph_description)));

        lvOurMoreApps.setAdapter(new OurMoreAppsAdapter(context, OurMoreAppsList));

        // This must run after lvOurMoreApps is found above, because it attaches the listener to
        // that view.
        RegisterCatalogsListViewClickListener();
        return objDialog;
    }

    //Purpose : Opens the store page of the tapped app
    public void RegisterCatalogsListViewClickListener() {
        lvOurMoreApps.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                OurMoreAppsData data = OurMoreAppsList.get(position);
                String sPackageqNamePro = null;
                if (data.getOurmoreapps_id().equalsIgnoreCase("1")) {
                    sPackageqNamePro = "com.evtalor.ezywatermarkpro";
                }
                if (data.getOurmoreapps_id().equalsIgnoreCase("2")) {
                    sPackageqNamePro = CommonMethods.sPackageNameAutographPro;
                }
                // With neither wifi nor mobile connected, no store page is opened and a network
                // toast is shown instead.
                if (checkNetworkStatus()) {
                    Intent intent;
                    try {
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + sPackageqNamePro));
                        startActivity(intent);
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://play.google.com/store/apps/details?id=" + sPackageqNamePro)));
                    }
                } else {
                    Common.showNetworkToast(context);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnInitialCloseOurMoreApps) {
            try {
                objDialog.dismiss();
            } catch (Exception e) {

            }

        }
    }

    /**
     * Counts the device as online when either the wifi or the mobile network reports connected;
     * any exception while querying is treated as offline.
     */
    public boolean checkNetworkStatus() {
        try {
            ConnectivityManager connec = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifiInfo = connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobileInfo = connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (wifiInfo.isConnected() || mobileInfo.isConnected()) {
                return true;
            } else {
                return false;
            }
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Returns a new ARGB_8888 bitmap of the same size whose corners are rounded by the given pixel
     * radius and made transparent; it draws from the input bitmap and does not write to it.
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int pixels) {
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap
                .getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);

        int color = 0xff424242;
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF rectF = new RectF(rect);
        float roundPx = pixels;

        paint.setAntiAlias(true);
        // Clears the new canvas to fully transparent, so everything outside the rounded rectangle
        // stays empty.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        // The rounded rectangle serves as a mask: its alpha decides where the next step may draw.
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        // SRC_IN keeps source pixels only where the destination already has alpha, so the bitmap
        // shows inside the rounded shape and is cut away at the corners.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return result;
    }

}
