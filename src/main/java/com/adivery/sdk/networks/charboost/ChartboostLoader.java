package com.adivery.sdk.networks.charboost;

import android.content.Context;

import com.adivery.sdk.AdLoader;
import com.adivery.sdk.AdiveryCallback;
import com.adivery.sdk.RewardedCallback;
import com.chartboost.sdk.Chartboost;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

/**
 * Loads Chartboost rewarded videos for one adapter.
 */
public final class ChartboostLoader extends AdLoader {
    public final ChartboostAdapter adapter;

    public ChartboostLoader(ChartboostAdapter chartboostAdapter) {
        this.adapter = chartboostAdapter;
    }

    @Override
    public void load(Context context, JSONObject jSONObject, AdiveryCallback adiveryCallback, Long l10) {
        load(context, jSONObject, (RewardedCallback) adiveryCallback, l10);
    }

    public void load(Context context, JSONObject jSONObject, RewardedCallback rewardedCallback, Long l10) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(jSONObject, "params");
        Intrinsics.checkNotNullParameter(rewardedCallback, "callback");
        String optString = jSONObject.optString("ad_unit_id");
        Intrinsics.checkNotNull(optString);
        if (optString.length() == 0) {
            rewardedCallback.onAdLoadFailed("Chartboost: ad_unit_id is invalid.");
            return;
        }
        // A new ad has earned no reward yet, whatever an earlier ad of this loader earned.
        setRewarded(false);
        // Chartboost keeps a single global delegate, so each load replaces the listener of any
        // earlier load.
        Chartboost.setDelegate(new ChartboostRewardedListener(optString, rewardedCallback, this, this.adapter));
        Chartboost.cacheRewardedVideo(optString);
    }
}
