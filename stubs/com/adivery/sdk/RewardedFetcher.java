package com.adivery.sdk;

import android.content.Context;

/**
 * Stand-in for the Adivery SDK's AdMob rewarded fetcher; a rewarded ad watched to its end closes
 * with the reward.
 */
public final class RewardedFetcher extends AdMobFetcher {
    private final RewardedCallback callback;

    public RewardedFetcher(Context context, String adUnitId, RewardedCallback callback) {
        super(adUnitId, callback);
        this.callback = callback;
    }

    @Override
    void onClosed() {
        callback.onAdClosed(true);
    }
}
