/*
 * Signs the user in to Facebook, then loads either the user's albums or uploaded videos through
 * the Graph API and shows them as a list or a grid. Picking a video downloads it and opens
 * CanvasActivity with its path. Picking an album opens FacebookAlbumPicturesActivity for a result,
 * and the image path it returns is passed back to this screen's caller. onCreate either runs a
 * licensing check whose handler calls setMainContent, or calls it directly. setMainContent reads
 * the intent and builds the UI, and initFacebook starts either there or from onResume. The choice
 * between video mode and album mode comes from isImageWatermark and iTypeMethod, and the login
 * handler, callAsyncJSONParser, the click listener and the video response all test the same
 * condition.
 */
package com.evtalor.ezywatermarklite.socialmedia.Facebook;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.Lifecycle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.LoginStatusCallback;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.evtalor.ezyvideowatermarklite.utils.Common;
import com.evtalor.ezyvideowatermarklite.utils.DownloadManager;
import com.evtalor.ezywatermark.R;
import com.evtalor.ezywatermarklite.NewDesign2021.CanvasActivity;
import com.evtalor.ezywatermarklite.Utils.CommonMethods;
import com.evtalor.ezywatermarklite.newdesign.BaseBackButtonActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Facebook Albums will be shown here.
 *
 */
public class FacebookAlbumActivity extends BaseBackButtonActivity {
    private static final String TAG = "EVTALOR_LOG";
    private Context context;

    /**
     * Filled by populateListsWithJsonArrayData and cleared at the start of each album response;
     * list positions in the album click listener index straight into it.
     */
    private List<FacebookAlbumData> facebookAlbumDataList = new ArrayList<FacebookAlbumData>();
    /**
     * Filled by populateVideosListsWithJsonArrayData and cleared at the start of each video
     * response; grid positions index straight into it.
     */
    private List<FacebookVideoData> facebookVideoDataList = new ArrayList<FacebookVideoData>();

    private ListView lvFacebookAlbums;
    private GridView gvFacebookVideos;

    private CallbackManager callbackManager;
    private ProgressDialog progDailog = null;

    /**
     * Static, so its value outlives this instance: an ImageType other than 1 or 2 leaves whatever
     * an earlier screen stored.
     */
    public static String sTypeMethod;
    /**
     * Read from the "ImageType" extra with a default of 2; the value 2 forces album mode even when
     * the watermark is not an image.
     */
    private int iTypeMethod;

    /**
     * True only when the "from" extra equals "temp", ignoring case; it is forwarded to the album
     * pictures screen under the same key.
     */
    private boolean checkTemp = false;
    private Handler mHandler;
    /**
     * Doubles as a marker that the layout has been set, because onResume starts the Facebook flow
     * only when it is non-null.
     */
    private ProgressBar progressBar;
    /**
     * Request code that onActivityResult matches to recognise the picked image coming back from
     * the album pictures screen.
     */
    private final int PICK_IMAGES_FROM_FB = 1001; //Flag for pick multiple images from facebook

    // Handler that starts the login again after a previous user was logged out
    private Handler login = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {

            // Uses the same mode test as callAsyncJSONParser: video mode asks only for
            // user_videos, and every other case asks for user_photos. Returning false lets the
            // Handler go on to its own handleMessage, which does nothing here.
            if (!(CommonMethods.isImageWatermark(FacebookAlbumActivity.this)) && iTypeMethod != 2) {
                LoginManager.getInstance().logInWithReadPermissions(FacebookAlbumActivity.this, Arrays.asList("public_profile", "user_videos"));
            } else {
                LoginManager.getInstance().logInWithReadPermissions(FacebookAlbumActivity.this, Arrays.asList("public_profile", "user_photos"));
            }

            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and before any layout is inflated, so that the layout is
        // built with the chosen language.
        CommonMethods.updateAppLanguage(this);
        super.onCreate(savedInstanceState);

        context = this;
        // ImageLoader is a process-wide singleton, so only the first screen to get here
        // initialises it.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
        }

        // Must exist before initFacebook registers the login callback and before onActivityResult
        // forwards results to it.
        callbackManager = CallbackManager.Factory.create();

