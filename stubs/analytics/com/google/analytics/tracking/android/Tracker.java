/*
 * Stand-in for Google Analytics v2's Tracker: logs each event instead of sending it.
 */
package com.google.analytics.tracking.android;

import android.util.Log;

public class Tracker {

    public void sendEvent(String category, String action, String label, Long value) {
        Log.d(EasyTracker.TAG, "sendEvent " + category + " " + action + " " + label + " " + value);
    }
}
