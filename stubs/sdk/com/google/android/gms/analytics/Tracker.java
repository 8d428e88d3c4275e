/*
 * Stand-in for the Google Analytics SDK's Tracker, which no package registry here serves.
 * Sends nothing over the network: it keeps every hit it was sent, so a run or a test can read
 * them back, and logs each one.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    /** Hit key of the screen name. */
    private static final String SCREEN_NAME = "&cd";

    private static final String TAG = "Tracker";

    private final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();
    private String screenName;

    Tracker() {
    }

    /** Set on the tracker itself: every later hit carries it until the next one. */
    public synchronized void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public synchronized void send(Map<String, String> params) {
        Map<String, String> hit = new LinkedHashMap<String, String>(params);
        if (screenName != null && !hit.containsKey(SCREEN_NAME)) {
            hit.put(SCREEN_NAME, screenName);
        }
        hits.add(hit);
        Log.i(TAG, "hit " + hit);
    }

    /** Every hit sent so far, oldest first. */
    public synchronized List<Map<String, String>> getHits() {
        return new ArrayList<Map<String, String>>(hits);
    }
}
