/*
 * Starts an IronSource rewarded-video load in manual mode. It fails fast when the network has not
 * been initialized, clears the reward flag, registers a fresh IronSourceRewardedListener and asks
 * the SDK to load. Results then arrive only through that listener.
 */
package com.adivery.sdk.networks.ironsource;

import android.content.Context;

import com.adivery.sdk.AdLoader;
import com.adivery.sdk.AdiveryCallback;
import com.adivery.sdk.RewardedCallback;
import com.ironsource.mediationsdk.IronSource;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

public final class IronSourceRewardedLoader extends AdLoader {
    public final ISNetwork network;

    public IronSourceRewardedLoader(ISNetwork network) {
        this.network = network;
    }

    @Override
    public void load(Context context, JSONObject params, AdiveryCallback callback, Long timeout) {
        // Any callback other than a RewardedCallback makes this cast throw ClassCastException.
        load(context, params, (RewardedCallback) callback, timeout);
    }

    public void load(Context context, JSONObject params, RewardedCallback rewardedCallback, Long timeout) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(params, "params");
        Intrinsics.checkNotNullParameter(rewardedCallback, "callback");
        // ISNetwork may set this only after the SDK's init callback, so a load issued right after
        // startup can fail here.
        if (!network.isInitialized()) {
            rewardedCallback.onAdLoadFailed("Ironsource not initialized");
            return;
        }
        // A new ad has earned no reward yet, whatever an earlier ad of this loader earned.
        setRewarded(false);
        IronSource.setManualLoadRewardedVideo(new IronSourceRewardedListener(rewardedCallback, this, this.network));
        IronSource.loadRewardedVideo();
    }
}
