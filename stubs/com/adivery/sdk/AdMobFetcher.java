package com.adivery.sdk;

import callbacks.Supplier;

/**
 * Stand-in for what the Adivery SDK's AdMob fetchers share: an AdMob full-screen ad for an ad
 * unit, loaded at once (an empty ad unit gets no fill) and shown once.
 */
abstract class AdMobFetcher extends AdShower {
    private final String adUnitId;
    private final AdiveryCallback callback;
    private boolean shown;

    AdMobFetcher(String adUnitId, AdiveryCallback callback) {
        this.adUnitId = adUnitId;
        this.callback = callback;
    }

    public void fetch() {
        if (adUnitId.isEmpty()) {
            callback.onAdLoadFailed("AdMob: no fill for an empty ad unit");
        } else {
            callback.onAdLoaded(this);
        }
    }

    @Override
    public boolean isReady() {
        return !shown;
    }

    @Override
    public void show(Supplier onShowFailed) {
        if (shown) {
            callback.onAdShowFailed("AdMob: the ad was already shown");
            return;
        }
        shown = true;
        callback.onAdShown();
        onClosed();
    }

    abstract void onClosed();
}
