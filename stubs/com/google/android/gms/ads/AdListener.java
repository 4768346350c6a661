package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' listener of an ad's events; a click on an ad reports it clicked
 * and opened.
 */
public abstract class AdListener {

    public void onAdClicked() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }
}