        // With licensing on, the content waits until handler1 receives a result. Otherwise it is
        // set at once with "test", which is not the deny text, so loading goes ahead.
        if (Common.CHECK_LIECENCSE_TEST) {
            mHandler = new Handler();
            try {
                Common.appLicensing(this, handler1);
            } catch (Exception e) {
                Log.e("License", e.getMessage());
            }
        } else {
            mHandler = new Handler();
            setMainContent("test");
        }

    }

    // Handler for licensing
    private Handler handler1 = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // The three checks are independent, so a single message can call setMainContent more
            // than once, and each call inflates the layout again.
            if (msg.what == 1) {
                setMainContent(getString(R.string.allow));
            }
            // A positive error code still loads the screen, because the formatted error text does
            // not match the literal that setMainContent rejects.
            if (msg.getData().getInt("error", 0) > 0) {
                Log.d("License", "Error");
                String strErrorMsg = String.format(getString(R.string.application_error), String.valueOf(msg.getData().getInt("error")));
                setMainContent(strErrorMsg);
            } else {
                if (msg.getData().getInt("policy", 0) > 0) {
                    Log.d("License", "Don't Allow");
                    // Policy 291 leads to the retry dialog (id 1); any other positive policy leads
                    // to the buy dialog (id 0).
                    displayDialog(msg.getData().getInt("policy", 0) == 291);
                    setMainContent(getString(R.string.dont_allow));
                }
            }
            return false;
        }
    });

    /**
     * Returns without setting any layout only when the text equals that literal, ignoring case.
     */
    public void setMainContent(final String result) {
        if (result.equalsIgnoreCase("Don't allow the user access")) {
            return;
        }
        // The intent must be read before uiInit, because the listener setup depends on
        // iTypeMethod.
        getIntentData();
        setContentView(R.layout.activity_facebook_albums);
        setTitle("Facebook");
        CommonMethods.setLayoutDirection(getWindow());
        // From here on, context is the application context, and it is used for the download path
        // and the CanvasActivity intent.
        context = getApplicationContext();
        uiInit();
        // When the screen is not yet resumed, login is left to onResume, which runs it once
        // progressBar has been set.
        if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            initFacebook();
        }
    }

    /**
     * Logs in to Facebook and loads the albums or videos.
     */
    private void initFacebook() {
        // The login status is retrieved only while the stored token flag is false. The login
        // callback is registered on every call.
        if (!CommonMethods.getFBTokenPrefrence(this)) {
            // These callbacks only log and do not change the login flow below.
            LoginManager.getInstance().retrieveLoginStatus(this, new LoginStatusCallback() {
                @Override
                public void onCompleted(AccessToken accessToken) {
                    // User was previously logged in
                    Log.d("mLogs", "onCompleted");
                }

                @Override
                public void onFailure() {
                    // No access token could be retrieved for the user
                    Log.d("mLogs", "onFailure: ");
                }

                @Override
                public void onError(Exception exception) {
                    // An error occurred
                    Log.d("mLog", "onError: " + exception.getMessage());
                }
            });
        }

            // Register a callback for the login result
            LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(final LoginResult loginResult) {
                    // Common.accessToken must be set before parsing, because
                    // populateListsWithJsonArrayData builds cover URLs from it. The stored flag
                    // makes later calls skip retrieveLoginStatus.
                    Log.d("Success", "Login");
                    Common.accessToken = loginResult.getAccessToken();
                    CommonMethods.addFBToken(FacebookAlbumActivity.this, true);
                    callAsyncJSONParser();
                }

                @Override
                public void onCancel() {
                    Log.d("mLogs", "oncancel");
                    // Cancelling the login closes this screen.
                    finish();
                }

                @Override
                public void onError(FacebookException e) {
                    Log.w("Error", "Login Error∂" + e.getMessage());
                    // An authorization error while a token is still present logs that user out and
                    // starts the login again through the login handler. Any other error is only
                    // logged, and the screen stays empty.
                    if (e instanceof FacebookAuthorizationException) {
                        if (AccessToken.getCurrentAccessToken() != null) {
                            Log.w("Error", "Previous User Logout ");
                            LoginManager.getInstance().logOut();
                            login.sendEmptyMessage(0);
                        }
                    }
                }
            });
        // Without a token, the login screen opens, and its result comes back through
        // onActivityResult to the registered callback. Image mode asks only for user_photos; other
        // modes ask for both videos and photos. With a token already present, the albums or videos
        // load directly.
        if (AccessToken.getCurrentAccessToken() == null) {
            if (CommonMethods.isImageWatermark(this)) {
                LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "user_photos"));
            } else {
                LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "user_videos", "user_photos"));
            }
        } else {
            Log.d("Success", "Login");
            Common.accessToken = AccessToken.getCurrentAccessToken();
            CommonMethods.addFBToken(this, true);
            callAsyncJSONParser();
        }
    }

    /**
     * Initializing the UI.
     */
    private void uiInit() {
        try {
            lvFacebookAlbums = findViewById(R.id.lvFacebookAlbums);
            gvFacebookVideos = findViewById(R.id.gvFacebookVideos);
            // 4 columns on tablets and 3 otherwise; the video adapter is given this count when it
            // is created.
            gvFacebookVideos.setNumColumns(CommonMethods.isTablet(this) ? 4 : 3);
            progressBar = findViewById(R.id.progressBar);
            // Only the video watermark mode switches to the grid here. In other modes the
            // visibility stays as the layout sets it, and the album list is made visible once
            // albums arrive.
            if (CommonMethods.isVideoWatermark(this)) {
                setTitle(R.string.ID_FACEBOOK_VIDEOS_TITLE);

                lvFacebookAlbums.setVisibility(View.GONE);
                gvFacebookVideos.setVisibility(View.VISIBLE);
            } else if (CommonMethods.isImageWatermark(this) || iTypeMethod == 2) {
                Log.e(TAG, "ImageWatermark ");
            }
            // Any exception in this block, such as a missing view, is logged, and the remaining
            // setup is skipped.
            registerFacebookAlbumsListViewClickListener();

        } catch (Exception e) {
            Log.e(TAG, "uiInit :" + e.getMessage());
        }
    }

    private void getIntentData() {
        try {
            Intent intent = getIntent();
            // With no extra present, 2 is used, so the screen opens in album mode.
            iTypeMethod = intent.getIntExtra("ImageType", 2);
            String sFrom = intent.getStringExtra("from");
            if (iTypeMethod == 1) {
                sTypeMethod = "canvasImage";
            }
            if (iTypeMethod == 2) {
                sTypeMethod = "watermarkImage";
            }
            // A non-null "from" other than "temp" leaves checkTemp unchanged, which is false on a
            // new instance.
            if (sFrom != null) {
                if (sFrom.equalsIgnoreCase("temp")) {
                    checkTemp = true;
                    Log.e(TAG, "FromTemplate");
                }
            } else {
                checkTemp = false;
                Log.e(TAG, "FromMainActivity");
            }
        } catch (Exception e) {
            Log.e(TAG, "getIntentData() :" + e.getMessage());
        }
    }

    /**
     * Loads the videos or the albums, depending on the watermark type.
     */
    public void callAsyncJSONParser() {
        // Example: a video watermark with ImageType 1 loads videos, while ImageType 2 loads albums
        // whatever the watermark type.
        if (!(CommonMethods.isImageWatermark(this)) && iTypeMethod != 2) {
            getFacebookVideos();
        } else {
            getAlbums();
        }
    }

    protected void getAlbums() {
        progressBar.setVisibility(View.VISIBLE);
        GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(), "me/albums", null, HttpMethod.GET,
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        try {
                            // If the response carries no JSON object, this line throws, and the
                            // catch block hides the progress bar and shows the error toast.
                            JSONObject json = new JSONObject(response.getJSONObject().toString());
                            // Cleared before parsing so that the reload on each onResume does not
                            // duplicate entries.
                            facebookAlbumDataList.clear();
                            populateListsWithJsonArrayData(json);

                            if (facebookAlbumDataList.size() > 0 && facebookAlbumDataList != null) {
                                lvFacebookAlbums.setVisibility(View.VISIBLE);
                                lvFacebookAlbums.setDividerHeight(0);
                                lvFacebookAlbums.setDivider(null);
                                lvFacebookAlbums.setAdapter(new FacebookAlbumsAdapter(getApplicationContext(), facebookAlbumDataList));
                            } else {
                                Toast.makeText(FacebookAlbumActivity.this, R.string.no_album_found, Toast.LENGTH_LONG).show();
                            }

                            if (progDailog != null) {
                                progDailog.dismiss();
                            }

                            progressBar.setVisibility(View.GONE);

                        } catch (Exception e) {
                            e.printStackTrace();
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(FacebookAlbumActivity.this, R.string.error_occured_try_again, Toast.LENGTH_LONG).show();
                        }
                    }
                });
        Bundle parameters = new Bundle();
        // The requested fields must match the keys that populateListsWithJsonArrayData reads; the
        // Graph API returns "id" by default.
        parameters.putString("fields", "cover_photo,name,link,count");
        request.setParameters(parameters);
        request.executeAsync();
    }

    protected void getFacebookVideos() {
        progressBar.setVisibility(View.VISIBLE);
        GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(), "me/videos/uploaded", null, HttpMethod.GET,
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        try {
                            JSONObject json = new JSONObject(response.getJSONObject().toString());
                            facebookVideoDataList.clear();
                            // Each call reloads the list; what happens when an entry is missing a
                            // field is described in the parser.
                            populateVideosListsWithJsonArrayData(json);

                            if (!(CommonMethods.isImageWatermark(FacebookAlbumActivity.this)) && iTypeMethod != 2) {
                                if (facebookVideoDataList != null && facebookVideoDataList.size() > 0) {
                                    gvFacebookVideos.setVisibility(View.VISIBLE);
                                    lvFacebookAlbums.setVisibility(View.GONE);

                                    // The adapter receives the column count to size its cells.
                                    gvFacebookVideos.setAdapter(new FacebookVideosGridAdapter(getApplicationContext(), facebookVideoDataList, gvFacebookVideos.getNumColumns()));
                                } else {
                                    Toast.makeText(FacebookAlbumActivity.this, R.string.no_videos_found, Toast.LENGTH_LONG).show();
                                }
                            } else {
                                if (facebookAlbumDataList != null && facebookAlbumDataList.size() > 0) {
                                    lvFacebookAlbums.setVisibility(View.VISIBLE);
                                    lvFacebookAlbums.setDividerHeight(0);
                                    lvFacebookAlbums.setDivider(null);
                                    lvFacebookAlbums.setAdapter(new FacebookAlbumsAdapter(getApplicationContext(), facebookAlbumDataList));
                                } else {
                                    Toast.makeText(FacebookAlbumActivity.this, R.string.no_album_found, Toast.LENGTH_LONG).show();
                                }
                            }

                            if (progDailog != null) {
                                progDailog.dismiss();
                            }

                            progressBar.setVisibility(View.GONE);

                        } catch (Exception e) {
                            e.printStackTrace();
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(FacebookAlbumActivity.this, R.string.error_occured_try_again, Toast.LENGTH_LONG).show();
                        }
                    }
                });
        Bundle parameters = new Bundle();
        // These fields must match the keys that populateVideosListsWithJsonArrayData reads with
        // getString.
        parameters.putString("fields", "source,picture,created_time");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * It will parse the facebook albums data json and store it to the list.
     *
     * @param objJsonObject the Graph API response holding the albums
     */
    private void populateListsWithJsonArrayData(final JSONObject objJsonObject) {
        try {
            // A response without "data" throws here, and the catch leaves the list empty, so the
            // caller shows the "no album" toast.
            JSONArray objJSONArrayData = objJsonObject.getJSONArray("data");
            Log.e("FBAlbums: ", "FBAlbums: " + objJSONArrayData.toString());

            if (objJSONArrayData.length() == 0) {
                return;
            }

            for (int i = 0; i < objJSONArrayData.length(); i++) {
                JSONObject objJson = objJSONArrayData.getJSONObject(i);

                String strAlbumId = objJson.getString("id");
                String strAlbumCover = "";

                // The cover photo is a nested object; only its id is kept, and that id is used to
                // build the picture URL.
                if (objJson.has("cover_photo")) {
                    JSONObject objJsonCoverPhoto = new JSONObject(objJson.getString("cover_photo"));
                    strAlbumCover = objJsonCoverPhoto.getString("id");
                }

                // Defaults to "0" when the count is absent, so the filter below drops such albums.
                String strAlbumCount = "0";

                if (objJson.has("count")) {
                    strAlbumCount = objJson.getString("count");
                }

                // getString throws when "link" or "name" is missing. The catch then stops the
                // loop, and albums parsed before that point stay in the list.
                String strAlbumLink = objJson.getString("link");
                String strAlbumName = objJson.getString("name");

                // Example: cover id "123" gives FB_GRAPH_URL + "123/picture?access_token=" +
                // token. This relies on Common.accessToken having been set by a login path.
                String coverPhotoPath = Common.FB_GRAPH_URL + strAlbumCover + "/picture?access_token=" + Common.accessToken.getToken();

                // The comparison is on text after trimming: " 0 " is skipped, while "5" and "00"
                // are kept.
                if (!strAlbumCount.trim().equalsIgnoreCase("0")) {
                    FacebookAlbumData objFacebookData = new FacebookAlbumData(strAlbumId, strAlbumCover, strAlbumCount, strAlbumLink, strAlbumName, coverPhotoPath);

                    facebookAlbumDataList.add(objFacebookData);
                }
            }
            // Reached only when the array is non-empty and no entry threw, so an empty result or a
            // parse failure logs no event.
            addFlurryEventLog();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "populateListsWithJsonArrayData :" + e.getMessage());
        }
    }

    private void populateVideosListsWithJsonArrayData(final JSONObject objJsonObject) {
        try {
            JSONArray objJSONArrayData = objJsonObject.getJSONArray("data");
            Log.e("FBAlbums: ", "FBAlbums: " + objJSONArrayData.toString());

            // An empty array returns early, without the analytics event.
            if (objJSONArrayData.length() == 0) {
                return;
            }

            for (int i = 0; i < objJSONArrayData.length(); i++) {
                JSONObject objJson = objJSONArrayData.getJSONObject(i);

                FacebookVideoData objFacebookData = new FacebookVideoData();
                // All four keys are required; a missing one throws, which ends the loop and keeps
                // the videos added so far.
                String strVideoId = objJson.getString("id");
                String strPicture = objJson.getString("picture");
                String strVideoSource = objJson.getString("source");
                String strVideoCreatedTime = objJson.getString("created_time");

                objFacebookData.setId(strVideoId);
                objFacebookData.setCreated_time(strVideoCreatedTime);
                objFacebookData.setPicture(strPicture);
                objFacebookData.setSource(strVideoSource);

                facebookVideoDataList.add(objFacebookData);
            }
            addFlurryEventLog();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "populateListsWithJsonArrayData :" + e.getMessage());
        }
    }

    /**
     * Click listener for the videos grid or the albums list.
     */
    private void registerFacebookAlbumsListViewClickListener() {
        // Same mode test as callAsyncJSONParser, so only the view that gets filled receives a
        // listener.
        if (!(CommonMethods.isImageWatermark(this)) && iTypeMethod != 2) {
            gvFacebookVideos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapter, View v, int position, long arg3) {
                    if (facebookVideoDataList != null && facebookVideoDataList.size() > 0) {
                        // Relies on the adapter being built from this same list, so that positions
                        // line up.
                        FacebookVideoData facebookVideoData = (FacebookVideoData) facebookVideoDataList.get(position);

                        try {
                            // Videos are saved in the parent directory of the path returned by
                            // Common.
                            String facebookVideoDownloadedLocation = Common.getExternalStorageDirectoryPathForFacebookDownloadedVideos(context);
                            File dirForVideos = new File(facebookVideoDownloadedLocation).getParentFile();

                            String videoDownloadURL = facebookVideoData.getSource();

                            DownloadManager downloadManager = new DownloadManager();
                            // The callback gets the saved path; a null or empty path opens no
                            // editor.
                            downloadManager.startDownload(FacebookAlbumActivity.this, videoDownloadURL, dirForVideos.getAbsolutePath(), null, "Downloading from Facebook", fbDownloadPath -> {
                                if (fbDownloadPath != null && !fbDownloadPath.isEmpty()) {
                                    Intent intent = new Intent(context, CanvasActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    // The editor receives the same path under both "videoPath" and
                                    // "canvasVideoPath".
                                    intent.putExtra("videoPath", fbDownloadPath);
                                    intent.putExtra("canvasVideoPath", fbDownloadPath);
                                    startActivity(intent);
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } else {
            lvFacebookAlbums.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapter, View v, int position, long arg3) {
                    if (facebookAlbumDataList != null && facebookAlbumDataList.size() > 0) {
                        FacebookAlbumData facebookAlbumData = (FacebookAlbumData) facebookAlbumDataList.get(position);
                        Intent intent = new Intent(FacebookAlbumActivity.this, FacebookAlbumPicturesActivity.class);
                        intent.putExtra("facebook_album_id", facebookAlbumData.album_id);
                        intent.putExtra("facebook_album_name", facebookAlbumData.album_name);
                        intent.putExtra("facebook_album_count", facebookAlbumData.album_count);
                        // checkTemp is sent as a boolean under "from", unlike the string "from"
                        // that this screen itself receives.
                        intent.putExtra("from", checkTemp);

                        startActivityForResult(intent, PICK_IMAGES_FROM_FB);
                    }
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded, so that a login result reaches the callback registered in
        // initFacebook.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        // Relays the picked image path to this screen's caller and closes; the result data must be
        // non-null whenever the result is RESULT_OK.
        if (requestCode == PICK_IMAGES_FROM_FB && resultCode == RESULT_OK) {
            String imagePath = data.getStringExtra("imagePath");
            Intent i = new Intent();
            i.putExtra("imagePath", imagePath);
            setResult(RESULT_OK, i);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume once the layout is set, including the return from the login
        // screen and from the album pictures screen. Each time, the list is loaded again.
        if (progressBar != null) {
            initFacebook();
        }
    }

    private void addFlurryEventLog() {
        Map<String, String> defaultParams = new HashMap<String, String>();
        // Logged for both album and video parsing, always with the value "YES".
        defaultParams.put(CommonMethods.FLURRY_EVENT_FB_ALBUM_SHOWN, "YES");
        CommonMethods.addFlurryAnalyticsEvent(defaultParams, CommonMethods.FACEBOOK_ALBUM_CONTROLLER);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Id 1 builds the retry dialog and id 0 the buy dialog. Retry runs the licence check
        // again, buy opens this package's market page, and quit closes the screen.
        final boolean bRetry = id == 1;
        return new AlertDialog.Builder(this, R.style.Theme_EzyWatermark_AlertDialogCustom).setTitle(R.string.unlicensed_dialog_title).setMessage(bRetry ? R.string.unlicensed_dialog_retry_body : R.string.unlicensed_dialog_body).setPositiveButton(bRetry ? R.string.retry_button : R.string.buy_button, new DialogInterface.OnClickListener() {

            boolean mRetry = bRetry;

            public void onClick(DialogInterface dialog, int which) {
                if (mRetry) {
                    Common.doCheck(FacebookAlbumActivity.this);
                } else {
                    Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://market.android.com/details?id=" + getPackageName()));
                    startActivity(marketIntent);
                }
            }
        }).setNegativeButton(R.string.quit_button, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        }).create();
    }

    private void displayDialog(final boolean showRetry) {
        // Posted to mHandler, which onCreate creates on the main thread, so the dialog is shown
        // from there. showDialog keeps the dialog for each id, so onCreateDialog runs once per id.
        mHandler.post(new Runnable() {
            public void run() {
                setProgressBarIndeterminateVisibility(false);
                showDialog(showRetry ? 1 : 0);
            }
        });
    }
}
