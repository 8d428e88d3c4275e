/*
 * Stand-in for the Google Analytics SDK (Google Play services analytics), which no package
 * registry here serves. Only what the app calls, written from its callers; trackers are listed
 * so a run or a test can read back the hits they were sent.
 */
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private final List<Tracker> trackers = new ArrayList<Tracker>();

    private GoogleAnalytics() {
    }

    /** One instance for the whole app, whatever context it is asked with. */
    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /** A new tracker; its configuration (an xml resource) is not read by this stand-in. */
    public synchronized Tracker newTracker(int configResId) {
        Tracker tracker = new Tracker();
        trackers.add(tracker);
        return tracker;
    }

    /** Every tracker made so far, oldest first. */
    public synchronized List<Tracker> getTrackers() {
        return new ArrayList<Tracker>(trackers);
    }
}
