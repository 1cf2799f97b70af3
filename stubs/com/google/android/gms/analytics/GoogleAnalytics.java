/*
 * Stand-in for Google's analytics library (com.google.android.gms.analytics), which no registry
 * here serves. Own code written from its callers: hits are written to the log, nothing leaves the
 * machine.
 */
package com.google.android.gms.analytics;

import android.content.Context;

/** Hands out trackers; one instance per process. */
public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
