/*
 * Counts started activities through lifecycle callbacks that init registers on the application,
 * and tells each added listener when that count moves from 0 to 1 or back to 0. The first init
 * call creates the shared instance and registers it; later calls return the same instance without
 * registering it again, so events are seen only after init has run.
 */
package com.evtalor.ezywatermarklite.Utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tracks whether any activity of the app is started. Listeners hear when the first activity
 * starts (foreground) and when the last one stops (background).
 */
public class Foreground implements Application.ActivityLifecycleCallbacks {

    public interface Listener {
        void onBecameForeground();

        void onBecameBackground();
    }

    private static Foreground instance;

    /**
     * Copy-on-write list: the notify loops iterate a snapshot, so a listener added during a
     * callback is not called in that round.
     */
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Number of activities started but not yet stopped; it is changed only by the two callbacks
     * below.
     */
    private int startedActivities = 0;

    /**
     * Registers the tracker with the application once and returns it.
     */
    public static Foreground init(Application application) {
        if (instance == null) {
            instance = new Foreground();
            application.registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedActivities++;
        // Fires only on the first start; for example, going from 1 to 2 when a second activity
        // opens notifies no one.
        if (startedActivities == 1) {
            for (Listener listener : listeners) {
                listener.onBecameForeground();
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Guard keeps the count from going negative when a stop arrives without a matching start,
        // such as for an activity started before init registered the callbacks.
        if (startedActivities > 0) {
            startedActivities--;
            if (startedActivities == 0) {
                for (Listener listener : listeners) {
                    listener.onBecameBackground();
                }
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
