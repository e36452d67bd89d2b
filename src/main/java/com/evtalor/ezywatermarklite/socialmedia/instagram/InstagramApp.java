/*
 * Runs Instagram sign-in and media listing. authorize shows a dialog that returns an authorization
 * code, getAccessToken exchanges that code on a worker thread and stores the token in
 * InstagramSession, and getMedia fetches a page of the user's media on another thread, expanding
 * carousel albums into their children. Worker threads report through mHandler, which dismisses the
 * progress dialog and calls the OAuthAuthenticationListener on the thread that built this object.
 * Paging state lives in csNextUrl and csCarouselNextUrl, and results build up in the shared
 * instaPhotos list, which the handler empties after passing it on. The context must be an
 * Activity, and setListener must be called before any callback fires.
 */
package com.evtalor.ezywatermarklite.socialmedia.instagram;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.WindowManager;

import com.evtalor.ezywatermark.R;
import com.evtalor.ezywatermarklite.Utils.AppResponse;
import com.evtalor.ezywatermarklite.Utils.HttpAppRequest;
import com.evtalor.ezywatermarklite.newdesign.CommonClass.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InstagramApp {
    private InstagramSession mSession;
    private InstagramDialog mDialog;
    private OAuthAuthenticationListener mListener;
    private ProgressDialog mProgress;
    private String mAuthUrl;
    private String mTokenUrl;

    private String mAccessToken;
    private Context myContext;

    private static final String TAG = "InstagramAPI";

    // The OAuth and Graph hosts; the system properties instagram.api.url and instagram.graph.url,
    // read for each new InstagramApp, point them elsewhere.
    private final String OAUTH_BASE_URL = System.getProperty("instagram.api.url", "https://api.instagram.com/");
    private final String GRAPH_BASE_URL = System.getProperty("instagram.graph.url", "https://graph.instagram.com/");
    private final String AUTH_URL = OAUTH_BASE_URL + "oauth/authorize/";
    private final String MEDIA_LIST_URL = GRAPH_BASE_URL + "me/media?";
    private static final String API_URL = "https://api.instagram.com/v1";
    private final String TOKEN_URL = OAUTH_BASE_URL + "oauth/access_token";

    private static final String MEDIA_LINK = "/users/self/media/recent/";
    private static final int WHAT_FINALIZE = 0;
    private static final int WHAT_ERROR = 1;
    private static final int WHAT_FETCH_ACCESS_TOKEN = 2;
    private static final int WHAT_FETCH_MEDIA = 3;
    /**
     * Static, so the redirect URI given to the newest instance is shared by every instance.
     */
    public static String mCallbackUrl = "";
    private String csClientId;
    private String csClientSecret;
    /**
     * Link to the next page of the user's media list. It is empty when there is no further page or
     * nothing has been fetched yet, and in that case fetchInstagramMedia starts from the first
     * page.
     */
    String csNextUrl = "";
    /**
     * Link to the next page of the children of the carousel being expanded. fetchInstagramMedia
     * drains it to empty before moving on, so it is empty between carousel albums.
     */
    String csCarouselNextUrl = "";
    int nNextMaxId = 0;
    public boolean isProgress = true;

    /**
     * Sets which media types are kept: eImage keeps images, eVideo keeps videos and eImageVideo
     * keeps both. Carousel children pass through the same filter.
     */
    InstaMedia.MediaType eMediaSelectionType = InstaMedia.MediaType.eImageVideo;

    /**
     * Filled on the worker thread until the handler delivers it and clears it; the handler
     * receives this very object.
     */
    ArrayList<InstaMedia> instaPhotos = new ArrayList<InstaMedia>();

    /**
     * Receives the outcome of the sign-in dialog; a returned authorization code starts the token
     * exchange.
     */
    InstagramDialog.OAuthDialogListener dialogListener = new InstagramDialog.OAuthDialogListener() {
        @Override
        public void onComplete(final String code) {
            getAccessToken(code);
        }

        @Override
        public void onError(String error) {
            Logger.errorLog(myContext.getClass().getName() + ":getAccessToken dialogListener error = " + error, true);
            mListener.onFail("Authorization failed");
        }

        @Override
        public void onDialogCancle() {
            mListener.onDialogCancle();
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == WHAT_ERROR) {
                mProgress.dismiss();
                // arg1 1 is a token failure from getAccessToken and 2 is a user-information
                // failure. Media errors send arg1 0, which only dismisses the progress dialog
                // without calling the listener.
                if (msg.arg1 == 1) {
                    mListener.onFail("Failed to get access token");
                } else if (msg.arg1 == 2) {
                    mListener.onFail("Failed to get user information");
                }
            } else if (msg.what == WHAT_FETCH_ACCESS_TOKEN) {
                mProgress.dismiss();
                mListener.onSuccess();
            } else if (msg.what == WHAT_FETCH_MEDIA) {
                mProgress.dismiss();

                if (msg.arg1 == 1) {
                    ArrayList<InstaMedia> mediaList = (ArrayList<InstaMedia>) msg.obj;
                    if (mListener != null) {
                        mListener.onGetMediaList(mediaList);
                    }
                    // The list is instaPhotos itself, so clearing it after the callback makes the
                    // next page start empty. A listener that keeps the list must copy it first.
                    mediaList.clear();
                }
            }
        }
    };

    public InstagramApp(final Context context, final String clientId, final String clientSecret,
                        final String callbackUrl, final InstaMedia.MediaType eMediaTypeSelection) {
        eMediaSelectionType = eMediaTypeSelection;

        myContext = context;
        csClientId = clientId;
        csClientSecret = clientSecret;
        mCallbackUrl = callbackUrl;

        instaPhotos.clear();

        mSession = new InstagramSession(context);
        // A token stored by an earlier sign-in is picked up here, so hasAccessToken can be true
        // before authorize runs.
        mAccessToken = mSession.getAccessToken();

        crateURLs();

        mDialog = new InstagramDialog(context, mAuthUrl, dialogListener);
        // The cast requires the context to be an Activity; any other Context throws
        // ClassCastException here.
        mDialog.setOwnerActivity((Activity) myContext);

        mProgress = new ProgressDialog(context);
        // The user can't dismiss the progress dialog; only handler messages close it.
        mProgress.setCancelable(false);
    }

    private void crateURLs() {

        mTokenUrl = TOKEN_URL + "?client_id=" + csClientId + "&client_secret=" + csClientSecret
                + "&redirect_uri=" + mCallbackUrl + "&grant_type=authorization_code";

        // mAuthUrl is the page the dialog loads. It asks for a code (response_type=code) with the
        // user_profile and user_media scopes, returned to mCallbackUrl.
        mAuthUrl = AUTH_URL + "?client_id=" + csClientId + "&redirect_uri=" + mCallbackUrl
                + "&response_type=code&display=touch&scope=user_profile,user_media";
    }

    /**
     * Shows the progress dialog on the calling thread, then exchanges the one-time code on a new
     * thread. The worker never touches the UI and only posts the outcome to mHandler.
     */
    private void getAccessToken(final String code) {
        mProgress.setMessage(myContext.getResources().getString(R.string.GETTING_TOKEN));
        mProgress.show();

        new Thread() {
            @Override
            public void run() {
                Log.i(TAG, "Getting access token");
                int what = WHAT_FETCH_ACCESS_TOKEN;
                try {
                    HashMap<String, String> hm = new HashMap<String, String>();
                    hm.put("client_id", csClientId);
                    hm.put("client_secret", csClientSecret);
                    hm.put("grant_type", "authorization_code");
                    hm.put("redirect_uri", mCallbackUrl);
                    hm.put("code", code);

                    HttpAppRequest appRequest = new HttpAppRequest();
                    // The five fields are posted to TOKEN_URL. A 200 reply must contain user_id
                    // and access_token, otherwise getString throws and the catch turns the result
                    // into an error.
                    AppResponse appResponse = appRequest.postJSONData(TOKEN_URL, hm);

                    if (appResponse.nResponseCode == HttpURLConnection.HTTP_OK) {
                        String response = appResponse.getContentData();

                        JSONObject jsonObj = new JSONObject(response);

                        String id = jsonObj.getString("user_id");
                        String token = jsonObj.getString("access_token");

                        mAccessToken = token;
                        // Keeps the token in memory for later media requests and persists it with
                        // the user id; name, username and picture are stored empty.
                        mSession.storeAccessToken(mAccessToken, id, "", "", "");
                    } else {
                        what = WHAT_ERROR;
                        Logger.errorLog(myContext.getClass().getName() + ":getAccessToken appRequest = " + appResponse.getContentData(), true);
                    }
                } catch (Exception ex) {
                    what = WHAT_ERROR;
                    Logger.errorLog(myContext.getClass().getName() + ":getAccessToken Exception = " + ex.getMessage(), true);
                    ex.printStackTrace();
                }

                // arg1 carries the same code as what: 2 on success, 1 for a token failure
                mHandler.sendMessage(mHandler.obtainMessage(what, what, 0));
            }
        }.start();
    }

    /**
     * The page fetched depends on csNextUrl: when it is empty the first page is fetched, otherwise
     * the page after the last one delivered.
     */
    public void getMedia(final boolean isNextURL) {
        mProgress.setMessage(myContext.getResources().getString(R.string.LOAD));
        mProgress.show();

        isProgress = true;

        new Thread() {
            @Override
            public void run() {
                fetchInstagramMedia(isNextURL);
            }
        }.start();
    }

    public void fetchInstagramMedia(boolean isCallNextUrl) {
        Log.i(TAG, "Fetching user info");

        try {
            // On the first call csNextUrl is empty, so the first-page URL is built with the field
            // list and token. After a reply that carried paging.next, the next call requests that
            // link as it stands.
            String url = csNextUrl;

            if(url == null || url.length() <= 0) {
                url = MEDIA_LIST_URL + "fields=media_url,media_type,thumbnail_url,caption,timestamp,username,children&access_token=" + mAccessToken;
            }

            HttpAppRequest httpAppRequest = new HttpAppRequest();
            AppResponse appResponse = httpAppRequest.getJSONData(url);

            if (appResponse.nResponseCode == HttpURLConnection.HTTP_OK) {
                try {
                    String response = appResponse.getContentData();
                    JSONObject jsonObject = new JSONObject(response);

                    JSONArray jsonArray = jsonObject.getJSONArray("data");

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject data = jsonArray.getJSONObject(i);

                        // getMediaObject returns null when id, media_type or media_url is missing.
                        InstaMedia instaObj = getMediaObject(data);

                        // With eImageVideo both checks pass, so images and videos are both kept;
                        // with eImage a video is dropped. A carousel album itself is never added,
                        // only its children.
                        if (eMediaSelectionType == InstaMedia.MediaType.eImage
                                || eMediaSelectionType == InstaMedia.MediaType.eImageVideo) {
                            if (instaObj.eMediaType == InstaMedia.MediaType.eImage) {
                                instaPhotos.add(instaObj);
                            }
                        }

                        if (eMediaSelectionType == InstaMedia.MediaType.eVideo
                                || eMediaSelectionType == InstaMedia.MediaType.eImageVideo) {
                            if (instaObj.eMediaType == InstaMedia.MediaType.eVideo) {
                                instaPhotos.add(instaObj);
                            }
                        }

                        if (instaObj.eMediaType == InstaMedia.MediaType.eCarouselAlbum) {
                            // https://graph.instagram.com/{media-id}/children?access_token={access-token}

                            String csCarouselURL = GRAPH_BASE_URL + instaObj.csId + "/children?access_token=" + mAccessToken;

                            // Children are fetched synchronously on this worker thread, with one
                            // extra request per child inside getInstaMedia, before the next parent
                            // item is read.
                            ArrayList<InstaMedia> instaMediaList = getInstaMedia(csCarouselURL, true);
                            instaPhotos.addAll(instaMediaList);

                            // getInstaMedia sets csCarouselNextUrl from the reply's paging.next.
                            // Clearing it before each call means a failed or final page leaves it
                            // empty and ends the loop.
                            while (csCarouselNextUrl.length() > 0) {
                                String csCarouselPageUrl = csCarouselNextUrl;
                                csCarouselNextUrl = "";
                                instaMediaList = getInstaMedia(csCarouselPageUrl, true);
                                instaPhotos.addAll(instaMediaList);
                            }
                        }
                    }

                    // paging must be present. If it is missing, getJSONObject throws and the catch
                    // reports an error instead of delivering the items parsed so far.
                    JSONObject jsonPaging = jsonObject.getJSONObject("paging");
                    if (jsonPaging.has("next")) {
                        csNextUrl = jsonPaging.getString("next");
                    } else {
                        csNextUrl = "";
                    }

                    // arg1 1 marks success, and the handler passes instaPhotos to onGetMediaList.
                    mHandler.sendMessage(mHandler.obtainMessage(WHAT_FETCH_MEDIA, 1, 0, instaPhotos));
                } catch (JSONException jex) {
                    mHandler.sendMessage(mHandler.obtainMessage(WHAT_ERROR, 0, 0, instaPhotos));
                }
            } else {
                Logger.errorLog(myContext.getClass().getName() + ":fetchInstagramMedia appResponse = " + appResponse.getContentData(), true);
                // A non-200 reply is logged and reported with arg1 0, so the handler only
                // dismisses the progress dialog.
                mHandler.sendMessage(mHandler.obtainMessage(WHAT_ERROR, 0, 0));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.errorLog(myContext.getClass().getName() + ":fetchInstagramMedia Exception = " + ex.getMessage(), true);
            mHandler.sendMessage(mHandler.obtainMessage(WHAT_ERROR, 0, 0));
        }
    }

    /**
     * Reads one page of child ids from csMediaURL, then requests each child's own fields with a
     * separate call, so a page of 10 children costs 11 requests. Children with non-200 replies are
     * skipped, and any failure returns what was collected so far, possibly an empty list.
     */
    private ArrayList<InstaMedia> getInstaMedia(String csMediaURL, boolean isCarousel) {
        ArrayList<InstaMedia> arrInstaMedia = new ArrayList<InstaMedia>();
        try {
            HttpAppRequest appRequest = new HttpAppRequest();
            AppResponse appResponse = appRequest.getJSONData(csMediaURL);

            if (appResponse.nResponseCode == HttpURLConnection.HTTP_OK) {
                try {
                    String response = appResponse.getContentData();
                    JSONObject jsonObject = new JSONObject(response);

                    JSONArray jsonArray = jsonObject.getJSONArray("data");

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jMediaObj = jsonArray.getJSONObject(i);

                        String csMediaId = jMediaObj.getString("id");
                        String csTempMediaURL = GRAPH_BASE_URL + csMediaId + "?fields=id,media_type,media_url,username,thumbnail_url,timestamp&&access_token=" + mAccessToken;

                        AppResponse appMediaResponse = appRequest.getJSONData(csTempMediaURL);

                        if (appMediaResponse.nResponseCode == HttpURLConnection.HTTP_OK) {
                            JSONObject jsonMedia = new JSONObject(appMediaResponse.getContentData());
                            InstaMedia instaObj = getMediaObject(jsonMedia);

                            if (eMediaSelectionType == InstaMedia.MediaType.eImage
                                    || eMediaSelectionType == InstaMedia.MediaType.eImageVideo) {
                                if (instaObj.eMediaType == InstaMedia.MediaType.eImage) {
                                    arrInstaMedia.add(instaObj);
                                }
                            }

                            if (eMediaSelectionType == InstaMedia.MediaType.eVideo
                                    || eMediaSelectionType == InstaMedia.MediaType.eImageVideo) {
                                if (instaObj.eMediaType == InstaMedia.MediaType.eVideo) {
                                    arrInstaMedia.add(instaObj);
                                }
                            }

                            if (instaObj.eMediaType == InstaMedia.MediaType.eCarouselAlbum) {

                            }
                        }
                    }

                    String csBlankStr = "";
                    JSONObject jsonPaging = jsonObject.getJSONObject("paging");
                    if (jsonPaging.has("next")) {
                        csBlankStr = jsonPaging.getString("next");
                    }

                    // isCarousel picks which paging field receives the next link, so a carousel
                    // fetch doesn't overwrite the main list's csNextUrl.
                    if (isCarousel) {
                        csCarouselNextUrl = csBlankStr;
                    } else {
                        csNextUrl = csBlankStr;
                    }
                } catch (JSONException jEx) {
                    Logger.errorLog(myContext.getClass().getName() + ":getInstaMedia JSONException = " + jEx.getMessage(), true);
                }
            }
        } catch (Exception ex) {
            Logger.errorLog(myContext.getClass().getName() + ":getInstaMedia Exception = " + ex.getMessage(), true);
        }

        return arrInstaMedia;
    }

    /**
     * Maps one media JSON object to an InstaMedia. id, media_type and media_url are required, and
     * thumbnail_url defaults to empty. media_type is matched ignoring case: IMAGE, VIDEO and
     * CAROUSEL_ALBUM set eMediaType, while any other value leaves eMediaType unset by this method.
     * A missing required field is printed and null is returned.
     */
    private InstaMedia getMediaObject(JSONObject jsonObject) {
        InstaMedia instaObj = null;

        try {
            String csId = jsonObject.getString("id");
            String mediaType = jsonObject.getString("media_type");
            String mediaUrl = jsonObject.getString("media_url");
            String thumbnailURL = "";
            if(jsonObject.has("thumbnail_url")) {
                thumbnailURL = jsonObject.getString("thumbnail_url");
            }

            instaObj = new InstaMedia();
            instaObj.csId = csId;
            instaObj.csMediaType = mediaType;
            instaObj.csImageURL = mediaUrl;
            instaObj.csThumbnailURL = thumbnailURL;

            if(mediaType.equalsIgnoreCase("IMAGE")) {
                instaObj.eMediaType = InstaMedia.MediaType.eImage;
            } else if(mediaType.equalsIgnoreCase("VIDEO")){
                instaObj.eMediaType = InstaMedia.MediaType.eVideo;
            } else if(mediaType.equalsIgnoreCase("CAROUSEL_ALBUM")) {
                instaObj.eMediaType = InstaMedia.MediaType.eCarouselAlbum;
            }



            Logger.errorLog("Media Type ==== " + mediaType);
            Logger.errorLog("csId ==== " + csId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return instaObj;
    }

    /**
     * Any non-null token counts, including an empty string; the server is not asked whether it is
     * still accepted.
     */
    public boolean hasAccessToken() {
        return (mAccessToken == null) ? false : true;
    }

    public void setListener(OAuthAuthenticationListener listener) {
        mListener = listener;
    }

    public String getUserName() {
        return mSession.getUsername();
    }

    public String getId() {
        return mSession.getId();
    }

    public String getName() {
        return mSession.getName();
    }

    public JSONObject getJsonResponse() {
        return mSession.getjsonResponse();
    }

    public String getUserPicture() {
        return mSession.getUserImage();
    }

    /**
     * Reads from the session, not from the in-memory mAccessToken field.
     */
    public String getAccessToken() {
        return mSession.getAccessToken();
    }

    /**
     * Shows the sign-in dialog, then resizes its window to the full screen width and 85% of the
     * screen height. For a display 2400 pixels tall that is (int)(2400 × 0.85) = 2040 pixels.
     */
    public void authorize() {
        mDialog.show();

        WindowManager.LayoutParams winParams = new WindowManager.LayoutParams();
        winParams.copyFrom(mDialog.getWindow().getAttributes());
        winParams.width = myContext.getResources().getDisplayMetrics().widthPixels;
        winParams.height = (int) (myContext.getResources().getDisplayMetrics().heightPixels * 0.85);
        mDialog.getWindow().setAttributes(winParams);

    }

    public interface OAuthAuthenticationListener {
        void onSuccess();

        void onFail(String error);

        void onDialogCancle();

        void onGetMediaList(ArrayList<InstaMedia> posts);
    }

    /**
     * Empty when the last page has been reached or nothing has been fetched.
     */
    public String getNextURL() {
        return csNextUrl;
    }

    /**
     * Joins all lines of the stream without separators, so a two-line body "a" and "b" becomes
     * "ab". A null stream yields an empty string, and the stream is closed even if reading fails.
     */
    private String streamToString(InputStream is) throws IOException {
        String str = "";

        if (is != null) {
            StringBuilder sb = new StringBuilder();
            String line;

            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(is));

                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }

                reader.close();
            } finally {
                is.close();
            }

            str = sb.toString();
        }

        return str;
    }

    /**
     * Clears the session only when a token is held in memory; afterwards hasAccessToken returns
     * false.
     */
    public void resetAccessToken() {
        if (mAccessToken != null) {
            mSession.resetAccessToken();
            mAccessToken = null;
        }
    }
}
