/*
 * Stand-in for Google Mobile Ads' interstitial (not served by the registries here). Nothing is
 * fetched: loadAd marks the ad loaded, and show() logs "shown" under the tag "InterstitialAd" and
 * closes it at once, telling the listener, so that the app's own after-ad path runs.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public final class InterstitialAd {

    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        loaded = false;
        Log.i("InterstitialAd", "shown");
        if (listener != null) {
            listener.onAdClosed();
        }
    }
}
