package com.evtalor.ezywatermarklite.socialmedia.instagram;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the Instagram login (access token and user details) in a private preferences file, so a
 * later visit can skip the login dialog until resetAccessToken clears it.
 */
public class InstagramSession {

    private static final String SHARED = "Instagram_Preferences";
    private static final String API_ACCESS_TOKEN = "access_token";
    private static final String API_ID = "id";
    private static final String API_USERNAME = "username";
    private static final String API_NAME = "name";
    private static final String API_USER_IMAGE = "user_image";

    private final SharedPreferences sharedPref;

    public InstagramSession(Context context) {
        sharedPref = context.getSharedPreferences(SHARED, Context.MODE_PRIVATE);
    }

    /**
     * Stores the token with the user's id, username, full name and picture URL. Empty strings
     * are stored as given.
     */
    public void storeAccessToken(String accessToken, String id, String username, String name, String userImage) {
        sharedPref.edit()
                .putString(API_ACCESS_TOKEN, accessToken)
                .putString(API_ID, id)
                .putString(API_USERNAME, username)
                .putString(API_NAME, name)
                .putString(API_USER_IMAGE, userImage)
                .apply();
    }

    /**
     * Removes the stored login.
     */
    public void resetAccessToken() {
        sharedPref.edit()
                .remove(API_ACCESS_TOKEN)
                .remove(API_ID)
                .remove(API_USERNAME)
                .remove(API_NAME)
                .remove(API_USER_IMAGE)
                .apply();
    }

    /**
     * Null until a token has been stored; InstagramApp reads null as "not logged in".
     */
    public String getAccessToken() {
        return sharedPref.getString(API_ACCESS_TOKEN, null);
    }

    public String getId() {
        return sharedPref.getString(API_ID, null);
    }

    public String getUsername() {
        return sharedPref.getString(API_USERNAME, null);
    }

    public String getName() {
        return sharedPref.getString(API_NAME, null);
    }

    public String getUserImage() {
        return sharedPref.getString(API_USER_IMAGE, null);
    }

    /**
     * The stored user as JSON (id, username, name, user_image), or null while no token is stored.
     */
    public JSONObject getjsonResponse() {
        if (getAccessToken() == null) {
            return null;
        }
        try {
            return new JSONObject()
                    .put(API_ID, getId())
                    .put(API_USERNAME, getUsername())
                    .put(API_NAME, getName())
                    .put(API_USER_IMAGE, getUserImage());
        } catch (JSONException e) {
            return null;
        }
    }
}
