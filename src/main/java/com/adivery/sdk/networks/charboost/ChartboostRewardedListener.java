package com.adivery.sdk.networks.charboost;

import com.adivery.sdk.AdPlacement;
import com.adivery.sdk.AdRequestData;
import com.adivery.sdk.AdFailureHandler;
import com.adivery.sdk.RewardedCallback;
import com.adivery.sdk.TrackingListener;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;

import kotlin.jvm.internal.Intrinsics;

/**
 * Receives Chartboost rewarded callbacks and forwards only those for its own placement, since the
 * delegate is shared by all placements.
 */
public final class ChartboostRewardedListener extends ChartboostDelegate {
    public final RewardedCallback callback;
    public final ChartboostAdapter adapter;
    public final ChartboostLoader loader;
    public final String placementId;

    public ChartboostRewardedListener(String str, RewardedCallback rewardedCallback, ChartboostLoader chartboostLoader, ChartboostAdapter chartboostAdapter) {
        this.placementId = str;
        this.callback = rewardedCallback;
        this.loader = chartboostLoader;
        this.adapter = chartboostAdapter;
    }

    public void didCacheRewardedVideo(String str) {
        if (Intrinsics.areEqual(str, this.placementId)) {
            this.callback.onAdLoaded(new ChartboostRewardedAd(str));
        }
    }

    /**
     * A click is reported as a close too, carrying the reward state at that moment.
     */
    public void didClickRewardedVideo(String str) {
        if (Intrinsics.areEqual(str, this.placementId)) {
            this.callback.onAdClicked();
            this.callback.onAdClosed(this.loader.isRewarded());
        }
    }

    public void didCloseRewardedVideo(String str) {
        if (Intrinsics.areEqual(str, this.placementId)) {
            this.callback.onAdClosed(this.loader.isRewarded());
        }
    }

    /**
     * The reward flag is set before tracking, so a later close reports the ad as rewarded.
     */
    public void didCompleteRewardedVideo(String str, int i10) {
        if (Intrinsics.areEqual(str, this.placementId)) {
            this.loader.setRewarded(true);
            ChartboostAdapter chartboostAdapter = adapter;
            String str2 = placementId;
            Intrinsics.checkNotNull(str2);
            AdPlacement placement = chartboostAdapter.getPlacement(str2);
            TrackingListener trackingListener = null;
            // Tracking is skipped quietly when the placement, its network or its tracking listener
            // is missing.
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

    public void didDismissRewardedVideo(String str) {
    }

    /**
     * onAdShown fires before the impression is tracked.
     */
    public void didDisplayRewardedVideo(String str) {
        if (Intrinsics.areEqual(str, this.placementId)) {
            this.callback.onAdShown();
            ChartboostAdapter chartboostAdapter = adapter;
            String str2 = placementId;
            Intrinsics.checkNotNull(str2);
            AdPlacement placement = chartboostAdapter.getPlacement(str2);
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
     * Only a failure for this placement reaches the callback, but the failure handler runs for
     * every failure, whichever placement it names.
     */
    public void didFailToLoadRewardedVideo(String str, CBError.CBImpressionError cBImpressionError) {
        if (Intrinsics.areEqual(str, this.placementId)) {
            this.callback.onAdLoadFailed(String.valueOf(cBImpressionError));
        }
        ChartboostAdapter chartboostAdapter = adapter;
        String str2 = placementId;
        Intrinsics.checkNotNull(str2);
        AdPlacement placement = chartboostAdapter.getPlacement(str2);
        AdFailureHandler adFailureHandler = null;
        if (placement != null) {
            adFailureHandler = placement.getFailureHandler();
        }
        if (adFailureHandler != null) {
            adFailureHandler.onFailure();
        }
    }
}
