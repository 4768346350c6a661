package com.adivery.sdk;

/**
 * Stand-in for the Adivery SDK's callback of a full-screen ad load (rewarded or interstitial),
 * through which an adapter reports the network's events.
 */
public interface AdiveryCallback {
    void onAdLoaded(AdShower ad);

    void onAdLoadFailed(String reason);

    void onAdShown();

    void onAdShowFailed(String reason);

    void onAdClicked();
}
