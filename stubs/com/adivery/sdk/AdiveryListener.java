package com.adivery.sdk;

/**
 * Stand-in for the Adivery SDK's global ad listener (the SDK is not available): the callbacks the
 * app overrides, each doing nothing until overridden.
 */
public class AdiveryListener {

    public void onInterstitialAdLoaded(String placementId) {
    }

    public void onRewardedAdLoaded(String placementId) {
    }

    public void onAppOpenAdLoaded(String placementId) {
    }

    public void onAppOpenAdClosed(String placementId) {
    }

    public void onInterstitialAdClosed(String placementId) {
    }
}
