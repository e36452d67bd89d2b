/*
 * Process-wide singleton that sends Firebase Analytics events. init must run before any event is
 * logged, because firebaseAnalytics uses the instance without checking it.
 */
package com.evtalor.utils;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

public class Events {

    private static final Events eventsInstance = new Events();
    private FirebaseAnalytics mFirebaseAnalytics;

    private Events(){
    }

    public static Events get(){
        return eventsInstance;
    }
    public void init(Context context){
        // Repeated init calls keep the first instance, so later contexts are ignored.
        if (mFirebaseAnalytics == null) {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        }
    }

    public void eventClick(String ITEM_NAME, String CONTENT_TYPE, String ITEM_ID){
        firebaseAnalytics(ITEM_NAME,CONTENT_TYPE,ITEM_ID);
    }

    public void firebaseAnalytics(String ITEM_NAME, String CONTENT_TYPE, String ITEM_ID){
        Bundle bundle = new Bundle();
        // The event is named ITEM_NAME and carries one parameter, whose key is CONTENT_TYPE and
        // whose value is ITEM_ID.
        bundle.putString(CONTENT_TYPE, ITEM_ID);
        mFirebaseAnalytics.logEvent(ITEM_NAME, bundle);
        Log.d("ABCD","FirebaseAnalytics: CLicked on: "+ITEM_NAME+": "+CONTENT_TYPE+": "+ITEM_ID);
    }
}
