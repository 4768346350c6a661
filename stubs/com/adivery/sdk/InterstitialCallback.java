package com.adivery.sdk;

/**
 * Stand-in for the Adivery SDK's callback of an interstitial ad load.
 */
public interface InterstitialCallback extends AdiveryCallback {
    void onAdClosed();
}
