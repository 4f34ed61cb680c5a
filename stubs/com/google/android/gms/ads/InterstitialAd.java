/*
 * Stand-in for the ad service's full-screen ad, which is not rebuilt here: it never loads one,
 * and logs each time the app asks for it.
 */
package com.google.android.gms.ads;

import android.util.Log;

public class InterstitialAd {
    public boolean isLoaded() {
        Log.d("Ads", "interstitial asked for: none loaded");
        return false;
    }

    public void show() {
    }
}
