package com.adivery.sdk;

import android.app.Activity;

/**
 * Stand-in for the Adivery SDK's AdMob interstitial fetcher.
 */
public final class InterstitialFetcher extends AdMobFetcher {
    private final InterstitialCallback callback;

    public InterstitialFetcher(Activity activity, String adUnitId, InterstitialCallback callback) {
        super(adUnitId, callback);
        this.callback = callback;
    }

    @Override
    void onClosed() {
        callback.onAdClosed();
    }
}
