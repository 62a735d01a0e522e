package com.fendelin.Effaceurdefond.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the in-app billing helper and the store behind it: there is no store here. Setup
 * reports the store reached. The store knows an item's price and description only once a test has
 * set them with setItem. A purchase flow starts the store's purchase screen for a result; when the
 * result comes back, the flow answers unpaid (cancelled), unless a test has called setPaid(true).
 * Only tests call setItem and setPaid.
 */
public class IabHelper {

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(boolean success);
    }

    public interface QueryItemFinishedListener {
        void onQueryItemFinished(String price, String description);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(boolean paid);
    }

    private static final Map<String, String[]> items = new HashMap<String, String[]>();
    private static boolean paid = false;

    private int purchaseRequestCode;
    private OnIabPurchaseFinishedListener purchaseListener;

    public IabHelper(Context context) {
    }

    public static void setItem(String sku, String price, String description) {
        items.put(sku, new String[]{price, description});
    }

    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        listener.onIabSetupFinished(true);
    }

    public void queryItem(String sku, QueryItemFinishedListener listener) {
        String[] item = items.containsKey(sku) ? items.get(sku) : new String[2];
        listener.onQueryItemFinished(item[0], item[1]);
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
        purchaseRequestCode = requestCode;
        purchaseListener = listener;
        activity.startActivityForResult(new Intent("com.android.vending.billing.PURCHASE").putExtra("sku", sku), requestCode);
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (purchaseListener == null || requestCode != purchaseRequestCode)
            return;
        OnIabPurchaseFinishedListener listener = purchaseListener;
        purchaseListener = null;
        listener.onIabPurchaseFinished(paid);
    }

    public void dispose() throws IabAsyncInProgressException {
        if (purchaseListener != null)
            throw new IabAsyncInProgressException("a purchase flow is under way");
    }
}
