package com.irisstudio.adslibrary;

import android.content.Context;

/**
 * Stand-in for the maker's ad library, which no registry serves. Its interstitial is ready as soon
 * as it is asked for, and showing it displays nothing and uses it up. The more-apps list is loaded
 * once a MoreAppAd has asked for it.
 */
public class Ads_init {
    private static boolean interstitialLoaded = false;
    static boolean moreAppsLoaded = false;

    public void loadInterstitialAds(String packageName) {
        interstitialLoaded = true;
    }

    public static boolean isLoaded() {
        return interstitialLoaded;
    }

    public static void showInterstitialAd(Context context) {
        interstitialLoaded = false;
    }

    public static boolean isMoreAppsLoaded() {
        return moreAppsLoaded;
    }
}
