// Stand-in for the Facebook Android SDK: start-up, and the base URL of the Graph API, which the system property graph.base.url (the one Common.FB_GRAPH_URL reads) can point at this machine.
package com.facebook;

import android.content.Context;
import android.util.Log;

public final class FacebookSdk {

    /** System property naming the Graph API base URL (ending in "/"). */
    public static final String GRAPH_URL_PROPERTY = "graph.base.url";

    private static Context applicationContext;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        if (applicationContext == null) {
            Log.i("FacebookSdk", "Initialized; Graph API at " + getGraphUrl());
        }
        applicationContext = context.getApplicationContext();
    }

    /** The Graph API base URL, always ending in "/". */
    static String getGraphUrl() {
        String url = System.getProperty(GRAPH_URL_PROPERTY, "https://graph.facebook.com/");
        return url.endsWith("/") ? url : url + "/";
    }
}
