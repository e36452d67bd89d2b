package com.evtalor.ezywatermarklite;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.evtalor.ezyvideowatermarklite.utils.Common;
import com.evtalor.ezywatermark.R;
import com.evtalor.ezywatermarklite.Utils.RoundImage;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import needle.Needle;
import needle.UiRelatedTask;

public class CatalogPicturesAdapter extends BaseAdapter {
    private Context context;
    private List<CatalogPicturesData> lCatalogPicturesList;
    private boolean bCatalogImagesDownloadFromServer;
    // ImageLoader Class Instance
    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    public CatalogPicturesAdapter(Context context, List<CatalogPicturesData> lCatalogPicturesList,
                                  boolean bCatalogImagesDownloadFromServer) {
        imageLoader = ImageLoader.getInstance();
        this.context = context;
        this.lCatalogPicturesList = lCatalogPicturesList;
        this.bCatalogImagesDownloadFromServer = bCatalogImagesDownloadFromServer;
        /* Initialize ImageLoader with configuration */
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));
        imageLoader = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.export_home).cacheInMemory(true)
                .considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    /**
     * Gets the number of items in the collection.
     *
     * @return the number of items in the list.
     */
    @Override
    public int getCount() {
        return lCatalogPicturesList.size();
    }

    /**
     * Gets the data item associated with the specified position in the dataset.
     *
     * @param arg0 The selected position in the gridview.
     * @return always null; items are not exposed through the adapter.
     */
    @Override
    public Object getItem(int arg0) {
        return null;
    }

    /**
     * Gets the row id associated with the specified position in the list.
     *
     * @param arg0 The selected position in the gridview.
     * @return always 0.
     */
    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    /**
     * @param position The position of the item within the adapter's data set of the item whose view we want.
     * @param convertView The view that will be reused.
     * @param parent The parent that this view will eventually be attached to
     * @return Get a View that displays the data at the specified position in the data set. You can either create a View
     * manually or inflate it from an XML layout file.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View rowView = LayoutInflater.from(context).inflate(R.layout.list_row_catalog_pictures, parent, false);
        final ImageView ivCatalogPicturesPhoto = (ImageView) rowView.findViewById(R.id.ivCatalogPicturesPhoto);
        final CatalogPicturesData objCatalogPicturesData = lCatalogPicturesList.get(position);
        String catalog_picture_path = objCatalogPicturesData.getCatalog_picture_path();
        /* If condition to decide if we should load the images from the assets or from the server */
        if (bCatalogImagesDownloadFromServer) {
            Needle.onBackgroundThread().execute(new UiRelatedTask<RoundImage>() {
                @Override
                protected RoundImage doWork() {
                    Bitmap loadedImage = loadThumbnail(objCatalogPicturesData.getCatalog_picture_path_orignal_image());
                    if (loadedImage == null) {
                        return null;
                    }
                    RoundImage roundImage = new RoundImage(loadedImage);
                    return roundImage;
                }

                @Override
                protected void thenDoUiRelatedWork(RoundImage roundImage) {
                    if (roundImage != null) {
                        ivCatalogPicturesPhoto.setImageDrawable(roundImage);
                    }
                }
            });
        } else {
            imageLoader.displayImage(catalog_picture_path, ivCatalogPicturesPhoto, options,
                    new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            RoundImage roundImage = new RoundImage(loadedImage);
                            ivCatalogPicturesPhoto.setImageDrawable(roundImage);
                        }
                    }, new ImageLoadingProgressListener() {
                        @Override
                        public void onProgressUpdate(String imageUri, View view, int current, int total) {

                        }
                    });

        }
        return rowView;
    }


    private Bitmap decodeImages(String sCatalogImagePath) {
        File PageFile = new File(sCatalogImagePath);
        FileInputStream fin = null;
        try {
            fin = new FileInputStream(PageFile);
            InputStreamReader inputStreamReader;
            inputStreamReader = new InputStreamReader(fin);
            BufferedReader reader = new BufferedReader(inputStreamReader);
            StringBuilder sb = new StringBuilder();
            String line;

            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            fin.close();
            byte[] imageByteArray = Base64.decode(sb.toString(), Base64.DEFAULT);

            Bitmap decodeBitmap = BitmapFactory.decodeByteArray(imageByteArray, 0, imageByteArray.length);
            return decodeBitmap;

        } catch (IOException e) {
        }
        return null;
    }

    private Bitmap decryptImage(String sPicturePath) {
        return EncryptionDecryption.decrypt(context, new File(sPicturePath));
    }

    /**
     * Decrypts the given file into the root directory and decodes the decrypted copy as a bitmap.
     */
    public Bitmap decrypt(File f) {

        byte[] desKey = {};

        FileOutputStream out = null;
        CipherInputStream cin = null;

        try {
            FileInputStream fin = new FileInputStream(f);
            out = new FileOutputStream(Common.getRootDirectoryPath(context) + "" + f.getName());

            SecretKeySpec desEncryptedKey = new SecretKeySpec(desKey, "AES");

            Cipher desCipher;

            desCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");


            desCipher.init(Cipher.DECRYPT_MODE, desEncryptedKey, new IvParameterSpec(new byte[]{}));

            cin = new CipherInputStream(fin, desCipher);


            byte[] buf = new byte[8];
            int b = 0;
            while ((b = cin.read(buf)) != -1) {
                out.write(buf, 0, b);

            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            options.inJustDecodeBounds = false;
            Bitmap bm = BitmapFactory.decodeFile(Common.getRootDirectoryPath(context) + "" + f.getName(), options);

            return bm;
        } catch (Exception e) {
            e.printStackTrace();


        } finally {

            try {
                if (out != null) {
                    out.flush();
                    out.close();
                }
                if (cin != null) {
                    cin.close();
                }

            } catch (IOException e2) {
                e2.printStackTrace();
            }
        }

        return null;
    }

    private Bitmap loadThumbnail(String strPath) {
        Bitmap b = ImageLoader.getInstance().loadImageSync("file://" + strPath,
                new DisplayImageOptions.Builder().cacheInMemory(true).considerExifParams(true)
                        .bitmapConfig(Bitmap.Config.RGB_565).build());
        if (b == null) {
            Log.d("ABCD", "loadThumbnail: " + strPath);
        }
        return b;
    }

}
