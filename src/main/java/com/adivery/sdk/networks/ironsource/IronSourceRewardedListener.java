/*
 * Bridges IronSource manual-load rewarded-video events to an Adivery RewardedCallback. The reward
 * flag lives on the IronSourceRewardedLoader: the rewarded event sets it, the close event reports
 * it, and then the listener removes itself from the SDK. Ad-ended, started and availability events
 * are ignored.
 */
package com.adivery.sdk.networks.ironsource;

import com.adivery.sdk.RewardedCallback;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.RewardedVideoManualListener;

public final class IronSourceRewardedListener implements RewardedVideoManualListener {
    public final RewardedCallback callback;
    public final ISNetwork network;
    public final IronSourceRewardedLoader loader;

    public IronSourceRewardedListener(RewardedCallback callback, IronSourceRewardedLoader loader, ISNetwork network) {
        this.callback = callback;
        this.loader = loader;
        this.network = network;
    }

    public void onRewardedVideoAdClicked(Placement placement) {
        this.callback.onAdClicked();
    }

    public void onRewardedVideoAdClosed() {
        this.callback.onAdClosed(this.loader.isRewarded());
        // After this removal, later SDK events for the ad reach no callback until the next load
        // installs a new listener.
        IronSource.removeRewardedVideoListener();
    }

    public void onRewardedVideoAdEnded() {
    }

    public void onRewardedVideoAdLoadFailed(IronSourceError ironSourceError) {
        // A null error is appended as the text "null", which gives "IronSource load failed: null".
        StringBuilder message = new StringBuilder("IronSource load failed: ");
        String errorMessage = null;
        if (ironSourceError != null) {
            errorMessage = ironSourceError.getErrorMessage();
        }
        message.append(errorMessage);
        this.callback.onAdLoadFailed(message.toString());
    }

    public void onRewardedVideoAdOpened() {
        this.callback.onAdShown();
    }

    public void onRewardedVideoAdReady() {
        // Each ready event wraps the SDK's current video in a new presenter that holds no state of
        // its own beyond the network.
        this.callback.onAdLoaded(new IronSourceRewardedAd(this.network));
    }

    public void onRewardedVideoAdRewarded(Placement placement) {
        this.loader.setRewarded(true);
    }

    public void onRewardedVideoAdShowFailed(IronSourceError ironSourceError) {
        String message = "Internal error";
        if (ironSourceError != null) {
            String errorMessage = ironSourceError.getErrorMessage();
            if (errorMessage != null) {
                message = errorMessage;
            }
        }
        this.callback.onAdShowFailed(message);
    }

    public void onRewardedVideoAdStarted() {
    }

    public void onRewardedVideoAvailabilityChanged(boolean available) {
    }
}
