/*
 * Stand-in for AdMob's interstitial; no ads are fetched. loadAd posts onAdLoaded, show posts
 * onAdClosed.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        listener = adListener;
    }

    public void loadAd(AdRequest request) {
        mainHandler.post(() -> listener.onAdLoaded());
    }

    public void show() {
        // Closes at once; AdMob waits until the user dismisses the ad.
        mainHandler.post(() -> listener.onAdClosed());
    }
}
