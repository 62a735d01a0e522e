package com.google.android.gms.ads;

/**
 * Stand-in for the ad request of Google's mobile ads SDK, which no registry here serves. It
 * carries nothing: there is no ad server to send it to.
 */
public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
