package com.adivery.sdk;

/**
 * Stand-in for the Adivery SDK's callback of a native ad load.
 */
public interface AdiveryNativeCallback {
    void onAdLoaded(NativeAdBase ad);

    void onAdLoadFailed(String reason);

    void onAdShown();

    void onAdClicked();
}
