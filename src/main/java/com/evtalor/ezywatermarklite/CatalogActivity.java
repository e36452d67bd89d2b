/*
 * Shows the sticker catalogs as a list and downloads the catalogs the user has already bought.
 * Each row's status comes from whether that catalog's folder exists under the sticker path.
 * Tapping a row opens either the pictures screen or the buy screen. The restore button collects
 * purchased SKUs and turns them into a queue of folder names. Each zip is then fetched by
 * DownloadFileFromURL and extracted by UnzipCatalogFolder, which moves to the next queue entry by
 * index and rebuilds the list when the queue ends. A picked image path from the pictures screen is
 * passed back to this activity's caller.
 */
package com.evtalor.ezywatermarklite;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.evtalor.ezyvideowatermarklite.utils.Common;
import com.evtalor.ezywatermark.R;
import com.evtalor.ezywatermarklite.Utils.CommonMethods;
import com.evtalor.ezywatermarklite.Utils.IntentConstants;
import com.evtalor.ezywatermarklite.newdesign.BaseBackButtonActivity;
import com.evtalor.ezywatermarklite.newdesign.CommonClass.Logger;
import com.evtalor.inappPurchase.InappPurchase;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class CatalogActivity extends BaseBackButtonActivity implements View.OnClickListener {

    /**
     * Dialog id passed to showDialog and dismissDialog, so both calls refer to the same download
     * progress dialog.
     */
    public static final int progress_bar_type = 0;
    /**
     * Icons in row order: loadCatalogDataIntoList uses index i for its i-th row, so reordering
     * this array changes which icon each catalog shows.
     */
    public static int[] Stickers_listitemsicons = {R.drawable.artistic_logo, R.drawable.emoticons_logo, R.drawable.funkit_logo, R.drawable.cartoons_logo, R.drawable.stickers_logo, R.drawable.skulls_logo, R.drawable.eagles_logo, R.drawable.horoscopes_logo};
    /**
     * Static, so it is shared by every instance of this activity; when onResume finds it true, it
     * clears it and rebuilds the list once.
     */
    static boolean bIsCatalogFolderDownloaded;
    private String TAG = "EVTALOR_LOG";
    /**
     * True only when the launching intent's "from" extra equals "temp", ignoring case; it is
     * forwarded to the pictures screen as a boolean "from" extra.
     */
    private boolean checkTemp;
    private ListView lvCatalogList;
    private List<CatalogsData> lCatalogList = new ArrayList<>();
    /**
     * Filled by getSKUIsOfPurchasedCatalogs, which replaces the whole list object with the one the
     * purchase helper returns.
     */
    private List<String> listSKUIDs = new ArrayList<>();
    /**
     * Download queue of folder names; list order is download order, and
     * iFolderIDForSavingDownloadedImages points into it.
     */
    private List<String> listFoldersName = new ArrayList<>();
    private TextView tvCatalogRestoreAll;
    /**
     * Name of the catalog currently being downloaded or extracted; it is also the base name of its
     * zip file under the sticker path.
     */
    private String sFolderNameForSavingDownloadedImages = "";
    /**
     * Index into listFoldersName of the current download; it starts at 0 and is advanced in
     * UnzipCatalogFolder.onPostExecute.
     */
    private int iFolderIDForSavingDownloadedImages = 0;
    private ProgressDialog progDailog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Applied before super.onCreate, so every getString call made afterwards resolves in the
        // chosen app language.
        CommonMethods.updateAppLanguage(CatalogActivity.this);
        super.onCreate(savedInstanceState);
        setMainContent(getString(R.string.allow));
    }

    public void setMainContent(String sStatus) {
        // When the status equals this text, no layout is set and nothing else is initialised;
        // onCreate passes the R.string.allow text here.
        if (sStatus.equalsIgnoreCase("Don't allow the user access")) {
            return;
        }
        setContentView(R.layout.activity_catalog);
        setTitle(getString(R.string.ID_STICKERS));
        CommonMethods.setLayoutDirection(getWindow());

        Bundle bundleIn = getIntent().getExtras();
        // Without extras, checkTemp keeps its default of false.
        if (bundleIn != null) {
            String from = bundleIn.getString("from");
            if ("temp".equalsIgnoreCase(from)) {
                checkTemp = true;
            } else {
                checkTemp = false;
            }
        }

        uiInit();
    }

    private void uiInit() {
        lvCatalogList = (ListView) findViewById(R.id.lvCatalogList);
        // The restore button is built in code and starts hidden (GONE); addButtonToEnd places it,
        // and its clicks are handled in onClick.
        tvCatalogRestoreAll = new TextView(this);
        // Each space becomes a line break, so a two-word label such as "Restore All" is shown on
        // two lines.
        String restoreAll = getResources().getString(R.string.ID_RESTORE_ALL).replace(" ", "\n");
        tvCatalogRestoreAll.setText(restoreAll);
        tvCatalogRestoreAll.setOnClickListener(this);
        tvCatalogRestoreAll.setVisibility(View.GONE);
        // The click listener is registered before the rows are loaded; both need lvCatalogList,
        // which was looked up just above.
        registerCatalogsListViewClickListener();
        loadCatalogDataIntoList();
        inAppServiceStartUp();
        addButtonToEnd(tvCatalogRestoreAll);
    }

    private void assignTypefaceToTextFields() {
        // The font is loaded from assets again on every call; only the restore button gets it.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/HelveticaNeueLTPro-ThEx.otf");
        tvCatalogRestoreAll.setTypeface(typeface);
    }

    private void inAppServiceStartUp() {
    }

    /**
     * Appends eight rows and does not clear the list first, so callers must clear lCatalogList
     * before calling or rows are duplicated. For a missing folder, a user without either pro
     * version sees "$0.99" and the download icon, and a tap opens the buy screen.
     */
    private void loadCatalogDataIntoList() {
        // true when either pro version is owned; non-pro users see a price for missing catalogs
        boolean isTeaser = false;
        if (CommonMethods.isImageWatermarkPro(this) || CommonMethods.isVideoWatermarkPro(this)) {
            isTeaser = true;
        }

        String artisticStatus = getString(R.string.installed);
        // Artistic is always listed as installed with the forward icon, and no folder is checked
        // for it.
        lCatalogList.add(new CatalogsData(1, Stickers_listitemsicons[0], "Artistic", artisticStatus, R.drawable.ic_forword, true));

        // Folder names are lowercased ("Emoticons" becomes "emoticons") to match
        // getFolderNameFromSKUID and the zip names it leads to.
        File emoticonsPath = new File(Common.getT_StickersAppPath(this) + File.separator + "Emoticons".toLowerCase());
        String emoticonsStatus;
        boolean emoticonsPathExist = false;
        // An existing path marks the row installed and downloaded, which decides where a tap leads
        // in registerCatalogsListViewClickListener.
        if (emoticonsPath.exists()) {
            emoticonsStatus = getString(R.string.installed);
            emoticonsPathExist = true;
        } else {
            if (!isTeaser) {
                emoticonsStatus = "$0.99";
            } else {
                emoticonsStatus = getString(R.string.download);
            }
        }
        // The icon starts as download and becomes forward only when the folder exists; the same
        // steps repeat for every catalog below.
        int incrementValue = R.drawable.ic_download;
        if (emoticonsPathExist) {
            incrementValue = R.drawable.ic_forword;
        }
        lCatalogList.add(new CatalogsData(1, Stickers_listitemsicons[1], "Emoticons", emoticonsStatus, incrementValue, emoticonsPathExist));

        File funKitPath = new File(Common.getT_StickersAppPath(this) + File.separator + "FunKit".toLowerCase());
        String funKitStatus = "";
        boolean funKitPathExist = false;
        if (funKitPath.exists()) {
            funKitStatus = getString(R.string.installed);
            funKitPathExist = true;
        } else {
            if (!isTeaser) {
                funKitStatus = "$0.99";
            } else {
                funKitStatus = getString(R.string.download);
            }
        }
        incrementValue = R.drawable.ic_download;
        if (funKitPathExist) {
            incrementValue = R.drawable.ic_forword;
        }
        lCatalogList.add(new CatalogsData(1, Stickers_listitemsicons[2], "FunKit", funKitStatus, incrementValue, funKitPathExist));

        File cartoonPath = new File(Common.getT_StickersAppPath(this) + File.separator + "Cartoons".toLowerCase());
        String cartoonStatus = "";
        boolean cartoonPathExist = false;
        if (cartoonPath.exists()) {
            cartoonStatus = getString(R.string.installed);
            cartoonPathExist = true;
        } else {
            if (!isTeaser) {
                cartoonStatus = "$0.99";
            } else {
                cartoonStatus = getString(R.string.download);
            }
        }
        incrementValue = R.drawable.ic_download;
        if (cartoonPathExist) {
            incrementValue = R.drawable.ic_forword;
        }
        lCatalogList.add(new CatalogsData(1, Stickers_listitemsicons[3], "Cartoons", cartoonStatus, incrementValue, cartoonPathExist));


        File happyCatPath = new File(Common.getT_StickersAppPath(this) + File.separator + "Stickers".toLowerCase());
        String happyCatStatus = "";
        boolean happyCatPathExist = false;
        if (happyCatPath.exists()) {
            happyCatStatus = getString(R.string.installed);
            happyCatPathExist = true;
        } else {
            if (!isTeaser) {
                happyCatStatus = "$0.99";
            } else {
                happyCatStatus = getString(R.string.download);
            }
        }
        incrementValue = R.drawable.ic_download;
        if (happyCatPathExist) {
            incrementValue = R.drawable.ic_forword;
        }
        lCatalogList.add(new CatalogsData(1, Stickers_listitemsicons[4], "Stickers", happyCatStatus, incrementValue, happyCatPathExist));


        File skullsPath = new File(Common.getT_StickersAppPath(this) + File.separator + "Skulls".toLowerCase());
        String skullsStatus = "";
        boolean skullsPathExist = false;
        if (skullsPath.exists()) {
            skullsStatus = getString(R.string.installed);
            skullsPathExist = true;
        } else {
            if (!isTeaser) {
                skullsStatus = "$0.99";
            } else {
                skullsStatus = getString(R.string.download);
            }
        }
        incrementValue = R.drawable.ic_download;
        if (skullsPathExist) {
            incrementValue = R.drawable.ic_forword;
        }
        lCatalogList.add(new CatalogsData(1, Stickers_listitemsicons[5], "Skulls", skullsStatus, incrementValue, skullsPathExist));

        File eaglesPath = new File(Common.getT_StickersAppPath(this) + File.separator + "Eagles".toLowerCase());
        String eaglesStatus = "";
        boolean eaglesPathExist = false;
        if (eaglesPath.exists()) {
            eaglesStatus = getString(R.string.installed);
            eaglesPathExist = true;
        } else {
            if (!isTeaser) {
                eaglesStatus = "$0.99";
            } else {
                eaglesStatus = getString(R.string.download);
            }
        }
        incrementValue = R.drawable.ic_download;
        if (eaglesPathExist) {
            incrementValue = R.drawable.ic_forword;
        }
        lCatalogList.add(new CatalogsData(1, Stickers_listitemsicons[6], "Eagles", eaglesStatus, incrementValue, eaglesPathExist));


        File horoscopesPath = new File(Common.getT_StickersAppPath(this) + File.separator + "Horoscopes".toLowerCase());
        String horoscopesStatus = "";
        boolean horoscopesPathExist = false;
        if (horoscopesPath.exists()) {
            horoscopesStatus = getString(R.string.installed);
            horoscopesPathExist = true;
        } else {
            if (!isTeaser) {
                horoscopesStatus = "$0.99";
            } else {
                horoscopesStatus = getString(R.string.download);
            }
        }
        incrementValue = R.drawable.ic_download;
        if (horoscopesPathExist) {
            incrementValue = R.drawable.ic_forword;
        }
        lCatalogList.add(new CatalogsData(1, Stickers_listitemsicons[7], "Horoscopes", horoscopesStatus, incrementValue, horoscopesPathExist));

        // Removes the row dividers entirely.
        lvCatalogList.setDividerHeight(0);
        lvCatalogList.setDivider(null);

        // A new adapter is created on every reload over the same lCatalogList, so each
        // clear-and-reload replaces the one shown before.
        CatalogsAdapter catalogsAdapter = new CatalogsAdapter(getApplicationContext(), lCatalogList);
        lvCatalogList.setAdapter(catalogsAdapter);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Only the restore button has this class as its click listener here, so its id decides the
        // action.
        if (id == tvCatalogRestoreAll.getId()) {
            restoreAllPurchases();
        }
    }

    private void restoreAllPurchases() {
        try {
            // The purchase list is read only when Wi-Fi or mobile data is connected; otherwise a
            // network toast is shown.
            if (checkNetworkStatus()) {
                getSKUIsOfPurchasedCatalogs();
                // With no purchased SKUs, a non-cancelable dialog says restore is unavailable and
                // nothing is downloaded.
                if (listSKUIDs.size() > 0) {
                    // the flags folder is restored whenever it is missing
                    File fifaFlagPath = new File(Common.getT_StickersAppPath(this) + File.separator + "FifaTeamFlags");
                    // Besides the missing case already noted, the flags folder is also queued when
                    // a plain file sits at that path. It goes first in the queue, and only when at
                    // least one purchase exists.
                    if (fifaFlagPath.exists()) {
                        if (!fifaFlagPath.isDirectory()) {
                            listFoldersName.add("FifaTeamFlags");
                        }
                    } else {
                        listFoldersName.add("FifaTeamFlags");
                    }
                    for (int iCountPurchases = 0; iCountPurchases < listSKUIDs.size(); iCountPurchases++) {
                        String folderName = getFolderNameFromSKUID(listSKUIDs.get(iCountPurchases));
                        // An empty name means an unknown SKU or a catalog folder that is already
                        // present, so nothing is queued for it.
                        if (folderName.length() > 0) {
                            listFoldersName.add(folderName);
                        }
                    }
                    if (listFoldersName.size() > 0) {
                        // Only the first queued folder starts here; the rest follow one by one
                        // from UnzipCatalogFolder.onPostExecute.
                        String aCatalogURL = setUpFileURL(listFoldersName.get(0));
                        sFolderNameForSavingDownloadedImages = listFoldersName.get(0);
                        new DownloadFileFromURL().execute(aCatalogURL);
                    } else {
                        // Shown when no folder ended up in the queue.
                        AlertMessage(getResources().getString(R.string.ID_INAPP_RESTORE_FAILED_MSG));

                    }
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(CatalogActivity.this, R.style.Theme_EzyWatermark_AlertDialogCustom);
                    builder.setMessage(getResources().getString(R.string.ID_INAPP_RESTOTE_UNAVAILABLE));
                    builder.setPositiveButton(getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.setCancelable(false);
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                }
            } else {
                Common.showNetworkToast(getApplicationContext());
            }
        } catch (Exception e) {
            // Any failure during restore is only logged, and the user gets no message.
            Logger.writeExceptionLog(getClass().getSimpleName(), "restoreAllPurchases()", "Exception: ", e, true);
        }
    }

    // returns the catalog folder for a purchased SKU, or "" when unknown or already installed
    private String getFolderNameFromSKUID(String SKUID) {
        String folderName = "";
        // Matching ignores case, so "CATALOG.FUNKIT.TEST" gives "funkit"; the singular horoscope
        // SKU maps to the plural "horoscopes" folder.
        if (SKUID.equalsIgnoreCase("catalog.emoticons.test")) {
            folderName = "Emoticons".toLowerCase();
        } else if (SKUID.equalsIgnoreCase("catalog.funkit.test")) {
            folderName = "FunKit".toLowerCase();
        } else if (SKUID.equalsIgnoreCase("catalog.cartoons.test")) {
            folderName = "Cartoons".toLowerCase();
        } else if (SKUID.equalsIgnoreCase("catalog.stickers.test")) {
            folderName = "Stickers".toLowerCase();
        } else if (SKUID.equalsIgnoreCase("catalog.skulls.test")) {
            folderName = "Skulls".toLowerCase();
        } else if (SKUID.equalsIgnoreCase("catalog.eagles.test")) {
            folderName = "Eagles".toLowerCase();
        } else if (SKUID.equalsIgnoreCase("catalog.horoscope.test")) {
            folderName = "Horoscopes".toLowerCase();
        }

        // A known catalog is dropped (returns "") when its path exists as a directory; a plain
        // file at that path keeps the name, so the catalog is queued again.
        if (folderName.length() > 0) {
            File stickersPath = new File(Common.getT_StickersAppPath(this) + File.separator + folderName);

            if (stickersPath.exists()) {
                if (stickersPath.isDirectory()) {
                    folderName = "";
                }
            }
        }
        return folderName;
    }

    private String setUpFileURL(String sFolderName) {
        // Appends the folder name and ".zip" to the catalog base URL, so "cartoons" gives the base
        // URL followed by "cartoons.zip".
        String url = CommonMethods.sBaseURLCatalogs + sFolderName + ".zip";
        return url;
    }

    /**
     * Runs on UnzipCatalogFolder's background thread. It extracts every entry relative to the
     * sticker path root, so entry names carry their own catalog folder prefix.
     */
    public void UnzipFolder() {
        File homePage = new File(Common.getT_StickersAppPath(this) + File.separator);

        if (homePage.exists()) {
            try {

                // Same path DownloadFileFromURL writes to, built from the current folder name.
                File sourceZipFiles = new File(homePage + File.separator + sFolderNameForSavingDownloadedImages + ".zip");
                try (ZipInputStream zipInputStreamObj = new ZipInputStream(new FileInputStream(sourceZipFiles))) {
                ZipEntry zipEntryObj = zipInputStreamObj.getNextEntry();
                while (zipEntryObj != null) {
                    String destinationFileName = homePage.getAbsolutePath() + File.separator + zipEntryObj.getName();
                    // An entry whose resolved path falls outside the sticker path is skipped, for
                    // example "../x.png" resolving into the parent folder.
                    if (!isInsideFolder(homePage, new File(destinationFileName))) {
                        // The entry is closed before getNextEntry, so the stream moves past the
                        // skipped entry's data.
                        zipInputStreamObj.closeEntry();
                        zipEntryObj = zipInputStreamObj.getNextEntry();
                        continue;
                    }
                    if (!zipEntryObj.isDirectory()) {
                        try (BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(destinationFileName))) {
                        byte[] buffer = new byte[(int) sourceZipFiles.length()];
                        int temp = 0;
                        // read returns -1 at the end of the current entry, not of the whole
                        // archive, so each file gets only its own bytes.
                        while ((temp = zipInputStreamObj.read(buffer)) != -1) {
                            bufferedOutputStream.write(buffer, 0, temp);
                        }
                        }

                    } else {
                        File destinationZipFolder = new File(destinationFileName);
                        // mkdirs also creates any missing parent folders of a directory entry.
                        destinationZipFolder.mkdirs();
                    }
                    zipInputStreamObj.closeEntry();
                    zipEntryObj = zipInputStreamObj.getNextEntry();
                }
                }
            } catch (Exception e) {
                // Any exception ends extraction of the whole archive, including one from the
                // canonical path lookups in isInsideFolder.
                Logger.writeExceptionLog(getClass().getSimpleName(), "UnZipFolder()", "Exception: ", e, true);
                // A partly extracted catalog is removed, so it is not listed as installed.
                CommonMethods.deleteDirectory(new File(homePage, sFolderNameForSavingDownloadedImages));
            }
        }
    }

    /**
     * Canonical paths resolve ".." and links before comparing. The trailing separator keeps a
     * sibling such as "/x/stickers2" from matching the folder "/x/stickers".
     */
    private boolean isInsideFolder(File folder, File file) throws IOException {
        String folderPath = folder.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        String folderPrefix = folderPath.endsWith(File.separator) ? folderPath : folderPath + File.separator;
        return filePath.equals(folderPath) || filePath.startsWith(folderPrefix);
    }

    private void getSKUIsOfPurchasedCatalogs() {

        try {
            // Cleared first, so if the purchase helper throws, the list stays empty and
            // restoreAllPurchases shows the unavailable dialog.
            listSKUIDs.clear();
            InappPurchase inappPurchase = new InappPurchase(this);
            listSKUIDs = inappPurchase.getPurchaseList();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.writeExceptionLog(getClass().getSimpleName(), "getSKUIsOfPurchasedCatalogs()", "Exception: ", e, true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void registerCatalogsListViewClickListener() {
        lvCatalogList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position is used directly as an index into lCatalogList, the same list the
                // adapter shows.
                CatalogsData objCatalogsData = lCatalogList.get(position);

                // Downloaded catalogs open the pictures screen for a result handled in
                // onActivityResult; others open the buy screen with no result expected.
                if (objCatalogsData.isCatalog_isDownloaded()) {
                    Intent i = new Intent(CatalogActivity.this, CatalogPictures.class);
                    i.putExtra("catalog_id", objCatalogsData.getCatalog_id());
                    i.putExtra("catalog_name", objCatalogsData.getCatalog_name());
                    // Sent as a boolean, while this activity itself received "from" as a string.
                    i.putExtra("from", checkTemp);
                    startActivityForResult(i, IntentConstants.INTENT_STICKER_PICTURES);
                } else {
                    Intent i = new Intent(CatalogActivity.this, CatalogPicturesBuyActivity.class);
                    i.putExtra("catalog_id", objCatalogsData.getCatalog_id());
                    i.putExtra("catalog_name", objCatalogsData.getCatalog_name());
                    startActivity(i);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (checkTemp) {
                // The flag is cleared before reloading, so later resumes do not rebuild the list
                // again until it is set once more.
                if (bIsCatalogFolderDownloaded) {
                    bIsCatalogFolderDownloaded = false;
                    lCatalogList.clear();
                    loadCatalogDataIntoList();
                }
            } else {
                if (bIsCatalogFolderDownloaded) {
                    bIsCatalogFolderDownloaded = false;
                    lCatalogList.clear();
                    loadCatalogDataIntoList();
                }
            }
        } catch (Exception e) {
            Logger.writeExceptionLog(getClass().getSimpleName(), "onResume()", "Exception: ", e, true);
        }
    }

    private void showUpgradeDialogue(String sInputString) {
        // A non-cancelable dialog; "buy now" needs a connection and dismisses itself either way,
        // and "later" only dismisses.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(CatalogActivity.this, R.style.Theme_EzyWatermark_AlertDialogCustom);
        alertDialogBuilder.setMessage(sInputString);
        alertDialogBuilder.setMessage(getResources().getString(R.string.ID_BUY_PRO_VERSION));
        alertDialogBuilder.setPositiveButton(getResources().getString(R.string.ID_BUY_NOW), (alertDialog, which) -> {
            if (checkNetworkStatus()) {
                try {
                    // Opens the pro app's store page through the market scheme and falls back to
                    // the web URL when no activity handles that scheme.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.evtalor.ezywatermarkpro")));
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=com.evtalor.ezywatermarkpro")));
                }
                alertDialog.dismiss();
            } else {
                Common.showNetworkToast(getApplicationContext());
                alertDialog.dismiss();
            }
        });

        alertDialogBuilder.setNegativeButton(getResources().getString(R.string.ID_LATER), (alertDialog, which) -> alertDialog.dismiss());
        alertDialogBuilder.setCancelable(false);
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * True when either Wi-Fi or mobile data is connected. Any exception, such as a null
     * NetworkInfo on a device without that network type, returns false and is logged.
     */
    public boolean checkNetworkStatus() {
        try {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (wifi.isConnected() || mobile.isConnected()) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            Logger.writeExceptionLog(getClass().getSimpleName(), "checkNetworkStatus()", "Exception: ", e, true);
            return false;
        }
    }

    private void AlertMessage(String sMsg) {

        // Generic dialog with a single OK button that only dismisses it.
        AlertDialog.Builder builder = new AlertDialog.Builder(CatalogActivity.this, R.style.Theme_EzyWatermark_AlertDialogCustom);
        builder.setMessage(sMsg);
        builder.setPositiveButton(getResources().getString(R.string.OK), (dialog, which) -> dialog.dismiss());
        builder.create().show();
    }

    /**
     * Downloads one catalog zip on a background thread to the path named by
     * sFolderNameForSavingDownloadedImages, then hands off to UnzipCatalogFolder.
     */
    class DownloadFileFromURL extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the UI thread, so the managed progress dialog appears before
            // the download starts.
            showDialog(progress_bar_type);
        }

        @Override
        protected String doInBackground(String... f_url) {
            try {
                int count;
                URL url = new URL(f_url[0]);
                URLConnection connection = url.openConnection();

                // The catalog credentials string is Base64-encoded without line wrapping, as the
                // HTTP Basic scheme expects in one header line.
                String authHeader = "Basic " + new String(Base64.encode(CommonMethods.sBaseUrlCatalogsBasicAuthCredentials.getBytes(), Base64.NO_WRAP));
                connection.setRequestProperty("Authorization", authHeader);

                connection.connect();
                // Used to compute the percentage; for example, 2048 bytes read of 8192 publishes
                // "25".
                int lengthOfFile = connection.getContentLength();

                InputStream input = new BufferedInputStream(url.openStream(), 8192);

                String sZipDirName = Common.getT_StickersAppPath(CatalogActivity.this) + File.separator + sFolderNameForSavingDownloadedImages + ".zip";

                File stickerZip = new File(sZipDirName);
                // Any earlier zip of the same name is deleted before writing, so bytes from it do
                // not remain in the new file.
                if (stickerZip.exists()) {
                    stickerZip.delete();
                }

                OutputStream output = new FileOutputStream(sZipDirName);

                byte data[] = new byte[1024];

                long total = 0;

                while ((count = input.read(data)) != -1) {
                    total += count;
                    // The percentage is published, but onProgressUpdate is empty, so nothing on
                    // screen changes.
                    publishProgress("" + (int) ((total * 100) / lengthOfFile));
                    output.write(data, 0, count);
                }
                output.flush();
                output.close();
                input.close();
            } catch (Exception e) {
                // Failures are only logged and null is returned; onPostExecute still runs and
                // starts extraction.
                Logger.writeExceptionLog(getClass().getSimpleName(), "doInBackground()", "Exception: ", e, true);
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
        }

        @Override
        protected void onPostExecute(String file_url) {
            // Closes the download dialog on the UI thread, then chains extraction of the same
            // folder.
            dismissDialog(progress_bar_type);
            new UnzipCatalogFolder().execute();
        }
    }

    /**
     * Shows an indeterminate, non-cancelable dialog and extracts off the UI thread. It then
     * deletes the zip and either starts the next queued download or rebuilds the list.
     */
    class UnzipCatalogFolder extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            try {
                progDailog = new ProgressDialog(CatalogActivity.this);
                // The message names the catalog being extracted, between the unzipping and wait
                // texts.
                progDailog.setMessage(getResources().getString(R.string.catalog_unziping) + " " + sFolderNameForSavingDownloadedImages + " " + getResources().getString(R.string.WAIT));
                progDailog.setIndeterminate(true);
                progDailog.setCancelable(false);
                progDailog.setCanceledOnTouchOutside(false);
                progDailog.show();
            } catch (Exception e) {
                Logger.writeExceptionLog(getClass().getSimpleName(), "onPreExecute()", "Exception: ", e, true);
            }
        }

        @Override
        protected Void doInBackground(Void... param) {
            UnzipFolder();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            progDailog.dismiss();

            String sZipDirName = Common.getT_StickersAppPath(CatalogActivity.this) + File.separator + sFolderNameForSavingDownloadedImages + ".zip";
            File stickerZip = new File(sZipDirName);

            // The zip is removed once extraction finishes, whether it succeeded or not.
            if (stickerZip.exists()) {
                stickerZip.delete();
            }
            // continue with the next queued catalog, or refresh the list when all are done
            if (listFoldersName.size() - 1 > iFolderIDForSavingDownloadedImages) {
                iFolderIDForSavingDownloadedImages++;
                String aCatalogURL = setUpFileURL(listFoldersName.get(iFolderIDForSavingDownloadedImages));
                sFolderNameForSavingDownloadedImages = listFoldersName.get(iFolderIDForSavingDownloadedImages);
                new DownloadFileFromURL().execute(aCatalogURL);
            } else {
                // Reloading rechecks the folders, so newly extracted catalogs show as installed.
                lCatalogList.clear();
                loadCatalogDataIntoList();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful result with data passes the chosen imagePath back to this activity's
        // caller and closes it; a cancel leaves the catalog list open.
        if (requestCode == IntentConstants.INTENT_STICKER_PICTURES) {
            if (resultCode == RESULT_OK && data != null) {
                String imagePath = data.getStringExtra("imagePath");
                Intent intent = new Intent();
                intent.putExtra("imagePath", imagePath);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }
}
