/*
 * Shares a saved image to Twitter through an OAuth login shown in a WebView dialog. The
 * constructor writes the consumer key and secret to preferences and configures a twitter4j client
 * from them. LoginAndTweet starts TokenGet, which fetches a request token and opens the
 * authorization page; when a loaded URL carries oauth_verifier, AccessTokenGet exchanges it for an
 * access token, stores it, and either opens the Twitter app's composer or uploads the file
 * directly. Both tasks share requestToken, oauth_verifier and csSavedImagePath, so they must run
 * in this order, and results reach the caller through TwitterPost.
 */
package com.evtalor.ezywatermarklite;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.twitter.sdk.android.tweetcomposer.TweetComposer;
import com.evtalor.ezywatermark.R;
import com.evtalor.ezywatermarklite.Utils.ImageCompression;
import com.evtalor.ezywatermarklite.newdesign.CommonClass.Logger;
import com.evtalor.ezywatermarklite.newdesign.ExportOrSaveActivity;

import java.io.File;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;
import twitter4j.media.ImageUpload;
import twitter4j.media.ImageUploadFactory;

public class TwitterShare {
  /**
   * oauth_url is filled by TokenGet; oauth_verifier is filled by the WebView client and then read
   * by AccessTokenGet.
   */
  String oauth_url, oauth_verifier, profile_url;
  Dialog auth_dialog;
  WebView web;

  static String TAG = "EVTALOR_LOG";
  public static String TWITTER_CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
  public static String TWITTER_CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";
  Twitter twitter;
  /**
   * Stays null until TokenGet succeeds; AccessTokenGet pairs it with oauth_verifier for the token
   * exchange.
   */
  RequestToken requestToken = null;
  AccessToken accessToken;
  Activity context;
  private static String TWITPIC_API_KEY = "YOUR_TWITPIC_API_KEY";
  /**
   * Shows the loading indicator only on the first page start for this instance; nothing resets it,
   * so a second login on the same instance shows no indicator.
   */
  private boolean isOnceLoaded = false;
  /**
   * Set in AccessTokenGet and read in its onPostExecute, where toasts are skipped when the
   * composer handled the share.
   */
  private boolean isSharedFromApp = false;
  boolean bSaveImageInLibrary, bGoBackToHomeScreen,SAVEINLIB;
  String sSaveImagePath;

  private String csSavedImagePath = "";
  private TwitterPost twitterPost;


  /**
   * Each login attempt ends in at most one of these: success or failure after the token exchange,
   * or denial on the authorization page.
   */
  public interface TwitterPost {
    void onSuccessTweetPost();

    void onFailTweetPost();

    void onPermissionDenied();
  }

  /**
   * saveConsumerSecret must run before the client is configured, because the key and secret are
   * read back from the preferences it has just written.
   */
  public TwitterShare(Activity activity, String csSavedImagePath, TwitterPost twitterPost, boolean SAVEINLIB) {
    this.twitterPost = twitterPost;
    this.csSavedImagePath = csSavedImagePath;
    context = activity;
    saveConsumerSecret();
    this.SAVEINLIB = SAVEINLIB;
    twitter = new TwitterFactory().getInstance();
    twitter.setOAuthConsumer(PreferencesForTwitter.readPreferences(activity, "TWITTER_CONSUMER_KEY", ""),
        PreferencesForTwitter.readPreferences(activity, "TWITTER_CONSUMER_SECRET", ""));
  }

  /**
   * The path given here replaces the one passed to the constructor, and both tasks use it
   * afterwards.
   */
  public void LoginAndTweet(String sSaveImagePath, boolean bSaveImageInLibrary, boolean bGoBackToHomeScreen) {
    this.bSaveImageInLibrary = bSaveImageInLibrary;
    this.bGoBackToHomeScreen = bGoBackToHomeScreen;
    this.csSavedImagePath = sSaveImagePath;
    new TokenGet().execute();
  }

  /**
   * Writes the static key and secret under the same preference names that the constructor and
   * AccessTokenGet read.
   */
  private void saveConsumerSecret() {
    PreferencesForTwitter.savePreferences(context.getApplicationContext(), "TWITTER_CONSUMER_KEY", TWITTER_CONSUMER_KEY);
    PreferencesForTwitter.savePreferences(context.getApplicationContext(), "TWITTER_CONSUMER_SECRET", TWITTER_CONSUMER_SECRET);
  }

