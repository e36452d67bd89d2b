package com.evtalor.ezywatermarklite;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * This class is used for saving and reading preferences
 */


public class PreferencesForTwitter {

    /**
     * Saves a preference
     * @param _Activity Pass an activity
     * @param key Key for the preference
     * @param value Value of the preference
     */
    public static void savePreferences(Activity _Activity, String key, String value)
    {

        // Uses the application context, so it reaches the same default preferences file as the
        // Context overloads.
        SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(_Activity.getApplicationContext());
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        // commit writes synchronously, so the caller waits until the value is stored.
        editor.commit();
    }


    /**
     * Reads a preference
      * @param _Activity Pass an activity
     * @param key Key for the preference
     * @param value Default value returned if the preference is not set
     * @return Returned value of the requested preference
     */
    public static String readPreferences(Activity _Activity, String key, String value)
    {

        SharedPreferences sharedPref =
                PreferenceManager.getDefaultSharedPreferences(_Activity.getApplicationContext());
        // Returns the passed default when the key has never been saved.
        String result = (sharedPref.getString(key, value));
        return result;
    }

    /**
     * Same lookup for any Context. PostTweeterImage calls this from its background thread.
     */
    public static String readPreferences(Context _Activity, String key, String value)
    {

        SharedPreferences sharedPref =
                PreferenceManager.getDefaultSharedPreferences(_Activity);
        String result = (sharedPref.getString(key, value));
        return result;
    }

    public static void savePreferences(Context _Activity, String key, String value)
    {

        SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(_Activity);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

}
