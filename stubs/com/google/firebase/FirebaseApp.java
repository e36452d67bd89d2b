// Stand-in for the Firebase core SDK: initialising the default app only records it to the log; nothing goes over the network.
package com.google.firebase;

import android.content.Context;
import android.util.Log;

public class FirebaseApp {

    private static FirebaseApp defaultApp;

    private final String packageName;

    private FirebaseApp(String packageName) {
        this.packageName = packageName;
    }

    /** Returns the default app, made on the first call. */
    public static synchronized FirebaseApp initializeApp(Context context) {
        if (defaultApp == null) {
            defaultApp = new FirebaseApp(context.getPackageName());
            Log.i("FirebaseApp", "Default FirebaseApp initialized for " + defaultApp.packageName);
        }
        return defaultApp;
    }
}