  /**
   * Broadcasts a media scan so the gallery lists the saved file; any exception is printed and
   * ignored.
   */
  private void runScannerForViewingLastImageInGallery() {
    try {
      Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
      mediaScanIntent.setData(Uri.fromFile(new File(csSavedImagePath)));
      context.sendBroadcast(mediaScanIntent);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * The file is deleted only when bSaveImageInLibrary and SAVEINLIB are both false; if
   * bSaveImageInLibrary is true, the user is told the image was saved instead.
   */
  private void runFinishUpFunctions() {
    runScannerForViewingLastImageInGallery();
    if (!bSaveImageInLibrary) {
    	if (!SAVEINLIB) {
		      File fdelete = new File(csSavedImagePath);
		      fdelete.delete();
		}
    } else {
      File f = new File(csSavedImagePath);
      if (f.exists() == true) {
      }
      Toast.makeText(context, context.getResources().getString(R.string.SAVE_LIBRARY), Toast.LENGTH_SHORT).show();
    }
  }

  // Class for getting oauth token
  private class TokenGet extends AsyncTask<String, String, String> {

    @Override
    protected String doInBackground(String... args) {
      try {
        requestToken = twitter.getOAuthRequestToken();
        oauth_url = requestToken.getAuthorizationURL();
      } catch (TwitterException e) {
        e.printStackTrace();
        Logger.errorLog(" TwitterException = " + e.getErrorMessage(), true);
      }
      return oauth_url;
    }

    @Override
    protected void onPostExecute(String oauth_url) {
      // A null URL means no request token was obtained, so no dialog is shown and a network or
      // credentials message appears instead.
      if (oauth_url != null) {
        auth_dialog = new Dialog(context);
        auth_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        auth_dialog.setContentView(R.layout.dialog_twitter);
        auth_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        auth_dialog.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

        final ProgressBar progressBar = (ProgressBar) auth_dialog.findViewById(R.id.progressBar1);
        progressBar.setVisibility(View.GONE);

        final TextView tvLoading = (TextView) auth_dialog.findViewById(R.id.tvLoading);
        tvLoading.setVisibility(View.GONE);
        tvLoading.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/HelveticaNeueLTPro-ThEx.otf"));

        web = (WebView) auth_dialog.findViewById(R.id.webv);
        web.getSettings().setJavaScriptEnabled(true);
        web.loadUrl(oauth_url);
        // The WebView stays hidden until a page finishes loading, and the progress bar and text
        // cover it while the first page loads.
        web.setVisibility(View.INVISIBLE);
        web.setWebViewClient(new WebViewClient() {
          // Guards against a page with the verifier finishing more than once, which would start a
          // second token exchange.
          boolean authComplete = false;

          public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (isOnceLoaded == false) {
              tvLoading.setVisibility(View.VISIBLE);
              progressBar.setVisibility(View.VISIBLE);
            }
            isOnceLoaded = true;
          }

          public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressBar.setVisibility(View.GONE);
            tvLoading.setVisibility(View.GONE);
            web.setVisibility(View.VISIBLE);
            // For example, a URL ending in "?oauth_token=t&oauth_verifier=abc" yields the verifier
            // "abc", then the dialog closes and the exchange starts.
            if (url.contains("oauth_verifier") && authComplete == false) {
              authComplete = true;
              Uri uri = Uri.parse(url);
              oauth_verifier = uri.getQueryParameter("oauth_verifier");
              auth_dialog.dismiss();
              new AccessTokenGet().execute();
            } else if (url.contains("denied")) {
              auth_dialog.dismiss();
              twitterPost.onPermissionDenied();
              Toast.makeText(context, context.getResources().getString(R.string.export_twitter_permission_erorr), Toast.LENGTH_SHORT)
                  .show();
            }
          }
        });
        auth_dialog.show();
        auth_dialog.setCancelable(true);

        // Cancelling shows the export icon again and clears FLAG_NOT_TOUCHABLE so the activity
        // window accepts touches; no TwitterPost callback fires in this case.
        auth_dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

          @Override
          public void onCancel(DialogInterface dialog) {
        	  
        	  ExportOrSaveActivity.WM_ExportORSave_Twitter_or_Youtube_RightImageView.setVisibility(View.VISIBLE);

            try {
            	
              context.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);           	  
            } catch (Exception e) {
        		
            	e.printStackTrace();
  		  }
          }
        });

      } else {
        Toast.makeText(context, context.getResources().getString(R.string.export_twitter_network_error_invalid_credentials),
            Toast.LENGTH_SHORT).show();
      }
    }
  }

  // Class for getting access token
  private class AccessTokenGet extends AsyncTask<String, String, Boolean> {
    @Override
    protected void onPreExecute() {
      super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(String... args) {
      try {

        // If the exchange fails, the task reports failure and nothing is uploaded.
        accessToken = twitter.getOAuthAccessToken(requestToken, oauth_verifier);

		PreferencesForTwitter.savePreferences(context.getApplicationContext(), "TWITTER_ACCESS_TOKEN",
		 accessToken.getToken());
		PreferencesForTwitter.savePreferences(context.getApplicationContext(),
		 "TWITTER_ACCESS_TOKEN_SECRET", accessToken.getTokenSecret());
          
          
      } catch (TwitterException e) {
    	  
        e.printStackTrace();
        return false;
      }
      
      // The key, secret and access token are read back from preferences to build the upload
      // configuration.
      String 	consumerKey = PreferencesForTwitter.readPreferences(context.getApplicationContext(),
				 "TWITTER_CONSUMER_KEY", ""); 
      String  consumerSecrete =  PreferencesForTwitter.readPreferences(context.getApplicationContext(),
			 "TWITTER_CONSUMER_SECRET", ""); 
      
      AccessToken accessTokenL =  new AccessToken(
    		  PreferencesForTwitter.readPreferences(context, "TWITTER_ACCESS_TOKEN",""),
				   PreferencesForTwitter.readPreferences(context.getApplicationContext(), "TWITTER_ACCESS_TOKEN_SECRET", "")  
    		  		
    		  		);


      Configuration conf = new ConfigurationBuilder().setMediaProviderAPIKey(TWITPIC_API_KEY).setOAuthConsumerKey(consumerKey).setOAuthConsumerSecret(consumerSecrete)
          .setOAuthAccessToken(accessTokenL.getToken()).setOAuthAccessTokenSecret(accessTokenL.getTokenSecret()).build();
      try {
        ImageUploadFactory factory = new ImageUploadFactory(conf);
        ImageUpload upload = factory.getInstance();
        File f = new File(csSavedImagePath);

        String TwitterPackage = "com.twitter.android";
        PackageManager pm = context.getPackageManager();
        Intent LaunchIntentTwitter = pm.getLaunchIntentForPackage(TwitterPackage);
        // The Twitter app counts as installed when the package manager has a launch intent for its
        // package.
        boolean LBol = (LaunchIntentTwitter != null);

        // The authority is the package name plus ".FileProvider"; if no provider matches it, the
        // exception is caught below and the task reports failure.
        final Uri photoURI = FileProvider.getUriForFile(context,
            context.getApplicationContext().getPackageName() + ".FileProvider",
                new File(csSavedImagePath));

        if (f.exists()) {

          // Images of 4 MB or more are compressed before a direct upload
          if (((long) (f.length() / 1048576)) < 4) {
        	 
              // With the app installed, success means only that the composer opened, not that a
              // tweet was posted.
              if (LBol == true) {
                TweetComposer.Builder builder = new TweetComposer.Builder(context)
                    .text(context.getResources().getString(R.string.twitter_share_text)).image(photoURI);
                builder.show();
                isSharedFromApp = true;
              } else {
                upload.upload(f, "");
                isSharedFromApp = false;
              }

            } else {
              // Only the upload path below uses the compressor; the composer path still attaches
              // the original file through photoURI.
              ImageCompression imagecompression = new ImageCompression(context);

              if (LBol == true) {
                TweetComposer.Builder builder = new TweetComposer.Builder(context)
                    .text(context.getResources().getString(R.string.twitter_share_text)).image(photoURI);
                builder.show();
                isSharedFromApp = true;
              } else {
                isSharedFromApp = false;
                // compressImage returns the path of the compressed copy, and that copy is the one
                // uploaded.
                f = new File(imagecompression.compressImage(csSavedImagePath));
                upload.upload(f, "");
              }
            }
        } else {
          // A missing file fails the task before any upload or composer call.
          return false;
        }
        return true;
      } catch (Exception e) {
        e.printStackTrace();
        return false;
      }
    }

    @Override
    protected void onPostExecute(Boolean response) {
      File f = new File(csSavedImagePath);
      // Both outcomes show the export icon again, and the toast is shown only when the composer
      // was not used.
      if (response) {
    	
    	  ExportOrSaveActivity.WM_ExportORSave_Twitter_or_Youtube_RightImageView.setVisibility(View.VISIBLE);
        twitterPost.onSuccessTweetPost();
        if (isSharedFromApp == false) {
          Toast.makeText(context, context.getResources().getString(R.string.export_shared_successfully) + " via Twitter.",
              Toast.LENGTH_SHORT).show();
        }
      } else {
    	  ExportOrSaveActivity.WM_ExportORSave_Twitter_or_Youtube_RightImageView.setVisibility(View.VISIBLE);
        twitterPost.onFailTweetPost();
        if (isSharedFromApp == false) {
          Toast.makeText(context, context.getResources().getString(R.string.export_posting_image_twitter_error), Toast.LENGTH_SHORT)
              .show();
        }
      }
    }
  }
}
