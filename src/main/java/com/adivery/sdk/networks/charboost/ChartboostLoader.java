/*
 * Starts a Chartboost rewarded-video load for one ad unit. It checks the id, resets the reward
 * flag, installs a ChartboostRewardedListener as the SDK delegate and asks the SDK to cache that
 * location. After that, results arrive only through the listener.
 */
package com.adivery.sdk.networks.charboost;

import android.content.Context;

import com.adivery.sdk.AdLoader;
import com.adivery.sdk.AdiveryCallback;
import com.adivery.sdk.RewardedCallback;
import com.chartboost.sdk.Chartboost;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

public final class ChartboostLoader extends AdLoader {
    public final ChartboostAdapter adapter;

    public ChartboostLoader(ChartboostAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void load(Context context, JSONObject params, AdiveryCallback callback, Long timeout) {
        // The generic callback is cast to RewardedCallback, so any other callback type throws
        // ClassCastException.
        load(context, params, (RewardedCallback) callback, timeout);
    }

    public void load(Context context, JSONObject params, RewardedCallback rewardedCallback, Long timeout) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(params, "params");
        Intrinsics.checkNotNullParameter(rewardedCallback, "callback");
        String adUnitId = params.optString("ad_unit_id");
        Intrinsics.checkNotNull(adUnitId);
        // optString gives an empty string for a missing key, so an absent id fails here before any
        // SDK call.
        if (adUnitId.length() == 0) {
            rewardedCallback.onAdLoadFailed("Chartboost: ad_unit_id is invalid.");
            return;
        }
        // A new ad has earned no reward yet, whatever an earlier ad of this loader earned.
        setRewarded(false);
        // setDelegate is static, so each load replaces the delegate that the previous load set.
        Chartboost.setDelegate(new ChartboostRewardedListener(adUnitId, rewardedCallback, this, this.adapter));
        Chartboost.cacheRewardedVideo(adUnitId);
    }
}
