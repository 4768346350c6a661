package com.chartboost.sdk;

import com.chartboost.sdk.Model.CBError;

/**
 * Stand-in for the Chartboost SDK's delegate, told of every location's rewarded video events.
 */
public abstract class ChartboostDelegate {

    /**
     * The Chartboost SDK's delegate gives these methods empty default bodies; here all seven are
     * abstract, so each subclass must implement every one.
     */
    public abstract void didCacheRewardedVideo(String location);

    public abstract void didClickRewardedVideo(String location);

    public abstract void didCloseRewardedVideo(String location);

    public abstract void didCompleteRewardedVideo(String location, int reward);

    public abstract void didDismissRewardedVideo(String location);

    public abstract void didDisplayRewardedVideo(String location);

    public abstract void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error);
}
