/*
 * Reports app events to Google Analytics through EasyTracker and writes each event to the debug
 * log first. The tracker is obtained on the first sendEvent rather than in the constructor, so the
 * stored context is handed to EasyTracker only then.
 */
package com.talvitro.utils;

import android.content.Context;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;

/**
 * Android-specific analytics backend
 * @see AnalyticsBackend
 */
public class AndroidAnalytics implements AnalyticsBackend {

    /*
        Analytics
    */
    private Tracker mTracker = null;
    private Context mContext;

    public AndroidAnalytics(Context context) {
        mContext = context;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void sendEvent(String category, String action, String label, Long value) {

        // Later calls reuse the cached tracker.
        if(mTracker == null) {
            // Initialize the tracker lazily
            EasyTracker.getInstance().setContext(mContext);
            mTracker = EasyTracker.getTracker();
        }

        Platform.log.d("EVENT: " + category + " " + action + " " + label + " " + value);

        mTracker.sendEvent(category, action, label, value);
    }
}
