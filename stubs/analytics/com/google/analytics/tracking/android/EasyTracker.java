/*
 * Stand-in for Google Analytics v2's EasyTracker, which no registry serves: only the members the
 * app calls, logging what they are given instead of sending it.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class EasyTracker {

    static final String TAG = "EasyTracker";

    private static EasyTracker instance = new EasyTracker();
    private static Tracker tracker = new Tracker();

    public static EasyTracker getInstance() {
        return instance;
    }

    public static Tracker getTracker() {
        return tracker;
    }

    public void setContext(Context context) {
        Log.d(TAG, "setContext " + context.getPackageName());
    }

    public void activityStart(Activity activity) {
        Log.d(TAG, "activityStart " + activity.getLocalClassName());
    }

    public void activityStop(Activity activity) {
        Log.d(TAG, "activityStop " + activity.getLocalClassName());
    }
}
