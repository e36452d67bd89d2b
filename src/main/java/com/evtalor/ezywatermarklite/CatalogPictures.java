/*
 * Shows a grid of sticker images for the category named in the launching intent, and on a tap
 * returns the chosen picture's full-size path to the caller. getIntentData reads the category
 * name, and populateListsWithData uses it to fill lCatalogPicturesList from one of three sources:
 * the autograph folder on storage, the bundled "Artistic" assets, or a per-category download
 * folder whose files addItemstoGridView pairs up. The same list backs both the grid adapter and
 * the click listener, so a grid position indexes straight into it. When an asset picture is
 * picked, it is first copied to a file so the caller receives a filesystem path.
 */
package com.evtalor.ezywatermarklite;

import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.evtalor.ezyvideowatermarklite.utils.Common;
import com.evtalor.ezywatermark.R;
import com.evtalor.ezywatermarklite.Utils.CommonMethods;
import com.evtalor.ezywatermarklite.newdesign.BaseBackButtonActivity;
import com.evtalor.ezywatermarklite.newdesign.CommonClass.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * This activity is used to display the list of an array of images based on a category which are to be used when the
 * stickering is done.
 **/
public class CatalogPictures extends BaseBackButtonActivity {
    private static final String TAG = "EVTALOR_LOG";
    private GridView gvCatalogPictures;
    /**
     * Shared by the adapter and the click handler. Each branch that fills it clears it first, so
     * it holds only the current category's pictures.
     */
    private List<CatalogPicturesData> lCatalogPicturesList = new ArrayList<>();
    /**
     * Passed to the adapter to choose how it loads images. It is false for autographs and assets,
     * which load from the thumbnail URI through the image loader. It is true for download folders,
     * which load from the original file path on a background thread.
     */
    private boolean bCatalogImagesDownloadFromServer = false;
    /**
     * Category name from the intent. It selects the list source, decides whether a tapped picture
     * is copied out of assets, and is sent with the analytics event.
     */
    private String sCatalogPictureName;
    /**
     * Comes from the "from" extra. When it is true, a selection finishes the activity without
     * setting a result.
     */
    boolean checkTemp = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and setContentView, so the layout inflated below is loaded
        // after the language update.
        CommonMethods.updateAppLanguage(CatalogPictures.this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_catalog_pictures);
        CommonMethods.setLayoutDirection(getWindow());
        // Must follow setContentView, because uiInit looks up the grid inside that layout.
        uiInit();
    }

    /**
     * Initializes the UI components
     */
    private void uiInit() {
        try {
            // The grid has to be found before getIntentData, since populating the list sets an
            // adapter on it and the listener registration uses it too.
            gvCatalogPictures = (GridView) findViewById(R.id.gvCatalogPictures);
            getIntentData();
            RegisterCatalogPictureListViewClickListener();
        } catch (Exception ex) {
        }
    }

    /**
     Get data from intent
     * */
    private void getIntentData() {
        Intent data = getIntent();
        data.getIntExtra("catalog_id", 0);
        sCatalogPictureName = data.getStringExtra("catalog_name");
        checkTemp = data.getBooleanExtra("from", false);
        // The category name doubles as the screen title.
        this.setTitle(sCatalogPictureName);
        populateListsWithData(sCatalogPictureName);
    }

    /**
     * Get the colleciton of catalog pictures from the data source and add them to the adapter to be displayed
     * 
     * @param sCatalogName
     *            The name of the specific category
     */
    private void populateListsWithData(String sCatalogName) {
        try {
            // Matching is case-insensitive, and the checks are independent ifs rather than
            // else-ifs; a name matching none of them leaves the grid without an adapter.
            if (sCatalogName.equalsIgnoreCase("Autographs")) {
                lCatalogPicturesList.clear();
                File t_Autograph = Common.getT_Autograph(CatalogPictures.this);
                if (t_Autograph.exists()) {
                    File[] files = t_Autograph.listFiles();
                    if (files.length > 0) {
                        for (int i = 0; i < files.length; i++) {
                            String sCatalogImagePath = "file:///" + files[i].getAbsolutePath();
                            String sCatalogImagePathOriginalImage = files[i].getAbsolutePath();
                            CatalogPicturesData objCatalogPicturesData = new CatalogPicturesData(sCatalogImagePath,
                                    sCatalogImagePathOriginalImage);
                            lCatalogPicturesList.add(objCatalogPicturesData);
                        }
                    }
                }
                // False, so the adapter loads this category's thumbnails by URI through the image
                // loader.
                bCatalogImagesDownloadFromServer = false;
                gvCatalogPictures.setAdapter(new CatalogPicturesAdapter(getApplicationContext(), lCatalogPicturesList,
                        bCatalogImagesDownloadFromServer));
            }
            if (sCatalogName.equalsIgnoreCase("Artistic")) {
                lCatalogPicturesList.clear();
                // Lists the thumbnail names bundled under the app's assets.
                String[] files = getResources().getAssets().list("Artistic/Artistic_Thumb");
                if (files != null) {
                    for (int i = 0; i < files.length; i++) {
                        String sCatalogImagePath = "assets://Artistic/Artistic_Thumb/" + files[i];
                        String sCatalogImagePathOriginalImage = "Artistic/Artistic_Orignal/"
                                + files[i].replace("-Thumbs", "");
                        CatalogPicturesData objCatalogPicturesData = new CatalogPicturesData(sCatalogImagePath,
                                sCatalogImagePathOriginalImage);
                        lCatalogPicturesList.add(objCatalogPicturesData);
                    }
                }
                bCatalogImagesDownloadFromServer = false;
                gvCatalogPictures.setAdapter(new CatalogPicturesAdapter(getApplicationContext(), lCatalogPicturesList,
                        bCatalogImagesDownloadFromServer));
            }
            if (sCatalogName.equalsIgnoreCase("Emoticons")) {
                addItemstoGridView("Emotions", "emoticons");
            }
            // An empty category name maps to the "funkit" download folder.
            if (sCatalogName.equalsIgnoreCase("")) {
                addItemstoGridView("", "funkit");
            }
            if (sCatalogName.equalsIgnoreCase("Cartoons")) {
                addItemstoGridView("Cartoons", "cartoons");
            }
            if (sCatalogName.equalsIgnoreCase("Stickers")) {
                addItemstoGridView("Stickers", "stickers");
            }
            if (sCatalogName.equalsIgnoreCase("Skulls")) {
                addItemstoGridView("Skulls", "skulls");
            }
            if (sCatalogName.equalsIgnoreCase("Eagles")) {
                addItemstoGridView("Eagles", "eagles");
            }
            if (sCatalogName.equalsIgnoreCase("Horoscopes")) {
                addItemstoGridView("Horoscopes", "horoscopes");
            }

        } catch (Exception ex) {
            Logger.writeExceptionLog(this.getClass().getSimpleName(), "populateListView()", "Exception", ex, true);
        }
    }

    private void addItemstoGridView(String sCatalogName, String sDownloadNamw) {
        try {
            lCatalogPicturesList.clear();
            // The folder is the sticker app path plus the download name, for example
            // ".../emoticons". If it does not exist, the list stays cleared and no adapter is set.
            File tStickerAppPath = new File(Common.getT_StickersAppPath(CatalogPictures.this) + File.separator
                    + sDownloadNamw);
            if (tStickerAppPath.exists()) {
                File[] files = tStickerAppPath.listFiles();
                if (files.length > 0) {
                    List<String> lThumbPath = new ArrayList<String>();
                    List<String> lOrignalPath = new ArrayList<String>();
                    int iCount = 0;
                    for (int i = 0; i < files.length; i++) {
                        String sImagePath = files[i].getAbsolutePath();
                        // The test looks for "Thumbs" anywhere in the absolute path. Matching
                        // files count as thumbnails, and all others are treated as originals.
                        if (sImagePath.contains("Thumbs")) {
                            iCount++;
                            lThumbPath.add(files[i].getAbsolutePath());
                        } else {
                            lOrignalPath.add(files[i].getAbsolutePath());
                        }
                    }
                    // Thumbnails and originals are paired by index in listFiles order. The loop
                    // runs over the thumbnail count, and the guard stops at the number of
                    // originals. Example: 3 thumbnails and 2 originals give 2 entries.
                    for (int i = 0; i < iCount; i++) {
                        if (i < lOrignalPath.size()) {
                            String sCatalogImagePath = lThumbPath.get(i);
                            String sCatalogImagePathOriginalImage = lOrignalPath.get(i);
                            CatalogPicturesData objCatalogPicturesData = new CatalogPicturesData(sCatalogImagePath,
                                    sCatalogImagePathOriginalImage);
                            lCatalogPicturesList.add(objCatalogPicturesData);
                        }
                    }
                }
                // True, so the adapter loads each picture from its original file path rather than
                // the thumbnail.
                bCatalogImagesDownloadFromServer = true;
                gvCatalogPictures.setAdapter(new CatalogPicturesAdapter(getApplicationContext(), lCatalogPicturesList,
                        bCatalogImagesDownloadFromServer));
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Add ItemListener to Grid Items
     */
    public void RegisterCatalogPictureListViewClickListener() {
        gvCatalogPictures.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> view, View arg1, int pos, long id) {
                // pos indexes the same list the adapter displays, so both must keep the same
                // contents and order.
                String sCatalogImagePath = lCatalogPicturesList.get(pos).getCatalog_picture_path_orignal_image();
                // Only Artistic entries hold asset-relative paths. Every other category already
                // stores an absolute file path that can be returned as is.
                if (sCatalogPictureName.equalsIgnoreCase("Artistic")) {
                    AssetManager assetManager = getAssets();
                    try {
                        InputStream in = assetManager.open(sCatalogImagePath);
                        File tStickerImageFile = Common.getT_EzyWatermarkCatalogImage(CatalogPictures.this);
                        // mkdirs is followed by a second existence check. If the folder still does
                        // not exist, nothing is copied and the asset-relative path is returned.
                        if (!tStickerImageFile.exists()) {
                            tStickerImageFile.mkdirs();
                        }
                        if (tStickerImageFile.exists()) {
                            SimpleDateFormat dateFormatter = new SimpleDateFormat("");
                            Date date = new Date();
                            String sCurrentDate = dateFormatter.format(date);
                            // The copy is named from the formatter's output, with an "Artistic_"
                            // prefix and a ".png" suffix, inside the catalog image folder.
                            File tCloneImage = new File(tStickerImageFile, "Artistic" + "_" + sCurrentDate + ".png");
                            OutputStream out = new FileOutputStream(tCloneImage);
                            // Transfer bytes from in to out
                            byte[] buf = new byte[1024];
                            int len;
                            // Copies the asset in 1024-byte chunks until read returns -1 at end of
                            // stream.
                            while ((len = in.read(buf)) != -1) {
                                out.write(buf, 0, len);
                            }
                            in.close();
                            out.flush();
                            out.close();
                            // The path is replaced only after the copy completes. An exception
                            // anywhere above is logged and leaves the asset-relative path in
                            // place.
                            sCatalogImagePath = tCloneImage.getPath();
                        }


                    } catch (Exception e) {
                        Log.e("Sticker ", "onItemClick: ", e);
                    }
                }
                // The analytics event is recorded on every selection, before the result is set.
                addFlurryEventLog();
                // The result carries the path under the key "imagePath". The activity finishes
                // whether or not a result was set.
                if (!checkTemp) {
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("imagePath", sCatalogImagePath);
                    setResult(RESULT_OK, resultIntent);
                }
                finish();
            }
        });
    }

    /**
     * Decrypts the given image into the catalog image folder and returns the path of the decrypted copy.
     */
    private String decryptImage(String sCatalogImagePath)
    {
        File oldstickerFile = new File(sCatalogImagePath);
        String outputExtension = "jpg";
        FileInputStream fin = null;

        try {
            fin = new FileInputStream(oldstickerFile);
        } catch (FileNotFoundException e3) {
            e3.printStackTrace();
        }

        byte[] desKey = {};

        SecretKeySpec desEncryptedKey = new SecretKeySpec(desKey, "AES");

        CipherInputStream cin = null;
        FileOutputStream fout = null;
        File dir = null;
        File outFile = null;

        try {

            Cipher desCipher;

            desCipher = Cipher.getInstance("AES");

            desCipher.init(Cipher.DECRYPT_MODE, desEncryptedKey , new IvParameterSpec(new byte[] {}));

            cin = new CipherInputStream(fin, desCipher);

            // Create the byte array to hold the data
            ByteArrayOutputStream out = new ByteArrayOutputStream();

            fin.available();
            byte[] buf = new byte[8];
            int b = 0;
            while ((b = cin.read(buf)) != -1) {
                out.write(buf, 0, b);

            }
            out.flush();

            File stickerImageFile = Common.getT_EzyWatermarkCatalogImage(this);

            if (!stickerImageFile.exists()) {
                stickerImageFile.mkdirs();
            }
            dir = stickerImageFile;

            String lastExtension2 = sCatalogImagePath.substring(sCatalogImagePath.lastIndexOf(".") +1);


            if(lastExtension2.equalsIgnoreCase("png")) {
                outputExtension="png";
            }

            if(!lastExtension2.equalsIgnoreCase("jpg")) {
                outputExtension="png";
            }

            SimpleDateFormat dateFormatter = new SimpleDateFormat("");
            Date date = new Date();
            String sCurrentDate = dateFormatter.format(date);
            outFile = new File(dir, "Temp_Image"+ "_" + sCurrentDate +"."+outputExtension);



            fout =  null;

            try {
                fout = new FileOutputStream(outFile);

                fout.write(out.toByteArray());
            } catch (Exception e1) {
                e1.printStackTrace();
            } finally {

                try {

                    if (fout != null) {
                        fout.close();
                    }
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }


            return outFile.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();


        } finally {

            try {
                fin.close();
                cin.close();

            } catch (IOException e2) {
                e2.printStackTrace();
            }


        }
        return outFile.getAbsolutePath();
    }


    /**
     * Records a stamp-selected event with a fixed "YES" flag and the current category name.
     */
    private void addFlurryEventLog() {
        Map<String, String> articleParams = new HashMap<String, String>();
        articleParams.put(CommonMethods.FLURRY_EVENT_SELECTED_IMAGE_FOR_WM, "YES");
        articleParams.put(CommonMethods.FLURRY_EVENT_CATEGORY_NAME, sCatalogPictureName);
        CommonMethods.addFlurryAnalyticsEvent(articleParams, CommonMethods.CATALOG_STAMP_SELECTED);
    }


}
