/*
 * Each IronSource interstitial event becomes the matching InterstitialCallback call: ready reports
 * a loaded IronSourceInterstitialAd built on the stored network, opened reports shown, and clicked
 * and closed pass straight through. The two failure events turn the IronSourceError into a text
 * message.
 */
package com.adivery.sdk.networks.ironsource;

import com.adivery.sdk.InterstitialCallback;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InterstitialListener;

/**
 * Forwards IronSource interstitial events to one callback; the interstitial twin of
 * IronSourceRewardedListener.
 */
public final class IronSourceInterstitialListener implements InterstitialListener {
    public final InterstitialCallback callback;
    public final ISNetwork network;

    public IronSourceInterstitialListener(InterstitialCallback callback, ISNetwork network) {
        this.callback = callback;
        this.network = network;
    }

    public void onInterstitialAdReady() {
        // The ad object carries only the network, so showing it depends on that shared network
        // state.
        this.callback.onAdLoaded(new IronSourceInterstitialAd(this.network));
    }

    public void onInterstitialAdLoadFailed(IronSourceError ironSourceError) {
        // A null error still yields a message, ending in the word "null".
        this.callback.onAdLoadFailed("IronSource load failed: " + (ironSourceError != null ? ironSourceError.getErrorMessage() : null));
    }

    public void onInterstitialAdOpened() {
        this.callback.onAdShown();
    }

    public void onInterstitialAdShowFailed(IronSourceError ironSourceError) {
        String errorMessage = ironSourceError != null ? ironSourceError.getErrorMessage() : null;
        // Falls back to "Internal error" when the error or its message is null.
        this.callback.onAdShowFailed(errorMessage != null ? errorMessage : "Internal error");
    }

    public void onInterstitialAdClicked() {
        this.callback.onAdClicked();
    }

    public void onInterstitialAdClosed() {
        this.callback.onAdClosed();
    }
}
