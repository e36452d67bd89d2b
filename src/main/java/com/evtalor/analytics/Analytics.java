package com.evtalor.analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.evtalor.App;
import com.evtalor.ezywatermarklite.newdesign.BaseActivity;

import java.util.Map;

import javax.annotation.Nullable;

/**
 * Process-wide singleton. Events and screens are dropped until init has been called.
 */
public class Analytics {

    private static Analytics analytics;
    private FirebaseAnalytics mFirebaseAnalytics;

    private Analytics() {
    }

    /**
     * Initializes an analytics object by obtaining its instance.
     * @param context application context
     */
    public void init(Context context) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    /**
     * Created lazily on first call. init must still be called separately.
     */
    public static Analytics instance() {
        if (analytics == null) {
            analytics = new Analytics();
        }
        return analytics;
    }

    /**
     * Logs an event with no parameters.
     *
     * @param event name of the event
     */
    public void logEvent(String event) {
        logEvent(event, null);
    }

    /**
     * Logs an event with parameters.
     * When build in debug mode no events are logged.
     *
     * @param event  name of the event
     * @param params parameters of the event, or null
     */
    public void logEvent(String event, @Nullable Map<String, String> params) {
        // Debug builds return before any bundle is built.
        if (App.isInDebugMode()) {
            return;
        }
        // Null params give a null bundle, but an empty map gives an empty bundle.
        Bundle bundle = null;
        if (params != null) {
            bundle = new Bundle();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                bundle.putString(entry.getKey(), entry.getValue());
            }
        }
        // Covers calls made before init.
        if (mFirebaseAnalytics != null) {
            mFirebaseAnalytics.logEvent(event, bundle);
        }
    }

    /**
     * Sets the current screen without screen name or sub name.
     */
    public void setActivity(BaseActivity activity) {
        setActivity(activity, null, null);
    }

    /**
     * Call when an activity is visible or focused.
     * When build in debug mode no events are logged.
     *
     * @param screenName    current screen name, or null
     * @param screenSubName screen sub name, or null
     */
    public void setActivity(BaseActivity activity, @Nullable String screenName,
                            @Nullable String screenSubName) {
        if (App.isInDebugMode()) {
            return;
        }
        if (mFirebaseAnalytics != null) {
            mFirebaseAnalytics.setCurrentScreen(activity, screenName, screenSubName);
        }
    }

}
