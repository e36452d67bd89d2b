/*
 * Uploads a saved image to Twitter in the background with OAuth credentials read from the default
 * shared preferences, showing a spinner dialog meanwhile. onPreExecute shows the dialog on the UI
 * thread, then doInBackground builds a twitter4j configuration and uploads the file, returning the
 * upload result string, or null when a TwitterException is caught. onPostExecute dismisses the
 * dialog and toasts success or failure. Only after a success does runFinishUpFunctions delete the
 * image or keep it, and optionally return to the home screen.
 */
package com.evtalor.ezywatermarklite;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.evtalor.ezywatermark.R;
import com.evtalor.ezywatermarklite.NewDesign2021.HomeScreen;

import java.io.File;

import twitter4j.TwitterException;
import twitter4j.auth.AccessToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;
import twitter4j.media.ImageUploadFactory;

/**
 * The varargs parameters and progress type go unused; the String result carries the upload return
 * value to onPostExecute.
 */
public class PostTweeterImage extends AsyncTask<String, String, String> {

    /**
     * Passed to the configuration as the media provider key for the image upload factory.
     */
    private static String TWITPIC_API_KEY = "YOUR_TWITPIC_API_KEY";

    Context context;
    /**
     * The file both uploaded and, after a successful post, deleted when it is not to be kept.
     */
    String csSavedImagePath = "";
    boolean bSaveImageInLibrary = false, bGoBackToHomeScreen = false;

    /**
     * Created in onPreExecute, which runs before onPostExecute dismisses it.
     */
    ProgressDialog progress;



    public PostTweeterImage(Context ActivityContext, String csSavedImagePath, boolean bSaveImageInLibrary,
                            boolean bGoBackToHomeScreen) {
        this.context = ActivityContext;
        this.csSavedImagePath = csSavedImagePath;
        this.bSaveImageInLibrary = bSaveImageInLibrary;
        this.bGoBackToHomeScreen = bGoBackToHomeScreen;
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progress = new ProgressDialog(context);
        progress.setMessage(context.getResources().getString(R.string.export_posting_image_twitter));
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.show();
    }

    @Override
    protected String doInBackground(String... params) {

        // shared preferences manager is used to store and retrieve Key Values
        String
                oAuthToken = PreferencesForTwitter.readPreferences(context,
                "TWITTER_ACCESS_TOKEN", ""),

                oAuthTokenSecret = PreferencesForTwitter.readPreferences(context.getApplicationContext(),
                        "TWITTER_ACCESS_TOKEN_SECRET", ""),

                oAuthConsumerKey = PreferencesForTwitter.readPreferences(context.getApplicationContext(),
                        "TWITTER_CONSUMER_KEY", ""),

                oAuthConsumerSecret = PreferencesForTwitter.readPreferences(context.getApplicationContext(),
                        "TWITTER_CONSUMER_SECRET", "");


        // Each of the four reads falls back to an empty string when its key has never been saved,
        // and those values go into the token and configuration as they are.
        AccessToken loAccessToken = new AccessToken(oAuthToken, oAuthTokenSecret);

        ConfigurationBuilder confbuilder = new ConfigurationBuilder();

        // Create and assign Twitter config and credentials.
        Configuration configuration = confbuilder
                .setMediaProviderAPIKey(TWITPIC_API_KEY)
                .setOAuthConsumerKey(oAuthConsumerKey)
                .setOAuthConsumerSecret(oAuthConsumerSecret)
                .setOAuthAccessToken(loAccessToken.getToken())
                .setOAuthAccessTokenSecret(loAccessToken.getTokenSecret()).build();

        try {
            // Uploads with an empty message; its returned string becomes the task result.
            return new ImageUploadFactory(configuration).getInstance().upload(
                    new File(csSavedImagePath), ""
            );


        } catch (TwitterException e) {
            // Only TwitterException is caught here; returning null below tells onPostExecute the
            // post failed, while other exceptions are not handled.
            e.printStackTrace();
        }

        return null;
    }


    @Override
    protected void onPostExecute(String returnedUrl) {

        // Both branches dismiss the dialog, but only success runs the finish-up steps, so after a
        // failed post the image file stays on disk.
        if (returnedUrl != null) {

            progress.dismiss();
            Toast.makeText(context,
                    context.getResources().getString(R.string.export_shared_successfully) + " via Twitter.",
                    Toast.LENGTH_SHORT).show();
            runFinishUpFunctions();
        } else {
            progress.dismiss();
            Toast.makeText(context,
                    context.getResources().getString(R.string.export_posting_image_twitter_error),
                    Toast.LENGTH_SHORT).show();
        }
    }



    private void runFinishUpFunctions() {

        // When the image is not to be kept, it is deleted once posted; the boolean result of
        // delete is ignored.
        if (bSaveImageInLibrary == false) {
            File loTempImagefile = new File(csSavedImagePath);
            loTempImagefile.delete();
        } else {
            Toast.makeText(context,
                    context.getResources().getString(R.string.SAVE_LIBRARY),
                    Toast.LENGTH_SHORT).show();
        }

        // Launched with the context given to the constructor.
        if (bGoBackToHomeScreen == true) {
            Intent loIntent = new Intent(context, HomeScreen.class);
            /** Intent flag FLAG_ACTIVITY_CLEAR_TOP removes the activities above HomeScreen
             * from the back stack if HomeScreen is already running.
             * */
            loIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(loIntent);
        }

    }


}
