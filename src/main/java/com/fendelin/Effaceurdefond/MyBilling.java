/*
 * Runs the remove-ads purchase for one activity through IabHelper. onCreate must be called first,
 * because it creates mHelper, which the purchase, result and destroy calls all use. Once setup
 * succeeds, it asks for the item's price and description and stores whichever came back. A
 * purchase started by purchaseRemoveAds finishes only when the activity forwards its result to
 * onActivityResult, and only a paid answer changes prefs and sends the broadcast.
 */
package com.fendelin.Effaceurdefond;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.fendelin.Effaceurdefond.util.IabHelper;

/**
 * The remove-ads purchase. It keeps the store's price and description of the item in the default
 * prefs "price" and "description", and once the item is paid it stores "isAdsDisabled" and sends the
 * "Remove_Watermark" broadcast.
 */
public class MyBilling {
    /**
     * One id serves both the price query and the purchase, so the stored price is the price of the
     * item sold.
     */
    static final String SKU_REMOVE_ADS = "remove_ads";
    /**
     * The purchase screen is started with this code; handleActivityResult ignores results that
     * carry any other code.
     */
    static final int RC_REQUEST = 10001;

    Activity activity;
    IabHelper mHelper;

    public MyBilling(Activity activity) {
        this.activity = activity;
    }

    public void onCreate() {
        mHelper = new IabHelper(activity);
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(boolean success) {
                if (!success)
                    return;
                mHelper.queryItem(SKU_REMOVE_ADS, new IabHelper.QueryItemFinishedListener() {
                    @Override
                    public void onQueryItemFinished(String price, String description) {
                        SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(activity).edit();
                        // A null value leaves any earlier stored value in place rather than
                        // clearing it.
                        if (price != null)
                            ed.putString("price", price);
                        if (description != null)
                            ed.putString("description", description);
                        ed.commit();
                    }
                });
            }
        });
    }

    public void purchaseRemoveAds() {
        mHelper.launchPurchaseFlow(activity, SKU_REMOVE_ADS, RC_REQUEST, new IabHelper.OnIabPurchaseFinishedListener() {
            @Override
            public void onIabPurchaseFinished(boolean paid) {
                if (!paid)
                    return;
                SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(activity).edit();
                // Committed before the broadcast is sent, so a receiver that reads the flag
                // already finds it set.
                ed.putBoolean("isAdsDisabled", true);
                ed.commit();
                activity.sendBroadcast(new Intent("Remove_Watermark"));
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mHelper.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * dispose throws while a purchase flow started here is still waiting for its result.
     */
    public void onDestroy() throws IabHelper.IabAsyncInProgressException {
        mHelper.dispose();
    }
}
