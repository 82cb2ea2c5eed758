/*
 * Stand-in for Google's full screen ad (com.google.android.gms.ads.InterstitialAd). Ad services
 * are not rebuilt here: no ad is ever loaded, so a() is false and b() shows nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
    }

    // Whether an ad is loaded.
    public boolean a() {
        return false;
    }

    // Shows the loaded ad.
    public void b() {
    }
}
