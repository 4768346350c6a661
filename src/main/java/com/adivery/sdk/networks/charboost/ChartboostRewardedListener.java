/*
 * Receives Chartboost rewarded-video events and forwards those for its own placement id to the
 * Adivery RewardedCallback. Events for other locations are ignored, except that any load failure
 * also triggers the placement's failure handler. The reward flag lives on the ChartboostLoader:
 * completion sets it and close reports it, so a close before completion reports no reward.
 * Completion and display also send "complete" and "impression" through the placement's tracking
 * listener when one exists.
 */
package com.adivery.sdk.networks.charboost;

import com.adivery.sdk.AdPlacement;
import com.adivery.sdk.AdRequestData;
import com.adivery.sdk.AdFailureHandler;
import com.adivery.sdk.RewardedCallback;
import com.adivery.sdk.TrackingListener;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;

import kotlin.jvm.internal.Intrinsics;

public final class ChartboostRewardedListener extends ChartboostDelegate {
    public final RewardedCallback callback;
    public final ChartboostAdapter adapter;
    public final ChartboostLoader loader;
    public final String placementId;

    public ChartboostRewardedListener(String placementId, RewardedCallback callback, ChartboostLoader loader, ChartboostAdapter adapter) {
        this.placementId = placementId;
        this.callback = callback;
        this.loader = loader;
        this.adapter = adapter;
    }

    public void didCacheRewardedVideo(String location) {
        // The delegate receives events for every location, hence the comparison;
        // Intrinsics.areEqual treats two nulls as equal.
        if (Intrinsics.areEqual(location, this.placementId)) {
            // The ad is bound to this location string, so its readiness check and show call go to
            // the same location.
            this.callback.onAdLoaded(new ChartboostRewardedAd(location));
        }
    }

    public void didClickRewardedVideo(String location) {
        if (Intrinsics.areEqual(location, this.placementId)) {
            this.callback.onAdClicked();
            this.callback.onAdClosed(this.loader.isRewarded());
        }
    }

    public void didCloseRewardedVideo(String location) {
        if (Intrinsics.areEqual(location, this.placementId)) {
            this.callback.onAdClosed(this.loader.isRewarded());
        }
    }

    public void didCompleteRewardedVideo(String location, int reward) {
        if (Intrinsics.areEqual(location, this.placementId)) {
            // Setting the loader's flag here is what lets a later close callback pass true.
            this.loader.setRewarded(true);
            Intrinsics.checkNotNull(placementId);
            // Any step of this lookup may yield null (no placement, no network or no tracking
            // listener), and then no event is sent.
            AdPlacement placement = adapter.getPlacement(placementId);
            TrackingListener trackingListener = null;
            if (placement != null) {
                AdRequestData.Network network = placement.getNetwork();
                if (network != null) {
                    trackingListener = network.getTrackingListener();
                }
            }
            if (trackingListener != null) {
                trackingListener.track("complete");
            }
        }
    }

    public void didDismissRewardedVideo(String location) {
    }

    public void didDisplayRewardedVideo(String location) {
        if (Intrinsics.areEqual(location, this.placementId)) {
            this.callback.onAdShown();
            Intrinsics.checkNotNull(placementId);
            AdPlacement placement = adapter.getPlacement(placementId);
            TrackingListener trackingListener = null;
            if (placement != null) {
                AdRequestData.Network network = placement.getNetwork();
                if (network != null) {
                    trackingListener = network.getTrackingListener();
                }
            }
            if (trackingListener != null) {
                trackingListener.track("impression");
            }
        }
    }

    /**
     * Unlike the other callbacks, the failure handler below runs for a failed load at any
     * location, not only this placement's.
     */
    public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error) {
        if (Intrinsics.areEqual(location, this.placementId)) {
            // String.valueOf turns a null error into the text "null".
            this.callback.onAdLoadFailed(String.valueOf(error));
        }
        Intrinsics.checkNotNull(placementId);
        AdPlacement placement = adapter.getPlacement(placementId);
        AdFailureHandler adFailureHandler = null;
        if (placement != null) {
            adFailureHandler = placement.getFailureHandler();
        }
        if (adFailureHandler != null) {
            adFailureHandler.onFailure();
        }
    }
}
