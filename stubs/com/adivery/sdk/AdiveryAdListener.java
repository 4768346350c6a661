package com.adivery.sdk;

/**
 * Stand-in for the Adivery SDK's banner listener (the SDK is not available): the callbacks the
 * app's banner listeners override, each doing nothing until overridden.
 */
public class AdiveryAdListener {

    public void onAdLoaded() {
    }

    public void onError(String reason) {
    }
}
