/*
 * Stand-in for Google's analytics library (com.google.android.gms.analytics), which no registry
 * here serves. Own code written from its callers: hits are written to the log, nothing leaves the
 * machine.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/** Sends hits, with the current screen name, to the log under the tag "Tracker". */
public class Tracker {

    private final String trackingId;
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
    }

    public void send(Map<String, String> hit) {
        Map<String, String> fields = new HashMap<>(hit);
        fields.put("screen", screenName);
        Log.i("Tracker", trackingId + " " + fields);
    }
}
