// Stand-in for com.google.android.gms.analytics.GoogleAnalytics (Google Analytics v4 of Google Play
// Services, not on Maven Central): a plain, offline analytics service that hands out trackers
// which keep the hits sent to them instead of sending them to Google.
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.HashMap;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;
    private final HashMap<String, Tracker> trackers = new HashMap<String, Tracker>();

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null)
            instance = new GoogleAnalytics();
        return instance;
    }

    public synchronized Tracker newTracker(String trackingId) {
        Tracker tracker = trackers.get(trackingId);
        if (tracker == null) {
            tracker = new Tracker(trackingId);
            trackers.put(trackingId, tracker);
        }
        return tracker;
    }
}
