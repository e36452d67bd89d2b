/*
 * Shows a preview of one sticker catalog, chosen by the catalog_name intent extra, and lets the
 * user download it: Pro builds download at once, and other builds go through InappPurchase first.
 * onCreate builds the screen, and getIntentData maps the name to a cover image, a lowercase folder
 * name, a zip URL and a product id. The toolbar download icon runs setServerURL, which decides
 * between downloading and purchasing. DownloadFileFromURL hands the zip to the system
 * DownloadManager, polls its progress into a dialog, then copies the file into the stickers
 * folder; UnzipCatalogFolder extracts it there, cleans up, raises CatalogActivity's downloaded
 * flag and closes the screen. The two tasks share the manager, downloadId and sFolderName fields,
 * so startDownloadingCatalogFile must set manager before either task runs.
 */
package com.evtalor.ezywatermarklite;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.evtalor.ezyvideowatermarklite.utils.Common;
import com.evtalor.ezywatermark.R;
import com.evtalor.ezywatermarklite.Utils.CommonMethods;
import com.evtalor.ezywatermarklite.newdesign.BaseBackButtonActivity;
import com.evtalor.ezywatermarklite.newdesign.CommonClass.Logger;
import com.evtalor.inappPurchase.InappPurchase;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class CatalogPicturesBuyActivity extends BaseBackButtonActivity {

    String TAG = "APP_LOG";
    /**
     * Indeterminate dialog owned by UnzipCatalogFolder; the download task uses pDialog instead.
     */
    ProgressDialog progDailog = null;
    ImageView ivCatalogPictureBuyCoverPhoto;
    TextView tvCatalogPictureBuyPriceText;
    Button btnCatalogPictureBuyHeaderBack, btnCatalogPictureBuyHeaderDownload;
    private ProgressDialog pDialog;
    /**
     * All three stay null until getIntentData matches a known catalog name; sFolderName is always
     * lowercase and names both the zip file and the extracted folder.
     */
    private String file_url = null, sFolderName, sTitleName;
    String sCatalogPictureName;
    /**
     * Id returned by DownloadManager.enqueue; the download task polls with it and the unzip task
     * removes the download entry by it at the very end.
     */
    public long downloadId = 0;
    /**
     * Product id checked and sold by InappPurchase; null while the catalog name is unknown.
     */
    private String ITEM_SKU = null;
    InappPurchase inappPurchase = null;
    DownloadManager manager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        CommonMethods.updateAppLanguage(this);

        super.onCreate(savedInstanceState);
        // setMainContent builds the UI only when this string differs, ignoring case, from the
        // denial text it checks.
        setMainContent(getString(R.string.allow));
    }


    public void setMainContent(final String result) {

        // Access denied: nothing is shown
        if (!result.equalsIgnoreCase("Don't allow the user access")) {

            // The layout must be set before uiInit, because every findViewById lookup there
            // depends on it.
            setContentView(R.layout.activity_catalog_pictures_buy);

            uiInit();
        }
    }


    private void uiInit() {

        // Lite builds create the purchase helper here; any other build that reaches dialogSettings
        // creates it there on demand.
        if (CommonMethods.isVideoWatermarkLite(this) || CommonMethods.isImageWatermarkLite(this)) {
            inappPurchase = new InappPurchase(this);
        }

        ivCatalogPictureBuyCoverPhoto = (ImageView) findViewById(R.id.ivCatalogPictureBuyCoverPhoto);
        tvCatalogPictureBuyPriceText = (TextView) findViewById(R.id.tvCatalogPictureBuyPriceText);

        // Runs after the two view lookups because it writes the cover image and price text into
        // them.
        getIntentData();

        assignTypefaceToTextFields();

        inAppServiceStartUp();

        addFlurryEventLog_CatalogView();

        // Tapping the download icon runs setServerURL; the callback itself returns null.
        addButtonToEnd(createImageButtonForToolbar(R.drawable.catalog_download, 36, false, () -> {
            setServerURL();
            return null;
        }));

    }

    private void assignTypefaceToTextFields() {

        Typeface mediun = Typeface.createFromAsset(getAssets(), "fonts/HelveticaNeueLTPro-ThEx.otf");

        tvCatalogPictureBuyPriceText.setTypeface(mediun);

    }

    private void getIntentData() {
        // Order matters: populateImageViewWithImage sets sFolderName, which setSKUIdAndURL puts
        // into the URL. A missing extra makes equalsIgnoreCase throw, which is swallowed here and
        // leaves sFolderName, file_url and ITEM_SKU null.
        try {
            sCatalogPictureName = getIntent().getStringExtra("catalog_name");
            setTitle(sCatalogPictureName);
            populateImageViewWithImage(sCatalogPictureName);
            setSKUIdAndURL();
        } catch (Exception e) {

        }
    }

    private void populateImageViewWithImage(String sCatalogName) {
        // Pro builds show the literal "Ready to download" and others show the one-time buy string.
        // Names match ignoring case, so "emoticons" or "EMOTICONS" both select the first branch,
        // giving sFolderName "emoticons" and title "Emoticons"; an unknown name sets nothing and
        // leaves the cover empty.
        String STRING_BUY_NOW = (CommonMethods.isImageWatermarkPro(this) || CommonMethods.isVideoWatermarkPro(this)) ? "Ready to download" : getString(R.string.ID_BUY_NOW_one_time);
        if (sCatalogName.equalsIgnoreCase("Emoticons")) {
            ivCatalogPictureBuyCoverPhoto.setBackgroundResource(R.drawable.catalog_emotions_preview);
            tvCatalogPictureBuyPriceText.setText(STRING_BUY_NOW);
            tvCatalogPictureBuyPriceText.bringToFront();
            sFolderName = "Emoticons".toLowerCase();
            sTitleName = "Emoticons";
        }
        if (sCatalogName.equalsIgnoreCase("FunKit")) {
            ivCatalogPictureBuyCoverPhoto.setBackgroundResource(R.drawable.catalog_funkit_preview);
            tvCatalogPictureBuyPriceText.setText(STRING_BUY_NOW);
            tvCatalogPictureBuyPriceText.bringToFront();
            sFolderName = "FunKit".toLowerCase();
            sTitleName = "FunKit";
        }
        if (sCatalogName.equalsIgnoreCase("Cartoons")) {
            ivCatalogPictureBuyCoverPhoto.setBackgroundResource(R.drawable.catalog_cartoons_preview);
            tvCatalogPictureBuyPriceText.setText(STRING_BUY_NOW);
            tvCatalogPictureBuyPriceText.bringToFront();
            sFolderName = "Cartoons".toLowerCase();
            sTitleName = "Cartoons";
        }
        if (sCatalogName.equalsIgnoreCase("Stickers")) {
            ivCatalogPictureBuyCoverPhoto.setBackgroundResource(R.drawable.catalog_stickers_preview);
            tvCatalogPictureBuyPriceText.setText(STRING_BUY_NOW);
            tvCatalogPictureBuyPriceText.bringToFront();
            sFolderName = "Stickers".toLowerCase();
            sTitleName = "Stickers";
        }
        if (sCatalogName.equalsIgnoreCase("Skulls")) {
            ivCatalogPictureBuyCoverPhoto.setBackgroundResource(R.drawable.catalog_skulls_preview);
            tvCatalogPictureBuyPriceText.setText(STRING_BUY_NOW);
            tvCatalogPictureBuyPriceText.bringToFront();
            sFolderName = "Skulls".toLowerCase();
            sTitleName = "Skulls";
        }
        if (sCatalogName.equalsIgnoreCase("Eagles")) {
            ivCatalogPictureBuyCoverPhoto.setBackgroundResource(R.drawable.catalog_eagles_preview);
            tvCatalogPictureBuyPriceText.setText(STRING_BUY_NOW);
            tvCatalogPictureBuyPriceText.bringToFront();
            sFolderName = "Eagles".toLowerCase();
            sTitleName = "Eagles";
        }
        if (sCatalogName.equalsIgnoreCase("Horoscopes")) {
            ivCatalogPictureBuyCoverPhoto.setBackgroundResource(R.drawable.catalog_horoscopes_preview);
            tvCatalogPictureBuyPriceText.setText(STRING_BUY_NOW);
            tvCatalogPictureBuyPriceText.bringToFront();
            sFolderName = "Horoscopes".toLowerCase();
            sTitleName = "Horoscopes";
        }
    }

    private void setServerURL() {
        // Fills the URL and product id lazily when they are still null at tap time.
        if (file_url == null || ITEM_SKU == null) {
            setSKUIdAndURL();
        }
        if (CommonMethods.isImageWatermarkPro(this) || CommonMethods.isVideoWatermarkPro(this)) {
            // Pro builds skip purchasing but need connectivity; offline they only get a toast and
            // nothing is queued.
            if (Common.isConnectedWithInternet(this)) {
                startDownloadingCatalogFile();
            } else {
                Toast.makeText(this, R.string.NETWORK_ERROR, Toast.LENGTH_SHORT).show();
            }
        } else {
            // Other builds go through the purchase check, which downloads once the item is owned.
            dialogSettings();
        }
    }

    public void setSKUIdAndURL() {
        if (sCatalogPictureName.equalsIgnoreCase("Emoticons")) {
            // With sFolderName "emoticons" this yields sBaseURLCatalogs followed by
            // "emoticons.zip"; each branch repeats this pattern with its own folder name.
            file_url = CommonMethods.sBaseURLCatalogs + sFolderName + ".zip";
            ITEM_SKU = "catalog.emoticons.test";
        }
        if (sCatalogPictureName.equalsIgnoreCase("FunKit")) {
            file_url = CommonMethods.sBaseURLCatalogs + sFolderName + ".zip";
            ITEM_SKU = "catalog.funkit.test";
        }
        if (sCatalogPictureName.equalsIgnoreCase("Cartoons")) {
            file_url = CommonMethods.sBaseURLCatalogs + sFolderName + ".zip";
            ITEM_SKU = "catalog.cartoons.test";
        }
        if (sCatalogPictureName.equalsIgnoreCase("Stickers")) {
            file_url = CommonMethods.sBaseURLCatalogs + sFolderName + ".zip";
            ITEM_SKU = "catalog.stickers.test";
        }
        if (sCatalogPictureName.equalsIgnoreCase("Skulls")) {
            file_url = CommonMethods.sBaseURLCatalogs + sFolderName + ".zip";
            ITEM_SKU = "catalog.skulls.test";
        }
        if (sCatalogPictureName.equalsIgnoreCase("Eagles")) {
            file_url = CommonMethods.sBaseURLCatalogs + sFolderName + ".zip";
            ITEM_SKU = "catalog.eagles.test";
        }
        if (sCatalogPictureName.equalsIgnoreCase("Horoscopes")) {
            file_url = CommonMethods.sBaseURLCatalogs + sFolderName + ".zip";
            ITEM_SKU = "catalog.horoscope.test";
        }
    }

    private void startDownloadingCatalogFile() {

        // Stored in a field before the task starts, since the download task enqueues and polls
        // with it and the unzip task removes the entry through it.
        manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);

        // The argument is the current file_url; the task itself reads the field again.
        new DownloadFileFromURL().execute(file_url);

    }

    /**
     * Copies file a to path b in 1444-byte chunks. If a does not exist nothing is written and the
     * result is still true; only an exception while opening, reading or writing gives false.
     */
    public static boolean copyFile(String a, String b) {

        try {
            if ((new File(a)).exists()) {
                int byteread;
                try (InputStream inStream = new FileInputStream(a); //읽을 파일
                     FileOutputStream fs = new FileOutputStream(b)) {
                    byte[] buffer = new byte[1444];
                    while ((byteread = inStream.read(buffer)) != -1) {
                        fs.write(buffer, 0, byteread);
                    }
                }
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Only a RESULT_OK answer to request code 1001 starts the download; any other result
            // is ignored.
            case 1001:
                if (resultCode == RESULT_OK) {
                    startDownloadingCatalogFile();
                }
        }
    }

    public void onDestroy() {
        super.onDestroy();
    }

    // to check internet connection
    public boolean checkNetworkStatus() {
        // True when either Wi-Fi or mobile data reports connected. getNetworkInfo returns null for
        // a transport the device lacks, so isConnected then throws; the exception is logged and
        // the result is false.
        boolean network = false;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (wifiInfo.isConnected() || mobileInfo.isConnected()) {
                network = true;
            }
        } catch (Exception e) {
            Logger.writeExceptionLog(getClass().getSimpleName(), "checkNetworkStatus()", "Exception: ", e, true);
            network = false;
        }
        return network;
    }

    private void dialogSettings() {
        if (inappPurchase == null) {
            inappPurchase = new InappPurchase(this);
        }
        // The listener is registered before the ownership check and dialog, so both a fresh
        // purchase and an already-owned item lead to the download; the watch-ad callback does
        // nothing.
        inappPurchase.setListener(new InappPurchase.OnInAppPurchaseListener() {
            @Override
            public void onItemPurchased(String productId) {
                startDownloadingCatalogFile();
            }

            @Override
            public void onItemAlreadyPurchased(String productId) {
                startDownloadingCatalogFile();
            }

            @Override
            public void onItemWatchAd() {

            }
        });
        // An owned item downloads at once; otherwise the purchase dialog is shown for ITEM_SKU,
        // and the listener above continues after a purchase.
        if (inappPurchase.isPurchase(ITEM_SKU, false)) {
            startDownloadingCatalogFile();
        } else {
            inappPurchase.showPurchaseDialog(getString(R.string.Purchase_Stamp), ITEM_SKU);

        }
    }

    private void AlertMessageResotore() {
        // Reuses the yes/no dialog layout with the option list and yes/no row hidden, leaving the
        // purchase-already-done message and a single OK that dismisses.
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.myPopupMenuText));
        final AlertDialog dialog = builder.create();
        View view = getLayoutInflater().inflate(R.layout.dialog_yes_no, null);

        dialog.setView(view);

        LinearLayout layout = (LinearLayout) view.findViewById(R.id.list_options);
        layout.setVisibility(View.GONE);

        layout = (LinearLayout) view.findViewById(R.id.btn_yesno);
        layout.setVisibility(View.GONE);

        TextView textView = (TextView) view.findViewById(R.id.msg_textview);
        textView.setText(getResources().getString(R.string.main_text_font_purchase_already_done));

        TextView ok = (TextView) view.findViewById(R.id.ok_btn);
        ok.setText(getResources().getString(R.string.OK));
        ok.setOnClickListener(v -> dialog.dismiss());

        dialog.show();
    }


    private void AlertMessagePurchase() {
        // Same stripped-down layout as AlertMessageResotore, showing the restore-unavailable
        // message instead.
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.myPopupMenuText));
        final AlertDialog dialog = builder.create();
        View view = getLayoutInflater().inflate(R.layout.dialog_yes_no, null);

        dialog.setView(view);

        LinearLayout layout = (LinearLayout) view.findViewById(R.id.list_options);
        layout.setVisibility(View.GONE);

        layout = (LinearLayout) view.findViewById(R.id.btn_yesno);
        layout.setVisibility(View.GONE);

        TextView textView = (TextView) view.findViewById(R.id.msg_textview);
        textView.setText(getResources().getString(R.string.ID_INAPP_RESTOTE_UNAVAILABLE));

        TextView ok = (TextView) view.findViewById(R.id.ok_btn);
        ok.setText(getResources().getString(R.string.OK));
        ok.setOnClickListener(v -> dialog.dismiss());

        dialog.show();
    }

    /*
     * --- Flurry Analytics Event Log ---
     * */
    private void addFlurryEventLog_CatalogView() {

        // Logs one analytics event each time uiInit builds the screen, with the preview key mapped
        // to "YES".
        Map<String, String> flurryCatalogViewEventMap = new HashMap<String, String>();
        flurryCatalogViewEventMap.put(CommonMethods.PURCHASE_PREVIEW_CONTROLLER, "YES");
        CommonMethods.addFlurryAnalyticsEvent(flurryCatalogViewEventMap, CommonMethods.PURCHASE_PREVIEW_CONTROLLER);

    }

    private void addFlurryEventLog_CatalogPurchased(String sPurchaseType) {

        // Records how the catalog was obtained and which catalog it was, under the download-tapped
        // event.
        Map<String, String> flurryFlurryCatalogDownloadEventMap = new HashMap<String, String>();
        flurryFlurryCatalogDownloadEventMap.put(CommonMethods.FLURRY_EVENT_PURCHASE_TYPE, sPurchaseType);
        flurryFlurryCatalogDownloadEventMap.put(CommonMethods.FLURRY_EVENT_CATEGORY_NAME, sCatalogPictureName);
        CommonMethods.addFlurryAnalyticsEvent(flurryFlurryCatalogDownloadEventMap, CommonMethods.PURCHASE_DOWNLOAD_TAPPED);

    }


    private void inAppServiceStartUp() {

    }


    private void getProductDetailPurchase(final String purchase_restore) {

    }


    public class RandomString {

        /**
         * Lengths below 1 are rejected. Field initializers run before this body, so symbols and
         * random already exist; symbols gets '0'..'9' at indices 0..9 and 'a'..'z' at 10..35, for
         * example idx 10 gives 'a' and idx 35 gives 'z'.
         */
        public RandomString(int length) {
            if (length < 1) {
                throw new IllegalArgumentException("length < 1: " + length);
            }
            buf = new char[length];
            for (int idx = 0; idx < 10; ++idx) {
                symbols[idx] = (char) ('0' + idx);
            }

            for (int idx = 10; idx < 36; ++idx) {
                symbols[idx] = (char) ('a' + idx - 10);
            }
        }

        /**
         * Each call overwrites the shared buf with characters drawn uniformly from the 36 symbols
         * and returns a new String built from it, so earlier results do not change.
         */
        public String nextString() {
            for (int idx = 0; idx < buf.length; ++idx) {
                buf[idx] = symbols[random.nextInt(symbols.length)];
            }
            return new String(buf);
        }

        private final char[] symbols = new char[36];

        private final Random random = new Random();

        private final char[] buf;

    }

    private class DownloadFileFromURL extends AsyncTask<String, Integer, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Non-cancelable horizontal bar from 0 to 100, which onProgressUpdate fills from the
            // polled percentages.
            pDialog = new ProgressDialog(CatalogPicturesBuyActivity.this);
            pDialog.setMessage(getString(R.string.downloading_pkg));
            pDialog.setIndeterminate(false);
            pDialog.setMax(100);
            pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            pDialog.setCancelable(false);
            pDialog.show();

            Toast.makeText(CatalogPicturesBuyActivity.this, R.string.downloading_start, Toast.LENGTH_SHORT).show();
        }


        protected Boolean doInBackground(String... f_url) {
            try {
                //setup download
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(file_url));
                String mCredentials = CommonMethods.sBaseUrlCatalogsBasicAuthCredentials;
                // HTTP Basic scheme: "Basic " followed by the Base64 of the credential bytes, with
                // NO_WRAP so no line break ends up in the header value.
                String auth = "Basic " + new String(Base64.encode(mCredentials.getBytes(), Base64.NO_WRAP));
                request.addRequestHeader("Authorization", auth);
                request.setDescription(getResources().getString(R.string.ID_DOWNLOAD_STARTED));
                request.setTitle(sTitleName);
                request.allowScanningByMediaScanner();
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                // The same Downloads location that setDestinationInExternalPublicDir targets
                // below, kept as a File so it can be copied and deleted after completion.
                String destPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + File.separator
                        + sFolderName + ".zip";
                File destFile = new File(destPath);
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, sFolderName + ".zip");

                // enqueue returns at once, so completion has to be detected by the loop below.
                downloadId = manager.enqueue(request);

                // Poll the download manager until the download completes
                boolean downloading = true;
                while (downloading) {
                    // Connectivity is rechecked on every pass; losing it throws
                    // UnknownHostException, which the catch turns into false and a network-error
                    // toast.
                    if (Common.isConnectedWithInternet(CatalogPicturesBuyActivity.this)) {
                        DownloadManager.Query q = new DownloadManager.Query();
                        q.setFilterById(downloadId);

                        Cursor cursor = manager.query(q);
                        // An empty cursor means the id is no longer known to the manager, which
                        // counts as a failure.
                        if (!cursor.moveToFirst()) {
                            cursor.close();
                            throw new IllegalStateException("Download not found");
                        }
                        double bytes_downloaded = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                        double bytes_total = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));

                        // Success ends the loop only after this pass still publishes its
                        // percentage; a failed status throws instead.
                        if (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
                            downloading = false;
                        }
                        if (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_FAILED) {
                            cursor.close();
                            throw new IllegalStateException("Download failed");
                        }

                        // Percentage of bytes received: 512 of 2048 bytes gives (512 * 100) / 2048
                        // = 25. The same value is published to the progress dialog.
                        Log.d(TAG, "DOWNLOADING PROGRESS: " + (int) ((bytes_downloaded * 100) / bytes_total));

                        //Downloading percentage
                        publishProgress((int) ((bytes_downloaded * 100) / bytes_total));
                        cursor.close();
                    } else {
                        throw new UnknownHostException();
                    }
                }

                // The finished zip is copied into the stickers folder under the same name,
                // creating the target file first if absent, and the Downloads copy is deleted;
                // UnzipCatalogFolder reads this copy.
                File oldFolder = new File(Common.getT_StickersAppPath(CatalogPicturesBuyActivity.this) + File.separator + sFolderName + ".zip");
                if (!oldFolder.exists()) {
                    oldFolder.createNewFile();
                }
                CommonMethods.copyFile(destFile, oldFolder);
                destFile.delete();

            } catch (Exception e) {
                e.printStackTrace();
                // Any failure while queuing, polling, copying or deleting makes the task report
                // false.
                return false;
            }
            return true;
        }

        protected void onProgressUpdate(Integer... progress) {
            // progress[0] is the 0..100 percentage computed in doInBackground.
            pDialog.setProgress(progress[0]);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            pDialog.dismiss();
            // The dialog is closed either way; only a successful download chains into extraction.
            if (result) {

                new UnzipCatalogFolder().execute();

            } else {
                Toast.makeText(CatalogPicturesBuyActivity.this, R.string.NETWORK_ERROR, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private class UnzipCatalogFolder extends AsyncTask<Void, Void, Void> {

        /**
         * Set by doInBackground and read by onPostExecute to decide whether the partial folder
         * must be removed.
         */
        private boolean bUnzipFailed = false;

        @Override
        protected void onPreExecute() {

            try {
                progDailog = new ProgressDialog(CatalogPicturesBuyActivity.this);
                progDailog.setMessage(getResources().getString(R.string.catalog_processing));
                // This second setMessage replaces the first, so the dialog shows the please-wait
                // text.
                progDailog.setMessage(getResources().getString(R.string.catalog_please_wait));
                progDailog.setIndeterminate(true);
                progDailog.setCancelable(false);
                progDailog.setCanceledOnTouchOutside(false);
                progDailog.show();
            } catch (Exception e) {
                Logger.errorLog("CatalogPicturesBuyActivity: ", "UnzipCatalogFolder: " + e.getMessage());
            }
        }

        @Override
        protected Void doInBackground(Void... params) {

            // The stickers folder; when it is missing nothing is extracted and bUnzipFailed stays
            // false, so onPostExecute treats the run as a success.
            File parent = new File(Common.getT_StickersAppPath(CatalogPicturesBuyActivity.this) + File.separator);
            if (!parent.exists()) {
                return null;
            }

            try {

                // The copy placed here by DownloadFileFromURL, not the Downloads file.
                File zipFile = new File(parent + File.separator + sFolderName + ".zip");
                ZipInputStream zipinputstream;
                ZipEntry zipEntry;
                zipinputstream = new ZipInputStream(new FileInputStream(zipFile));
                try {

                while ((zipEntry = zipinputstream.getNextEntry()) != null) {
                    String zipEntryName = parent.getAbsolutePath() + File.separator + zipEntry.getName();
                    // The canonical path resolves ".." segments, so an entry such as "../x.png"
                    // lands outside parent and fails the check below, aborting the whole
                    // extraction.
                    File canonicalDir = new File(parent, zipEntry.getName());
                    String canonicalPath = canonicalDir.getCanonicalPath();
                    // Reject entries that would be extracted outside the target folder
                    if (!canonicalPath.startsWith(parent.getCanonicalFile().getPath())) {
                        throw new SecurityException("Security Exception: Not Allowed");
                    }
                    // Directory entries only create folders; a file entry whose folder does not
                    // exist yet makes FileOutputStream throw, which marks the extraction as
                    // failed.
                    if (zipEntry.isDirectory()) {
                        File rootDir = new File(zipEntryName);
                        rootDir.mkdirs();
                    } else {
                        try (BufferedOutputStream bufferoutputstream = new BufferedOutputStream(new FileOutputStream(zipEntryName))) {

                        byte[] buffer = new byte[(int) zipFile.length()];
                        int location;

                        // ZipInputStream.read returns -1 at the end of the current entry, so this
                        // loop writes exactly one entry's bytes.
                        while ((location = zipinputstream.read(buffer)) != -1) {
                            bufferoutputstream.write(buffer, 0, location);
                        }
                        }
                    }
                    // Closing the entry positions the stream for the next getNextEntry call.
                    zipinputstream.closeEntry();
                }
                } finally {
                    // Runs on success, rejection and I/O errors alike, so the zip file handle is
                    // always released.
                    zipinputstream.close();
                }

            } catch (SecurityException e) {
                // Both catch paths mark the run failed, log the message and close the progress
                // dialog.
                bUnzipFailed = true;
                Logger.errorLog("CatalogPicturesBuyActivity: ", "UnzipCatalogFolder: doInBackground: " + e.getMessage());
                progDailog.dismiss();
            } catch (Exception e) {
                bUnzipFailed = true;
                Logger.errorLog("CatalogPicturesBuyActivity: ", "UnzipCatalogFolder: doInBackground: " + e.getMessage());
                progDailog.dismiss();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void args) {
            // The Downloads copy is removed and CatalogActivity is told to re-read its folders. A
            // catalog whose extraction failed has its partial folder removed, so it is not listed
            // as installed.
            File zipFiletoBeDeleted = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + File.separator + sFolderName + ".zip");
            // The download task also deleted this file after copying, so this call only removes it
            // if that earlier delete did not happen.
            zipFiletoBeDeleted.delete();
            if (bUnzipFailed) {
                // Removes the catalog folder, named by sFolderName, under the stickers path.
                CommonMethods.deleteDirectory(new File(Common.getT_StickersAppPath(CatalogPicturesBuyActivity.this), sFolderName));
                Toast.makeText(CatalogPicturesBuyActivity.this, R.string.error_occured_try_again, Toast.LENGTH_SHORT).show();
            }
            // Raised after both success and failure, so CatalogActivity rescans either way.
            CatalogActivity.bIsCatalogFolderDownloaded = true;

            // finish only schedules the activity's teardown, so the download removal and dialog
            // dismissal below still run.
            finish();

            //Remove download data
            manager.remove(downloadId);

            progDailog.dismiss();
        }

    }


}
