/*
 * Stand-in for Google Analytics' tracker (not served by the registries here): send() sends
 * nothing and logs the hit's screen name under the tag "Tracker".
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public final class Tracker {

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
        Log.i("Tracker", trackingId + " " + hit.get("t") + ": " + screenName);
    }
}
