package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the full-screen ad of Google's mobile ads SDK, which no registry here serves. A load
 * makes an ad ready at once; showing it displays nothing and uses it up until the next load.
 */
public class InterstitialAd {
    private boolean loaded = false;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest adRequest) {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        loaded = false;
    }
}
