/*
 * Wraps one cached Chartboost rewarded location. isReady asks the SDK whether it holds a video for
 * that location, and show plays the video or, when none is cached, runs the optional callback
 * instead.
 */
package com.adivery.sdk.networks.charboost;

import kotlin.jvm.functions.Function0;

import com.adivery.sdk.VideoAdPresenter;
import com.chartboost.sdk.Chartboost;

public final class ChartboostRewardedAd extends VideoAdPresenter {
    public final String placementId;

    public ChartboostRewardedAd(String placementId) {
        this.placementId = placementId;
    }

    @Override
    public boolean isReady() {
        return Chartboost.hasRewardedVideo(this.placementId);
    }

    @Override
    public void show(Function0 showCallback) {
        if (Chartboost.hasRewardedVideo(this.placementId)) {
            Chartboost.showRewardedVideo(this.placementId);
        } else if (showCallback != null) {
            showCallback.invoke();
        }
    }
}
